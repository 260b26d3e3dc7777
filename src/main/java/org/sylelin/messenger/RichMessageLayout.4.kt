package org.sylelin.messenger

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.TextPaint
import androidx.core.content.ContextCompat
import kotlin.math.max
import kotlin.math.min
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.ReplyMessageLine
import org.sylelin.ui.GradientClip
import org.sylelin.ui.MultiLayoutTypingAnimator

class RichMessageLayout {
    private var cell: ChatMessageCell? = null
    var minWidth = 0
    @JvmField
    var height = 0
    var padLeft = 0
    var padRight = 0

    var isPart = false
    var detailsAnimating = false
    private var detailsAnimationProgress = 1f
    var blockquoteAnimating = false

    val blocks = arrayListOf<RichBlock>()
    val unsupportedBlocks = arrayListOf<Any>()
    val unsupportedBlocksRoot = arrayListOf<Any>()

    private var pullquoteIcon: android.graphics.drawable.Drawable? = null

    class QuoteBackground(
        var startBlockIndex: Int,
        var endBlockIndex: Int,
        var padding: Int,
        var level: Int,
        var outerTopVpad: Int,
        var outerBottomVpad: Int
    ) {
        /**
         * Both outer vertical pads default to 0.
         */
        constructor(startBlockIndex: Int, endBlockIndex: Int, padding: Int, level: Int) :
            this(startBlockIndex, endBlockIndex, padding, level, 0, 0)
    }
    val quotes = arrayListOf<QuoteBackground>()
    var typingAnimator: MultiLayoutTypingAnimator? = null
        set(value) {
            field = value
            for (b in blocks) {
                b.typingAnimator = value
            }
        }
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    val quoteLine = ReplyMessageLine(null)
    val clip = GradientClip()

    /**
     * A pullquote block: centred text with an author line, drawn over a toned band
     * with mirrored quote ornaments.
     */
    open class RichPullquoteBlock(
        layout: RichMessageLayout,
        padding: Rect,
        level: Int,
        text: CharSequence,
        author: CharSequence
    ) : RichTextWithAuthorBlock(layout, padding, level, text, author, Layout.Alignment.ALIGN_CENTER)

    private fun markListMembership(startIndex: Int, endIndex: Int, listLevel: Int, listOrdered: Boolean) {
        for (idx in startIndex until endIndex) {
            val block = blocks[idx]
            // Blocks that already have a nonzero list level keep it. The first call to reach a
            // block decides its level and order.
            if (block.listLevel == 0) {
                block.listLevel = listLevel
                block.listOrdered = listOrdered
            }
        }
    }

    private fun applyListPaddingFromBlocks() {
        val count = blocks.size
        for (index in 0 until count) {
            val block = blocks[index]
            if (block !is RichTextBlock || block.listLevel <= 0) continue
            // Neighbours count as the same group when their listLevel is above 0, whatever their
            // block type. For example, a middle item gets 2dp top and 5dp bottom, while a lone
            // item gets 6dp and 9dp.
            val prevSameGroup = index > 0 && blocks[index - 1].listLevel > 0
            val nextSameGroup = index + 1 < blocks.size && blocks[index + 1].listLevel > 0
            block.setContentPadding(
                AndroidUtilities.dp(if (prevSameGroup) 2 else 6),
                AndroidUtilities.dp(if (nextSameGroup) 5 else 9)
            )
        }
    }

    fun hasUnsupportedBlocks(): Boolean {
        return unsupportedBlocks.isNotEmpty()
    }

    fun hasRootUnsupportedBlocks(): Boolean {
        return unsupportedBlocksRoot.isNotEmpty()
    }

    fun getUnsupportedHoles(): ArrayList<Any> {
        return unsupportedBlocks
    }

    fun getUnsupportedHolesRoot(): ArrayList<Any> {
        return unsupportedBlocksRoot
    }

    fun getHeight(): Int {
        // A part reports its height plus 50dp, capped at 950dp once the height passes 900dp. That
        // is the 900dp cap used for drawH in draw plus the same 50dp. For example, 400dp gives
        // 450dp and 1200dp gives 950dp.
        if (isPart && height > AndroidUtilities.dp(900)) {
            return AndroidUtilities.dp(950)
        }
        return if (isPart) height + AndroidUtilities.dp(50) else height
    }

    fun getLastLineWidth(): Int {
        // Empty, part and RTL layouts always report the full width.
        if (blocks.isEmpty() || isPart || isRtl()) {
            return minWidth
        }
        // A quote panel ending at the last block: report full width.
        if (quotes.any { it.endBlockIndex >= blocks.size - 1 }) {
            return minWidth
        }
        // The last block may require the time on its own line; report full width then.
        val last = blocks[blocks.size - 1]
        if (last.forcesTimeToNewLine()) {
            return minWidth
        }
        return last.getLastLineWidth()
    }

    fun forceNewLineForTime(): Boolean {
        // Empty, part and RTL layouts always put the time on its own line.
        if (blocks.isEmpty() || isPart || isRtl()) {
            return true
        }
        // A quote panel ending at the last block always pushes the time to a new line.
        if (quotes.any { it.endBlockIndex >= blocks.size - 1 }) {
            return true
        }
        // Otherwise the last block decides.
        return blocks[blocks.size - 1].forcesTimeToNewLine()
    }

    fun getAnimatorBlocks(): List<MultiLayoutTypingAnimator.Block> {
        val result = ArrayList<MultiLayoutTypingAnimator.Block>(blocks.size)
        val count = blocks.size
        for (i in 0 until count) {
            blocks[i].collectAnimatorBlocks(result)
        }
        return result
    }

    private fun drawBackground(canvas: Canvas, transitionParams: ChatMessageCell.TransitionParams?) {
        if (quotes.isNotEmpty()) {
            for (quote in quotes) {
                var startY = getBlockTop(quote.startBlockIndex, transitionParams)
                var endY = getBlockBottom(quote.endBlockIndex, transitionParams)
                val quoteScale = getBlockBackgroundScale(quote.startBlockIndex, quote.endBlockIndex)
                val inset = quote.outerTopVpad + quote.level * AndroidUtilities.dp(3)
                val bottomInset = quote.outerBottomVpad + quote.level * AndroidUtilities.dp(3)
                // The insets are applied only when the span exceeds both of them together.
                // Otherwise the panel keeps its full span rather than inverting. Each level adds
                // 3dp per side, so level 2 adds 6dp.
                if ((endY - startY) > inset + bottomInset) {
                    startY += inset
                    endY -= bottomInset
                }
                AndroidUtilities.rectTmp.set(
                    quote.padding.toFloat(),
                    startY.toFloat(),
                    (minWidth - AndroidUtilities.dp(quote.level * 12)).toFloat(),
                    endY.toFloat()
                )
                canvas.save()
                canvas.scale(quoteScale, quoteScale, AndroidUtilities.rectTmp.centerX(), AndroidUtilities.rectTmp.centerY())
                val r = Math.floor((org.sylelin.messenger.SharedConfig.bubbleRadius / 3f).toDouble()).toFloat()
                quoteLine.drawBackground(canvas, AndroidUtilities.rectTmp, r, r, r, 1f, false, false)
                quoteLine.drawLine(canvas, AndroidUtilities.rectTmp)
                canvas.restore()
            }
        }
        // Pullquote bands, for blocks visible before or after the transition.
        val n = blocks.size
        for (k in 0 until n) {
            val b = blocks[k]
            // Bands are drawn after the quote panels and before any block content, because
            // drawBackground runs first in drawInternal.
            if (b is RichPullquoteBlock && (b.currVisible || b.prevVisible)) {
                drawPullquoteBackground(canvas, b, transitionParams)
            }
        }
    }

    /** Toned band + curly-mini-quote ornament for a pullquote, no text. */
    private fun drawPullquoteBackground(
        canvas: Canvas,
        b: RichPullquoteBlock,
        transitionParams: ChatMessageCell.TransitionParams?
    ) {
        val tw = b.getTextWidth()
        if (tw <= 0) return
        val animating =
            transitionParams != null && (detailsAnimating || blockquoteAnimating)
        val progress = if (transitionParams != null && animating) {
            max(0f, min(1f, transitionParams.animateChangeProgress))
        } else {
            1f
        }
        val alpha = if (animating) {
            AndroidUtilities.lerp(
                if (b.prevVisible) 1f else 0f,
                if (b.currVisible) 1f else 0f,
                progress
            )
        } else {
            if (b.currVisible) 1f else 0f
        }
        if (alpha <= 0f) return

        // Band = text width + 30dp on each side, centred between the bubble gutters.
        val contentCenter = (minWidth + padRight - padLeft) / 2f
        val halfW = tw / 2f + AndroidUtilities.dp(30)
        val left = contentCenter - halfW
        val right = contentCenter + halfW
        val top: Float
        val h: Int
        if (animating) {
            top = AndroidUtilities.lerp(b.prevY, b.currY, progress)
            h = AndroidUtilities.lerp(b.prevH, b.currH, progress)
        } else {
            top = b.currY
            h = b.getHeight()
        }

        // Band inset by 8dp from the block's top and bottom.
        val l = top + AndroidUtilities.dp(8)
        val bo = top + h - AndroidUtilities.dp(8)
        // A block 16dp tall or less leaves no band, so nothing is drawn.
        if (bo <= l) return
        AndroidUtilities.rectTmp.set(left, l, right, bo)
        val r = Math.floor((org.sylelin.messenger.SharedConfig.bubbleRadius / 2f).toDouble()).toFloat()
        quoteLine.drawBackground(canvas, AndroidUtilities.rectTmp, r, r, r, alpha, false, false)

        // Mini-quote icons at the top-left and bottom-right corners, mirrored, tinted with
        // quoteLine's colour. The drawable is mutated once and cached.
        var icon = pullquoteIcon
        if (icon == null) {
            val d = ContextCompat.getDrawable(
                ApplicationLoader.applicationContext,
                org.sylelin.messenger.R.drawable.mini_quote
            ) ?: return
            // The drawable is mutated so that the colour filter and alpha set here do not leak
            // into other users of the same resource.
            icon = d.mutate() ?: return
            pullquoteIcon = icon
        }
        // The filter is reapplied on every draw so the icon follows quoteLine's current colour.
        icon.setColorFilter(quoteLine.getColor(), PorterDuff.Mode.SRC_IN)
        icon.alpha = (alpha * 255).toInt()
        val sw = icon.intrinsicWidth
        val sh = icon.intrinsicHeight
        val mx = AndroidUtilities.dp(8)
        val my = AndroidUtilities.dp(7)

        // top-left
        canvas.save()
        // The clip keeps the icon inside the band when the band is smaller than the icon.
        canvas.clipRect(left, l, right, bo)
        icon.setBounds(left.toInt() + mx, l.toInt() + my, left.toInt() + mx + sw, l.toInt() + my + sh)
        // Scaling by (-1, -1) about the icon centre rotates it 180 degrees.
        canvas.scale(-1f, -1f, icon.bounds.centerX().toFloat(), icon.bounds.centerY().toFloat())
        icon.draw(canvas)
        canvas.restore()

        // bottom-right
        canvas.save()
        canvas.clipRect(left, l, right, bo)
        icon.setBounds(right.toInt() - mx - sw, bo.toInt() - my - sh, right.toInt() - mx, bo.toInt() - my)
        // This flips the icon vertically only.
        canvas.scale(1f, -1f, icon.bounds.centerX().toFloat(), icon.bounds.centerY().toFloat())
        icon.draw(canvas)
        canvas.restore()
        // The cached drawable is shared by all pullquotes, so its alpha is reset after use.
        icon.alpha = 255
    }

    /** Top y of the block at `index`, interpolated while a details/blockquote transition runs. */
    private fun getBlockTop(index: Int, transitionParams: ChatMessageCell.TransitionParams?): Int {
        // This is the fallback for when no transition runs or the index is out of range. It sums
        // visible heights with a gap before each visible block except the first. An index past the
        // end returns height.
        if (index < 0 || index >= blocks.size || transitionParams == null || !(detailsAnimating || blockquoteAnimating)) {
            val count = blocks.size
            var yPointer = 0
            var isFirst = true
            for (i in 0 until count) {
                val block = blocks[i]
                val isVis = block.isVisible()
                if (isVis && !isFirst) yPointer += getGap()
                // The gap is added before this check, so a visible block's top already includes
                // the gap above it.
                if (i == index) return yPointer
                if (isVis) {
                    val h = if (transitionParams != null && (detailsAnimating || blockquoteAnimating)) {
                        val progress = max(0f, min(1f, transitionParams.animateChangeProgress))
                        AndroidUtilities.lerp(block.prevH, block.currH, progress)
                    } else {
                        block.getHeight()
                    }
                    yPointer += h
                    isFirst = false
                }
            }
            return height
        }
        val progress = max(0f, min(1f, transitionParams.animateChangeProgress))
        val block = blocks[index]
        return Math.round(AndroidUtilities.lerp(block.prevY, block.currY, progress))
    }

    /** Bottom y of the block at `index`, less any bottom padding beyond 4dp. */
    private fun getBlockBottom(index: Int, transitionParams: ChatMessageCell.TransitionParams?): Int {
        if (index < 0 || index >= blocks.size || transitionParams == null || !(detailsAnimating || blockquoteAnimating)) {
            val count = blocks.size
            var yPointer = 0
            var isFirst = true
            for (i in 0 until count) {
                val block = blocks[i]
                val isVis = block.isVisible()
                if (isVis && !isFirst) yPointer += getGap()
                if (isVis) {
                    val h = if (transitionParams != null && (detailsAnimating || blockquoteAnimating)) {
                        val progress = max(0f, min(1f, transitionParams.animateChangeProgress))
                        AndroidUtilities.lerp(block.prevH, block.currH, progress)
                    } else {
                        block.getHeight()
                    }
                    yPointer += h
                    // The block's bottom padding beyond 4dp is removed, but only for the requested
                    // block. For example, 9dp of padding lifts the bottom by 5dp. If the block is
                    // invisible, it adds nothing and the end of the previous visible block is
                    // returned.
                    if (i == index && block.padding.bottom > AndroidUtilities.dp(4)) {
                        yPointer -= block.padding.bottom - AndroidUtilities.dp(4)
                    }
                    isFirst = false
                }
                if (i == index) return yPointer
            }
            return height
        }
        val progress = max(0f, min(1f, transitionParams.animateChangeProgress))
        val block = blocks[index]
        // The trim applies only to the side of the transition where the block is visible. A hidden
        // state keeps its full y + h.
        val topTrim = Math.max(0, block.padding.bottom - AndroidUtilities.dp(4))
        return Math.round(
            AndroidUtilities.lerp(
                block.prevY + block.prevH - (if (block.prevVisible) topTrim else 0),
                block.currY + block.currH - (if (block.currVisible) topTrim else 0),
                progress
            )
        )
    }
    private fun getBlockBackgroundScale(startBlockIndex: Int, endBlockIndex: Int): Float {
        var scale = 1f
        // endBlockIndex is inclusive and clamped to the block count. Only visible blocks multiply
        // into the scale.
        for (i in startBlockIndex until min(endBlockIndex + 1, blocks.size)) {
            val block = blocks[i]
            if (block.isVisible()) {
                scale *= block.getBackgroundScale()
            }
        }
        return scale
    }

    // Uses the cell's visible area, in layout coordinates, as the drawing window when the
    // cell reports a positive visible height.
    private fun drawInternal(canvas: Canvas, transitionParams: ChatMessageCell.TransitionParams?) {
        val hasWindow = cell != null && cell!!.visibleHeight > 0
        // The window is expressed in layout coordinates, measured from the cell's text origin.
        val visTop = if (cell != null && hasWindow) (cell!!.childPosition - cell!!.textY).toFloat() else 0f
        val visBottom = if (cell != null && hasWindow) visTop + cell!!.visibleHeight else 0f
        drawInternal(canvas, transitionParams, hasWindow, visTop, visBottom)
    }

    private fun drawInternal(
        canvas: Canvas,
        transitionParams: ChatMessageCell.TransitionParams?,
        useWindow: Boolean,
        visTop: Float,
        visBottom: Float
    ) {
        drawBackground(canvas, transitionParams)
        val progress = if (transitionParams == null || !(detailsAnimating || blockquoteAnimating)) {
            1f
        } else {
            max(0f, min(1f, transitionParams.animateChangeProgress))
        }
        detailsAnimationProgress = progress
        if (progress >= 1f) {
            detailsAnimating = false
            blockquoteAnimating = false
        }
        // Culling against the visible window is off while any transition runs. Once progress
        // reaches 1 the flags are cleared above, so culling resumes in this same pass.
        val windowActive = useWindow && !detailsAnimating && !blockquoteAnimating
        val transitionClipActive = detailsAnimating && progress < 1f
        // Details clips are computed only mid-transition. Blockquote collapse values are refreshed
        // on every draw.
        if (transitionClipActive) computeDetailsClips(progress)
        computeBlockquoteClips(progress)
        val count = blocks.size
        for (i in 0 until count) {
            val block = blocks[i]
            if (block.currVisible || block.prevVisible) {
                val y = AndroidUtilities.lerp(block.prevY, block.currY, progress)
                // Details end blocks are drawn fully opaque; others fade with their visibility.
                val isEndBlock = block is RichDetailsEndBlock
                val itemAlpha = if (isEndBlock) 1f else AndroidUtilities.lerp(
                    if (block.prevVisible) 1f else 0f,
                    if (block.currVisible) 1f else 0f,
                    progress
                )
                if (itemAlpha <= 0f) continue
                // Culling and the alpha layer use the current height, not an interpolated one.
                val h = block.getHeight()
                // Skip blocks lying entirely outside the [visTop, visBottom) window.
                if (windowActive && (y + h <= visTop || y >= visBottom)) continue
                canvas.save()
                if (transitionClipActive) {
                    if (block.parentDetails != null && block !is RichDetailsEndBlock) {
                        // This starts as -Float.MAX_VALUE. The loop intersects the clip ranges of
                        // every enclosing details block, so a block shows only where all its
                        // ancestors are open.
                        var clipTop = -3.4028235E38f
                        var clipBottom = Float.MAX_VALUE
                        var parent: RichDetailsBlock? = block.parentDetails
                        while (parent != null) {
                            clipTop = max(clipTop, parent.animClipTop)
                            clipBottom = min(clipBottom, parent.animClipBottom)
                            parent = parent.parentDetails
                        }
                        // An empty intersection hides the block entirely. The earlier save still
                        // has to be balanced before continuing.
                        if (clipBottom <= clipTop) {
                            canvas.restore()
                            continue
                        }
                        canvas.clipRect(-padLeft.toFloat(), clipTop, (minWidth + padRight)
                            .toFloat(), clipBottom)
                    }
                }
                canvas.translate(0f, y)
                if (itemAlpha < 1f) {
                    // The layer bounds are in block-local coordinates, after the translate.
                    var layer = canvas.saveLayerAlpha(
                        -padLeft.toFloat(), 0f, (minWidth + padRight).toFloat(), h.toFloat(),
                        (itemAlpha * 255).toInt(), android.graphics.Canvas.ALL_SAVE_FLAG
                    )
                    block.drawWithTyping(canvas)
                    canvas.restoreToCount(layer)
                } else {
                    block.drawWithTyping(canvas)
                }
                canvas.restore()
            }
        }
        // Once settled, the state is snapshotted as the start of the next transition.
        if (progress >= 1f) snapshotForDetailsAnimation()
    }

    private fun computeDetailsClips(progress: Float) {
        for (i in blocks.indices) {
            val start = blocks[i] as? RichDetailsBlock ?: continue
            val startY = AndroidUtilities.lerp(start.prevY, start.currY, progress)
            // The clip top is the bottom of the details header. The clip bottom is the
            // interpolated top of the first later block that is not its descendant. When no such
            // block follows, it stays at Float.MAX_VALUE.
            start.animClipTop = startY + start.getHeight()
            var clipBottom = Float.MAX_VALUE
            for (j in i + 1 until blocks.size) {
                if (isDescendantOf(blocks[j], start)) continue
                clipBottom = AndroidUtilities.lerp(blocks[j].prevY, blocks[j].currY, progress)
                break
            }
            start.animClipBottom = clipBottom
        }
    }

    private fun computeBlockquoteClips(progress: Float) {
        for (block in blocks) {
            if (block is RichTextBlockQuote) {
                // collapsedProgress runs from 0 (expanded) to 1 (collapsed) and is interpolated
                // between the two states.
                val prevFraction = if (block.prevCollapsed) 1f else 0f
                val currFraction = if (block.currentCollapsed) 1f else 0f
                block.collapsedProgress = AndroidUtilities.lerp(prevFraction, currFraction, progress)
                block.collapsedHeightToDraw = AndroidUtilities.lerp(block.prevH, block.currH, progress)
            }
        }
    }

    fun draw(
        canvas: Canvas,
        bubbleLeft: Int,
        bubbleRight: Int,
        transitionParams: ChatMessageCell.TransitionParams?
    ) {
        setBubblePaddings(bubbleLeft, bubbleRight)
        textPaint.linkColor = if (isOut()) getThemedColor(Theme.key_chat_messageLinkOut) else getThemedColor(Theme.key_chat_messageLinkIn)
        val partial = isPart
        // The part layer, the 32dp fade and the show-more button all end at this capped height.
        val drawH = min(height, AndroidUtilities.dp(900))
        if (partial) {
            // The layer is closed by the restore after clip.draw, so the gradient applies to the
            // blocks drawn inside it before compositing.
            canvas.saveLayerAlpha(
                -bubbleLeft.toFloat(), 0f, (minWidth + bubbleRight).toFloat(), drawH.toFloat(),
                255, android.graphics.Canvas.ALL_SAVE_FLAG
            )
        }
        drawInternal(canvas, transitionParams)
        if (partial) {
            AndroidUtilities.rectTmp.set(
                -bubbleLeft.toFloat(), (drawH - AndroidUtilities.dp(32)).toFloat(),
                (minWidth + bubbleRight).toFloat(), drawH.toFloat()
            )
            clip.draw(canvas, AndroidUtilities.rectTmp, 3, 1f)
            canvas.restore()
            drawShowMoreButton(canvas, drawH)
        }
    }

    /** Draws only the blocks overlapping `[clipTop, clipBottom)`; the window applies
     *  only when clipBottom > clipTop. No show-more overlay. */
    fun draw(
        canvas: Canvas,
        bubbleLeft: Int,
        bubbleRight: Int,
        transitionParams: ChatMessageCell.TransitionParams?,
        clipTop: Float,
        clipBottom: Float
    ) {
        // The window applies only when clipBottom > clipTop. Otherwise every visible block is
        // drawn.
        setBubblePaddings(bubbleLeft, bubbleRight)
        textPaint.linkColor = if (isOut()) getThemedColor(Theme.key_chat_messageLinkOut) else getThemedColor(Theme.key_chat_messageLinkIn)
        drawInternal(canvas, transitionParams, clipBottom > clipTop, clipTop, clipBottom)
    }
}
