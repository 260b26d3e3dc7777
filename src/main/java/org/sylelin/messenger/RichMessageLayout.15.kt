package org.sylelin.messenger;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import java.util.ArrayList;
import org.sylelin.tgnet.tl.TL_iv;
import org.sylelin.ui.ActionBar.Theme;
import org.sylelin.ui.Cells.ChatMessageCell;
import org.sylelin.ui.Cells.TextSelectionHelper;
import org.sylelin.ui.Components.AnimatedArrowDrawable;
import org.sylelin.ui.Components.ButtonBounce;

/**
 * Rich-text content of a chat message, drawn on the bubble canvas as a stack of [RichBlock]s.
 */
open class RichMessageLayout(
    var cell: ChatMessageCell?,
    var delegate: ChatMessageCell.ChatMessageCellDelegate?
) {

    @JvmField
    var detailsAnimating = false
    @JvmField
    var padLeft = 0
    @JvmField
    var padRight = 0
    @JvmField
    var view: View? = null
    @JvmField
    var maxWidth = 0

    open class FoundLink {
        @JvmField
        var x = 0f
        @JvmField
        var y = 0f
        @JvmField
        var layout: StaticLayout? = null
        @JvmField
        var start = 0
        @JvmField
        var end = 0
        @JvmField
        var originalWidth = 0
    }

    open class RichCollageBlock(
        layout: RichMessageLayout, rect: Rect, indent: Int,
        @JvmField val block: TL_iv.pageBlockCollage, @JvmField val first: Boolean
    ) : RichBlock(layout, rect, indent) {

        @JvmField
        val cells = ArrayList<MediaCell>()
        private var contentHeight = 0
        private var cellFlags: IntArray? = null
        private var pressedCell: MediaCell? = null

        init {
            for (i in block.items.indices) {
                MediaCell.forPageBlock(layout, block.items[i])?.also { cells.add(it) }
            }
            layoutCells()
        }

        private fun layoutCells() {
            cellFlags = IntArray(cells.size)
            if (cells.isEmpty()) {
                contentHeight = 0
                return
            }
            if (cells.size == 1) {
                val cell = cells[0]
                // A non-positive aspect ratio is treated as square, so the division below never
                // yields zero or infinite heights.
                val aspect = if (cell.aspectRatio <= 0.0f) 1.0f else cell.aspectRatio
                var width = maxWidth
                var height = (width / aspect).toInt()
                // The single cell fills maxWidth but is capped at 55% of the larger display side.
                // If the cap applies, width shrinks to keep the aspect ratio. Example: maxWidth
                // 600, aspect 0.5 gives height 1200; on a 2000 px side the cap is 1100, so the
                // cell becomes 550 × 1100.
                val maxSide = AndroidUtilities.displaySize.let { maxOf(it.x, it.y) }
                val maxHeight = (maxSide * 0.55f).toInt()
                if (height > maxHeight) {
                    height = maxHeight
                    width = (height * aspect).toInt()
                }
                cell.setRect(0, 0, width, height)
                // a single cell touches all four edges
                cellFlags!![0] = 15
                contentHeight = height
                return
            }
            val aspects = FloatArray(cells.size)
            for (i in cells.indices) aspects[i] = cells[i].aspectRatio
            val mp = computeGrouped(aspects)
            var maxY = 0
            for (p in mp) maxY = maxOf(maxY, p.maxY.toInt())
            // Row heights are fractions of `unit` (half the larger display side). Rows are indexed
            // by minY..maxY, so the array needs maxY + 1 slots.
            val rowHeights = FloatArray(maxY + 1)
            for (p in mp) {
                val mn = p.minY.toInt()
                // Items that occupy one row set that row's height first. The tallest such item
                // wins.
                if (mn == p.maxY.toInt()) rowHeights[mn] = maxOf(rowHeights[mn], p.ph)
            }
            for (p in mp) {
                val mn = p.minY.toInt()
                val mx = p.maxY.toInt()
                if (mn == mx) continue
                val span = mx - mn + 1
                val sib = p.siblingHeights
                // A multi-row item can only raise its rows' heights. It uses its per-row sibling
                // heights when there is exactly one per spanned row; otherwise ph is split evenly.
                // Example: ph 0.6 over 2 rows asks for 0.3 each.
                if (sib != null && sib.size == span) {
                    for (k in 0 until span) {
                        rowHeights[p.minY.toInt() + k] = maxOf(rowHeights[p.minY.toInt() + k], sib[k])
                    }
                } else {
                    val each = p.ph / span
                    for (k in mn..mx) rowHeights[k] = maxOf(rowHeights[k], each)
                }
            }
            val maxSide = AndroidUtilities.displaySize.let { maxOf(it.x, it.y) }
            val unit = maxSide * 0.5f
            // row height fractions -> row y offsets
            val rowY = IntArray(maxY + 2)
            var acc = 0.0f
            for (i in 0..maxY) {
                rowY[i] = Math.round(acc * unit)
                acc += rowHeights[i]
            }
            rowY[maxY + 1] = Math.round(acc * unit)
            val cornerPad = AndroidUtilities.dp(2)
            for (i in mp.indices) {
                val p = mp[i]
                val top = rowY[p.minY.toInt()]
                val height = rowY[p.maxY.toInt() + 1] - top
                val ownOffset = p.leftSpanOffset
                val spanLeft: Int
                if (ownOffset > 0) {
                    // pw and leftSpanOffset are in thousandths of maxWidth. Example: 500 with
                    // maxWidth 300 gives x = 150.
                    spanLeft = Math.round(ownOffset * maxWidth / 1000.0f)
                } else {
                    // no own offset: sum of the widths of the items to its left
                    // that overlap its first row
                    var keepOut = 0
                    for (j in mp.indices) {
                        if (j == i) continue
                        val other = mp[j]
                        // This counts every other item that starts at or above this item's first
                        // row, reaches into it, and lies further left.
                        if (other.minY.toInt() <= p.minY.toInt() && other.maxY.toInt() >= p.minY.toInt() &&
                            other.minX < p.minX
                        ) keepOut += other.pw
                    }
                    spanLeft = Math.round(maxWidth * keepOut / 1000.0f)
                }
                // flag 2: right edge, flag 8: bottom edge
                val w: Int = if (p.flags and 2 != 0) {
                    // A cell on the right edge stretches to maxWidth, so rounding never leaves a
                    // strip at the right. Other cells give up cornerPad to form the gap to their
                    // neighbour.
                    maxWidth - spanLeft
                } else {
                    Math.round(p.pw * maxWidth / 1000.0f) - cornerPad
                }
                // Only cells on the bottom edge keep the full row height. All others lose
                // cornerPad for the vertical gap.
                val h = if (p.flags and 8 != 0) height else height - cornerPad
                // Widths and heights are clamped at 0 because the padding subtraction can push
                // tiny cells negative.
                cells[i].setRect(spanLeft, top, maxOf(0, w), maxOf(0, h))
                cellFlags!![i] = p.flags
            }
            contentHeight = rowY[maxY + 1]
        }

        // Rounds only the corners of cells that lie on the collage's outer edges;
        // inside a quote every such corner gets the same fixed radius.
        private fun updateRoundRadius(receiver: ImageReceiver, flags: Int, webpage: Boolean) {
            // Edge bits: 1 left, 2 right, 4 top, 8 bottom. Only corners where two outer edges meet
            // get rounded.
            val left = flags and 1 != 0
            val right = flags and 2 != 0
            val top = flags and 4 != 0
            val bottom = flags and 8 != 0
            if (webpage) {
                val full = AndroidUtilities.dp(8)
                receiver.setRoundRadius(
                    if (top && left) full else 0,
                    if (top && right) full else 0,
                    if (bottom && right) full else 0,
                    if (bottom && left) full else 0
                )
                return
            }
            // The bubble's corner radius is reduced by 2 dp when it is larger than 2.
            val bubble = if (SharedConfig.bubbleRadius > 2) AndroidUtilities.dp(SharedConfig.bubbleRadius - 2).toFloat() else AndroidUtilities.dp(SharedConfig.bubbleRadius).toFloat()
            // Inner corners never get a larger radius than the bubble corner.
            val inlinePadding = Math.min(AndroidUtilities.dp(3).toFloat(), bubble)
            receiver.setRoundRadius(
                if (top && left) (if (first && !root.hasNameOffset() && (root.isOut() || !root.isPinnedTop())) bubble else inlinePadding).toInt() else 0,
                if (top && right) (if (!first || root.hasNameOffset() || root.isOut() && root.isPinnedTop()) inlinePadding else bubble).toInt() else 0,
                if (bottom && right) inlinePadding.toInt() else 0,
                if (bottom && left) inlinePadding.toInt() else 0
            )
        }

        override fun onDraw(canvas: Canvas) {
            // One placeholder paint is shared by every collage block and created on first draw.
            if (mediaBgPaint == null) {
                mediaBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x0F000000 }
            }

            val webpage = isInQuote()
            // outside a quote the collage is stretched into the bubble's side paddings
            val triangleCompensation = AndroidUtilities.dp(2)
            val approxPadLeft = if (webpage) 0 else (root.padLeft - triangleCompensation)
            val approxPadRight = if (webpage) 0 else (root.padRight - triangleCompensation)

            // Cell x and width are scaled so the collage spans the side paddings minus 2 dp on
            // each side. y and height are not scaled. Example: maxWidth 300, padLeft 10, padRight
            // 10 gives 8 px per side and a scale of 316/300, so a cell at x 0 draws at -8.
            val scale = if (maxWidth <= 0 || (approxPadLeft <= 0 && approxPadRight <= 0)) 1.0f else {
                (maxWidth + approxPadLeft + approxPadRight) / maxWidth.toFloat()
            }

            val flags = cellFlags
            for (index in cells.indices) {
                val cell = cells[index]
                // The cell rect stays in layout coordinates; only the drawn image coordinates are
                // stretched.
                val left = Math.round(cell.x * scale) - approxPadLeft
                val width = Math.round(cell.w * scale)
                updateRoundRadius(cell.imageReceiver, flags?.getOrElse(index) { 0 } ?: 0, webpage)
                cell.imageReceiver.setImageCoords(left.toFloat(), cell.y.toFloat(), width.toFloat(), cell.h.toFloat())
                // The tinted placeholder shows behind cells whose bitmap is missing or still
                // fading in.
                if (!cell.imageReceiver.hasBitmapImage() || cell.imageReceiver.currentAlpha != 1.0f) {
                    canvas.drawRect(left.toFloat(), cell.y.toFloat(), (left + width).toFloat(), (cell.y + cell.h).toFloat(), mediaBgPaint!!)
                }
                cell.draw(canvas)
            }
        }

        override fun getHeight(): Int = contentHeight

        override fun getMinWidth(): Int = padding.left + maxWidth + padding.right

        override fun getLastLineWidth(): Int = getMinWidth()

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val action = event.actionMasked
            // Cells test touches in block-local coordinates. The finally block undoes the shift,
            // so the caller gets the event back unchanged.
            event.offsetLocation(-padding.left.toFloat(), -padding.top.toFloat())
            try {
                if (action == MotionEvent.ACTION_DOWN) {
                    pressedCell = null
                    for (cell in cells) {
                        // On DOWN, the first cell that both contains the point and accepts it owns
                        // the whole gesture.
                        if (cell.isInside(event.x, event.y) && cell.onTouchEvent(event, view)) {
                            pressedCell = cell
                            return true
                        }
                    }
                    return false
                }
                // Events after DOWN go only to the owning cell. Without one they are refused.
                val target = pressedCell ?: return false
                val result = target.onTouchEvent(event, view)
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    pressedCell = null
                }
                return result
            } finally {
                event.offsetLocation(padding.left.toFloat(), padding.top.toFloat())
            }
        }

        override fun getBlockAccessibilityElementCount(): Int = cells.size

        override fun getBlockAccessibilityElementText(i: Int): CharSequence? {
            if (i < 0 || i >= cells.size) return null
            return cells[i].getAccessibilityText()
        }

        override fun getBlockAccessibilityElementBounds(i: Int, bounds: Rect) {
            if (i < 0 || i >= cells.size) return
            val cell = cells[i]
            val left = padding.left + cell.x
            // Cell rects are block-relative; the block's current y and padding turn them into
            // layout coordinates.
            val top = currY.toInt() + padding.top + cell.y
            bounds.set(left, top, left + cell.w, top + cell.h)
        }

        override fun onBlockAccessibilityElementClick(i: Int, view: View): Boolean {
            if (i < 0 || i >= cells.size) return false
            return cells[i].onAccessibilityClick(view)
        }

        override fun onAttachedToWindow() {
            for (cell in cells) cell.attach(view)
        }

        override fun onDetachedFromWindow() {
            for (cell in cells) cell.detach()
        }

        companion object {
            private var mediaBgPaint: Paint? = null
        }
    }

    /** pageBlockDetails: an arrow toggle and a title; tapping toggles the block open or closed. */
    open class RichDetailsBlock(
        layout: RichMessageLayout, rect: Rect, indent: Int, @JvmField val block: TL_iv.pageBlockDetails, title: CharSequence
    ) : RichBlock(layout, rect, indent) {

        @JvmField
        var animClipBottom = 0f
        @JvmField
        var animClipTop = 0f
        private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        @JvmField
        val title = Text(layout, title, Math.max(0, maxWidth - AndroidUtilities.dp(53.0f) - AndroidUtilities.dp(16.0f)))
        @JvmField
        val texts = arrayOf(this.title)

        @JvmField
        val arrow = AnimatedArrowDrawable(
            layout.getThemedColor(if (layout.isOut()) Theme.key_chat_outArticleDetailsArrow else Theme.key_chat_inArticleDetailsArrow),
            12.66f, 6.16f, 1.66f
        )
        private var bounce: ButtonBounce? = null
        private var pressed = false

        init {
            // Arrow progress is 0 when open and 1 when closed. toggle animates between the same
            // values.
            arrow.setAnimationProgress(if (block.open) 0.0f else 1.0f)
        }

        fun isOpen(): Boolean = block.open

        override fun appendAccessibilityText(builder: SpannableStringBuilder) {
            appendText(builder, title, texts)
        }

        override fun getBlockAccessibilityElementCount(): Int = 1

        override fun isBlockAccessibilityElementText(i: Int): Boolean = true

        override fun getBlockAccessibilityElementText(i: Int): CharSequence? {
            val body = withReplacements(title.layout.text).let { if (TextUtils.isEmpty(it)) "" else TextUtils.concat(", ", it) }
            val state = LocaleController.getString(if (isOpen()) R.string.AccDescrExpanded else R.string.AccDescrCollapsed)
            return TextUtils.concat(LocaleController.getString(R.string.ArticleToggleBlock), ", ", state, body)
        }

        override fun getBlockAccessibilityElementStateDescription(i: Int): CharSequence? {
            return LocaleController.getString(if (isOpen()) R.string.AccDescrExpanded else R.string.AccDescrCollapsed)
        }

        override fun getBlockAccessibilityElementBounds(i: Int, bounds: Rect) {
            val left = padding.left
            val top = currY.toInt() + padding.top
            bounds.set(left - root.padLeft, top, root.getMinWidth() + root.padRight - padding.right, contentHeight + top)
        }

        override fun onBlockAccessibilityElementClick(i: Int, view: View): Boolean {
            toggle()
            return true
        }

        override fun onDraw(canvas: Canvas) {
            // While pressed, the header scales around its own centre.
            val scale = bounce?.getScale(0.02f) ?: 1.0f
            val headerLeft = -root.padLeft.toFloat()
            val headerRight = (root.getMinWidth() + root.padRight - padding.left - padding.right).toFloat()
            if (scale != 1.0f) {
                canvas.save()
                canvas.scale(scale, scale, (headerLeft + headerRight) / 2f, contentHeight / 2f)
            }
            val color = root.getThemedColor(if (root.isOut()) Theme.key_chat_outArticleDetailsArrow else Theme.key_chat_inArticleDetailsArrow)
            arrow.setColor(color)
            canvas.save()
            canvas.translate(AndroidUtilities.dpf2(22.6f) + headerLeft, AndroidUtilities.dpf2(21.66f))
            arrow.draw(canvas)
            canvas.restore()
            canvas.save()
            canvas.translate(AndroidUtilities.dp(53.0f) + headerLeft, AndroidUtilities.dp(14.0f).toFloat())
            title.draw(canvas)
            canvas.restore()
            if (scale != 1.0f) {
                canvas.restore()
            }
            // The bottom divider is drawn only for a closed block that is not mid-animation.
            if (!isOpen() && !root.detailsAnimating) {
                val lineColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_outArticleDetailsLine else Theme.key_chat_inArticleDetailsLine)
                linePaint.color = lineColor
                canvas.drawRect(headerLeft, contentHeight - 1f, headerRight, contentHeight.toFloat(), linePaint)
            }
        }

        /**
         * The height never drops below 27.82 dp, even for a short or empty title.
         */
        private val contentHeight: Int
            get() = maxOf(AndroidUtilities.dp(27.82f), AndroidUtilities.dp(14.0f) + title.getHeight() + AndroidUtilities.dp(12.66f))

        override fun getHeight(): Int = padding.top + contentHeight + padding.bottom

        override fun getMinWidth(): Int {
            return padding.left + AndroidUtilities.dp(53.0f) + title.getMinWidth() + AndroidUtilities.dp(16.0f) + padding.right
        }

        override fun getLastLineWidth(): Int = getMinWidth()

        override fun getText(): Array<TextSelectionHelper.TextLayoutBlock> = texts as Array<TextSelectionHelper.TextLayoutBlock>

        override fun placeTexts(x: Int, y: Int, row: Int) {
            layoutX = x
            layoutY = y
            layoutRow = row
            // The title x depends on root.padLeft, so updateBubbleInsets must re-run this after
            // the insets change.
            title.setX(x - root.padLeft + AndroidUtilities.dp(53.0f) - title.left)
            title.setY(y + AndroidUtilities.dp(14.0f))
            title.setRow(row)
        }

        /** Re-applies the title's x position after the bubble's side insets change. */
        internal fun updateBubbleInsets() {
            title.setX(layoutX - root.padLeft + AndroidUtilities.dp(53.0f) - title.left)
        }

        override fun findLink(kind: CharacterStyle?, top: Int, foundLink: FoundLink): Boolean {
            if (title.fillFoundLink(kind, foundLink)) {
                // This x must match the offset used in placeTexts and onDraw, or links are
                // hit-tested in the wrong place.
                foundLink.x = (padding.left - root.padLeft + AndroidUtilities.dp(53.0f) - title.left).toFloat()
                foundLink.y = (top + padding.top + AndroidUtilities.dp(14.0f)).toFloat()
                return true
            }
            return false
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    pressed = true
                    ensureBounce()
                    bounce?.setPressed(true)
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    if (pressed) {
                        pressed = false
                        bounce?.setPressed(false)
                        root.view?.playSoundEffect(SoundEffectConstants.CLICK)
                        toggle()
                        return true
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    pressed = false
                    bounce?.setPressed(false)
                }
            }
            // An UP that arrives without a prior DOWN on this block returns false.
            return pressed
        }

        private fun ensureBounce() {
            val v = root.view
            if (bounce == null && v != null) {
                bounce = ButtonBounce(v)
            }
        }

        override fun onAttachedToWindow() {
            title.attach(view ?: return)
        }

        override fun onDetachedFromWindow() {
            title.detach(view ?: return)
        }

        private fun toggle() {
            // The snapshot is taken before block.open flips, so the animation starts from the old
            // layout.
            root.snapshotForDetailsAnimation()
            val wasOpen = block.open
            block.open = !wasOpen
            arrow.setAnimationProgressAnimated(if (!wasOpen) 0.0f else 1.0f)
            root.detailsAnimating = true
            root.reposition()
            root.view?.invalidate()
            val cell = root.cell
            val delegate = root.delegate
            if (cell != null && delegate != null) {
                // forceUpdate runs only when both a cell and a delegate are attached. Otherwise
                // only this view is invalidated.
                delegate.forceUpdate(cell, true, true)
            }
        }

        companion object
    }
}
