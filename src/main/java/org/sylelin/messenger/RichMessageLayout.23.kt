package org.sylelin.messenger

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.view.Gravity
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import kotlin.math.min
import org.sylelin.messenger.utils.DrawableUtils
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.ButtonBounce
import org.sylelin.ui.Components.ReplyMessageLine
import org.sylelin.ui.Components.spoilers.SpoilerEffect
import org.sylelin.ui.GradientClip
import org.sylelin.ui.MultiLayoutTypingAnimator

open class RichMessageLayout {
    @JvmField
    var blockquoteAnimating: Boolean = false
    private var cell: ChatMessageCell? = null
    private var delegate: ChatMessageCell.ChatMessageCellDelegate? = null
    @JvmField
    var height: Int = 0
    @JvmField
    var minWidth: Int = 0
    @JvmField
    var padLeft: Int = 0
    @JvmField
    var padRight: Int = 0
    @JvmField
    var view: View? = null
    @JvmField
    val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    @JvmField
    val quoteLine: ReplyMessageLine = ReplyMessageLine(null)
    @JvmField
    val clip: GradientClip = GradientClip()
    @JvmField
    var maxWidth: Int = 0

    open class FoundLink {
        @JvmField
        var end: Int = 0
        @JvmField
        var layout: StaticLayout? = null
        @JvmField
        var originalWidth: Int = 0
        @JvmField
        var start: Int = 0
        @JvmField
        var x: Float = 0f
        @JvmField
        var y: Float = 0f
    }

    /**
     * Text block with an optional author line drawn below it. Both share the
     * block's `maxWidth` and are separated by a small [gap] when an author is present.
     */
    open class RichTextWithAuthorBlock(
        layout: RichMessageLayout,
        rect: Rect,
        width: Int,
        sourceText: CharSequence,
        authorText: CharSequence?,
        alignment: Layout.Alignment
    ) : RichBlock(layout, rect, width) {
        private val isCentered = alignment == Layout.Alignment.ALIGN_CENTER
        @JvmField
        val text: Text
        @JvmField
        val author: Text?
        private val texts: Array<Text>

        init {
            this.text = Text(layout, sourceText, maxWidth, alignment)
            // An empty author counts as absent, so no author line and no gap are laid out.
            author = (if (!TextUtils.isEmpty(authorText) && authorText != null) Text(layout, authorText, maxWidth, alignment) else null)
            texts = if (author == null) arrayOf<Text>(text) else arrayOf(text, author)
        }

        private fun gap(): Int {
            return if (author != null) AndroidUtilities.dp(2) else 0
        }

        /**
         * Horizontal shift of [item] inside the block:
         *
         * - **Centred**: centres the item's width within the layout's width.
         * - **Not centred, RTL layout**: moves the item to the trailing edge.
         * - **Not centred, LTR layout**: 0.
         */
        private fun offsetFor(item: Text): Int {
            if (isCentered) {
                // For example, root min width 300, padRight 10, padLeft 10 and item width 200 give
                // (300 + 10 − 10 − 200) / 2 = 50. padding.left is then subtracted, since the
                // canvas is already past it.
                val target = (root.getMinWidth() + root.padRight - root.padLeft - item.getMinWidth()) / 2
                return target - padding.left
            }
            if (root.isRtl()) {
                // The trailing edge sits 14dp inside the root's right padding.
                val rightEdge = root.getMinWidth() + root.padRight - AndroidUtilities.dp(14)
                return rightEdge - padding.right - padding.left - item.getMinWidth()
            }
            return 0
        }

        fun getTextWidth(): Int {
            val a = text.getMinWidth()
            val b = if (author != null) author.getMinWidth() else 0
            return Math.max(a, b)
        }

        override fun appendAccessibilityText(builder: SpannableStringBuilder) {
            RichBlock.appendText(builder, null, texts)
        }

        override fun getHeight(): Int {
            return padding.top + text.getHeight() + gap() + (if (author != null) author.getHeight() else 0) + padding.bottom
        }

        override fun getMinWidth(): Int {
            return padding.left + getTextWidth() + padding.right
        }

        override fun getLastLineWidth(): Int {
            // Last line belongs to the author when present, otherwise to the text.
            val last: Text = if (author != null) author else text
            return padding.left + last.getLastLineWidth() + padding.right
        }

        /**
         * Centred text leaves no room beside the last line for the time.
         */
        override fun forcesTimeToNewLine(): Boolean {
            return isCentered
        }

        override fun getLayout(): Layout = text.layout

        override fun onDraw(canvas: Canvas) {
            canvas.save()
            canvas.translate(offsetFor(text).toFloat(), 0f)
            text.draw(canvas)
            canvas.restore()
            if (author != null) {
                canvas.save()
                canvas.translate(offsetFor(author).toFloat(), (text.getHeight() + gap()).toFloat())
                author.draw(canvas)
                canvas.restore()
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val y = event.getY()
            val item: Text
            var shiftX = 0
            var shiftY = 0
            // Touches above the text, or inside the gap between text and author, hit nothing and
            // return false.
            if (y >= 0 && y < text.getHeight()) {
                item = text
                shiftX = offsetFor(item)
            } else if (author != null && y >= text.getHeight() + gap()) {
                item = author
                shiftX = offsetFor(item)
                shiftY = text.getHeight() + gap()
            } else {
                return false
            }
            // The event is shifted into the item's own coordinates and shifted back afterwards, so
            // the caller sees the original location.
            event.offsetLocation(-shiftX.toFloat(), -shiftY.toFloat())
            val rez = item.onTouchEvent(event)
            event.offsetLocation(shiftX.toFloat(), shiftY.toFloat())
            return rez
        }

        override fun findLink(style: CharacterStyle, y: Int, outLink: FoundLink): Boolean {
            if (text.fillFoundLink(style, outLink)) {
                // The link position uses the same per-text shift as onDraw and placeTexts.
                outLink.x = (padding.left + offsetFor(text) - text.left).toFloat()
                outLink.y = (y + padding.top).toFloat()
                return true
            }
            if (author != null && author.fillFoundLink(style, outLink)) {
                outLink.x = (padding.left + offsetFor(author) - author.left).toFloat()
                outLink.y = (y + padding.top + text.getHeight() + gap()).toFloat()
                return true
            }
            return false
        }

        @Suppress("UNCHECKED_CAST")
        override fun getText(): Array<TextSelectionHelper.TextLayoutBlock> {
            // The cast holds only because each element is a Text. Storing another TextLayoutBlock
            // type into the returned array would throw ArrayStoreException.
            return texts as Array<TextSelectionHelper.TextLayoutBlock>
        }

        override fun placeTexts(x: Int, parentTop: Int, row: Int) {
            // Same per-text shift as drawing, so selection matches the drawn glyphs.
            text.setX(offsetFor(text) + x - text.left)
            text.setY(parentTop)
            text.setRow(row)
            if (author != null) {
                author.setX(x + offsetFor(author) - author.left)
                author.setY(parentTop + text.getHeight() + gap())
                author.setRow(row)
            }
        }

        override fun onAttachedToWindow() {
            val view = this.view
            if (view != null) {
                text.attach(view)
                author?.attach(view)
            }
        }

        override fun onDetachedFromWindow() {
            val view = this.view
            if (view != null) {
                text.detach(view)
                author?.detach(view)
            }
        }
    }

    open class RichTextBlockQuote(
        layout: RichMessageLayout,
        rect: Rect,
        width: Int,
        @JvmField val block: TL_iv.pageBlockBlockquote,
        text: CharSequence
    ) : RichTextBlock(layout, rect, width, text) {
        internal var prevCollapsed: Boolean
            private set
        internal var currentCollapsed: Boolean
            private set
        /** Collapse animation progress, used to fade the clipped bottom edge. */
        @JvmField
        var collapsedProgress: Float = 0f

        private var clip: GradientClip? = null
        private var bounce: ButtonBounce? = null
        private var capturedByParent = false // the text claimed this gesture on ACTION_DOWN
        private var pressed = false // we've taken ACTION_DOWN and are waiting for UP/CANCEL

        /** Height up to which the block is drawn. */
        @JvmField
        var collapsedHeightToDraw: Int = 0

        /** Arrow drawable, tinted with the color of [root.quoteLine]. */
        @JvmField
        val quoteArrow: Drawable
        private var quoteArrowColor = 0

        init {
            // prevCollapsed starts equal to currentCollapsed, so a freshly built block has no
            // collapse transition.
            currentCollapsed = block.collapsed
            prevCollapsed = currentCollapsed
            // mutate() gives this block its own drawable state, so its colour filter does not tint
            // other users of the same resource.
            quoteArrow = ApplicationLoader.applicationContext.getResources().getDrawable(R.drawable.arrow_more).mutate()
        }

        override fun getHeight(): Int {
            if (currentCollapsed) {
                return collapsedHeight
            }
            return super.getHeight()
        }

        // Three lines of text at most.
        open val collapsedHeight: Int
            get() = min(
                padding.top + contentPaddingTop +
                        text.layout.paint.textSize * 1.4f * 3.0f +
                        padding.bottom, super.getHeight().toFloat()
            ).toInt()

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val action = event.getActionMasked()
            // Once super claimed ACTION_DOWN, every event up to UP/CANCEL goes to super and the
            // toggle never fires.
            if (capturedByParent) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    capturedByParent = false
                }
                return super.onTouchEvent(event)
            }

            // ACTION_DOWN: route to super first. If super takes the gesture, it keeps it until
            // UP/CANCEL. Only if super declines do we accept the event and wait for UP to toggle.
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    capturedByParent = super.onTouchEvent(event)
                    if (capturedByParent) {
                        return true
                    }
                    pressed = true
                    ensureBounce()
                    if (bounce != null) bounce!!.setPressed(true)
                    return true
                }

                MotionEvent.ACTION_UP -> {
                    if (pressed) {
                        pressed = false
                        if (bounce != null) bounce!!.setPressed(false)
                        if (root.view != null) root.view!!.playSoundEffect(SoundEffectConstants.CLICK)
                        toggle()
                        return true
                    }
                    return false
                }

                MotionEvent.ACTION_CANCEL -> {
                    pressed = false
                    if (bounce != null) bounce!!.setPressed(false)
                    // pressed was just cleared, so CANCEL always returns false here.
                    return pressed
                }

                else -> return pressed
            }
        }

        private fun ensureBounce() {
            val v = root.view
            if (bounce == null && v != null) bounce = ButtonBounce(v)
        }

        override fun onDraw(c: Canvas) {
            // Bounce-press animation, wrapping everything (text + arrow).
            val scale = if (bounce != null) bounce!!.getScale(0.01f) else 1f
            if (scale != 1f) {
                c.save()
                // Scaling is centred on the block's middle (maxWidth / 2, height / 2).
                c.scale(scale, scale, maxWidth / 2.0f, getHeight() / 2.0f)
            }

            // While collapsing, the text is drawn into a layer so its bottom edge can be faded out.
            val useCollapsedClip = collapsedProgress > 0f
            // Text is clipped above the bottom paddings of the currently drawn height.
            val clipBottom = collapsedHeightToDraw - padding.bottom - contentPaddingBottom

            c.save()
            c.clipRect(0, 0, maxWidth, clipBottom)
            if (useCollapsedClip) {
                // The extra layer lets GradientClip fade the text to transparent instead of
                // painting over the bubble. It is restored before the clipRect save, in reverse
                // order of the saves.
                c.saveLayer(0f, 0f, maxWidth.toFloat(), clipBottom.toFloat(), null)
            }
            super.onDraw(c)

            if (useCollapsedClip) {
                if (clip == null) clip = GradientClip()
                val rectTmp: RectF = AndroidUtilities.rectTmp
                rectTmp.set(
                    0f,
                    (clipBottom - AndroidUtilities.dp(24)).toFloat(),
                    maxWidth.toFloat(),
                    (clipBottom + 1).toFloat()
                )
                clip!!.draw(c, rectTmp, 3, collapsedProgress)
                c.restore()
            }
            c.restore()

            // Arrow at the bottom, rotated by the collapse progress and tinted from [root.quoteLine].
            val q = root.quoteLine
            // The colour filter is rebuilt only when the quote line colour changes, not on every
            // frame.
            if (q.getColor() != quoteArrowColor) {
                quoteArrowColor = q.getColor()
                quoteArrow.setColorFilter(PorterDuffColorFilter(quoteArrowColor, PorterDuff.Mode.SRC_IN))
            }
            val arrowLeft = root.getMinWidth() - AndroidUtilities.dp(24)
            // The net top is clipBottom − 10dp (−16 −2 +8), with a 16dp box.
            val arrowTop = clipBottom - AndroidUtilities.dp(16) - AndroidUtilities.dp(2) + AndroidUtilities.dp(8)
            DrawableUtils.setBounds(quoteArrow, arrowLeft, arrowTop, AndroidUtilities.dp(16), AndroidUtilities.dp(16), Gravity.CENTER)
            c.save()

            // Progress 0 gives 180° and progress 1 gives 0°, so the arrow flips as the block
            // animates.
            c.rotate(
                AndroidUtilities.lerp(180, 0, collapsedProgress).toFloat(),
                quoteArrow.getBounds().exactCenterX(),
                quoteArrow.getBounds().exactCenterY()
            )
            quoteArrow.draw(c)
            c.restore()

            // Close the bounce wrap started above.
            if (scale != 1f) c.restore()
        }

        private fun toggle() {
            // Snapshot must come before the flip: snapshot() copies currentCollapsed into
            // prevCollapsed, so taking it afterwards would record the new state as the old one.
            root.snapshotForBlockquoteAnimation()
            currentCollapsed = !currentCollapsed
            root.blockquoteAnimating = true
            // Reposition runs after the flip so getHeight() already returns the collapsed or
            // expanded height.
            root.reposition()
            if (root.view != null) {
                root.view!!.invalidate()
            }
            // The cell height may change after `reposition()`, so let the delegate update the cell.
            val c = root.getCell()
            val d = root.getDelegate()
            if (c != null && d != null) {
                // Both flags are passed as true so the cell re-measures for the new block height.
                d.forceUpdate(c, true, true)
            }
        }

        override fun snapshot() {
            super.snapshot()
            prevCollapsed = currentCollapsed
        }

        /** Press bounce scale, so the background scales together with the block. */
        override fun getBackgroundScale(): Float {
            return if (bounce != null) bounce!!.getScale(0.01f) else 1f
        }
    }

    /**
     * Thinking block: the text is drawn into a layer, then a moving
     * `LinearGradient` is painted over it with SRC_IN, so only the glyph
     * pixels receive the sweep. The block invalidates its view after each
     * draw to keep the animation running.
     */
    open class RichThinkingBlock : RichBlock {
        @JvmField
        val text: Text
        @JvmField
        val texts: Array<Text>
        @JvmField
        val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        @JvmField
        val matrix: Matrix = Matrix()
        @JvmField
        var gradient: LinearGradient? = null
        @JvmField
        var gradientColor = 0

        constructor(layout: RichMessageLayout, rect: Rect, width: Int, source: CharSequence) : super(layout, rect, width) {
            this.text = Text(layout, source, maxWidth)
            this.texts = arrayOf(this.text)
        }

        @Suppress("UNCHECKED_CAST")
        override fun getText(): Array<TextSelectionHelper.TextLayoutBlock> {
            return texts as Array<TextSelectionHelper.TextLayoutBlock>
        }

        /**
         * Shift thinking content to the bubble's trailing edge in RTL chats.
         */
        private fun rtlOffset(): Int {
            if (!root.isRtl()) {
                return 0
            }
            val rightEdge = root.getMinWidth() + root.padRight - AndroidUtilities.dp(14)
            return rightEdge - padding.right - padding.left - text.getMinWidth()
        }

        override fun appendAccessibilityText(builder: SpannableStringBuilder) {
            RichBlock.appendText(builder, text, texts)
        }

        // Layout, sizes and link routing all delegate to the inner [Text].
        override fun getLayout(): Layout = text.layout

        override fun getHeight(): Int = padding.top + text.getHeight() + padding.bottom

        override fun getMinWidth(): Int = padding.left + text.getMinWidth() + padding.right

        override fun getLastLineWidth(): Int = padding.left + text.getLastLineWidth() + padding.right

        override fun placeTexts(x: Int, parentTop: Int, row: Int) {
            // Re-apply the RTL trailing-edge offset on top of the base placement.
            super.placeTexts(x, parentTop, row)
            val offset = rtlOffset()
            if (offset != 0) {
                // With zero offset the base placement from super already stands.
                text.setX(x + offset - text.left)
            }
        }

        override fun onDraw(c: Canvas) {
            // Everything up to the matching restore lands in one offscreen layer sized to the root
            // width and block height.
            c.saveLayerAlpha(0f, 0f, root.getMinWidth().toFloat(), getHeight().toFloat(), 255, Canvas.ALL_SAVE_FLAG)

            val offset = rtlOffset()
            if (offset != 0) {
                // X is updated during draw so selection and touch positions follow the same RTL
                // shift.
                text.setX(padding.left + offset - text.left)
                c.save()
                c.translate(offset.toFloat(), 0f)
            }
            this.text.draw(c)
            // Animated emojis are drawn here only while the overlay is active, shifted by
            // −text.left into layout coordinates.
            if (root.isOverlayActive()) {
                c.save()
                c.translate(-this.text.left.toFloat(), 0f)
                AnimatedEmojiSpan.drawAnimatedEmojis(c, text.layout, text.animatedEmojiStack, 0f, text.spoilers, 0f, 0f, 0f, 1f)
                c.restore()
            }
            if (offset != 0) {
                c.restore()
            }
            val shader = updateGradient()
            matrix.reset()
            // The sweep phase repeats every 2000 ms and spans maxWidth. For example, 500 ms into a
            // cycle with maxWidth 300 shifts the gradient by 75 px. REPEAT tiling plus equal end
            // colours (0.7 alpha at 0 and 1) keeps the wrap seamless.
            matrix.postTranslate((System.currentTimeMillis() % 2000) / 2000.0f * maxWidth, 0f)
            shader.setLocalMatrix(matrix)
            c.drawRect(0f, 0f, root.getMinWidth().toFloat(), getHeight().toFloat(), paint)
            c.restore()

            // Invalidating after every draw schedules the next frame, so the sweep keeps moving
            // for as long as the block is drawn.
            if (view != null) {
                view!!.invalidate()
            }
        }

        /**
         * Same as [onDraw], but the text's last line is faded via
         * [MultiLayoutTypingAnimator.drawLayoutWithLastLineFade].
         */
        override fun onDrawFaded(c: Canvas, fadeLength: Int, fadeProgress: Float) {
            c.saveLayerAlpha(0f, 0f, root.getMinWidth().toFloat(), getHeight().toFloat(), 255, Canvas.ALL_SAVE_FLAG)
            val offset = rtlOffset()
            if (offset != 0) {
                text.setX(padding.left + offset - text.left)
            }
            c.save()
            // The layout is drawn raw, so text.left is subtracted alongside the RTL offset.
            c.translate((offset - text.left).toFloat(), 0f)
            // Text is drawn white; its color comes from the gradient painted over it.
            val savedColor = root.textPaint.getColor()
            // Only glyph alpha matters under SRC_IN, so the text is drawn opaque white. The
            // previous colour is restored after the layout draw.
            root.textPaint.setColor(Color.WHITE)
            root.textPaint.linkColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_messageLinkOut else Theme.key_chat_messageLinkIn)
            val view = this.view
            MultiLayoutTypingAnimator.drawLayoutWithLastLineFade(c, this.text.layout, fadeLength, fadeProgress) { layoutCanvas ->
                if (view != null) {
                    SpoilerEffect.renderWithRipple(view, false, -1, 0, this.text.spoilersPatchedTextLayout, 0, this.text.layout, this.text.spoilers, layoutCanvas, false)
                } else if (this.text.spoilers.isEmpty()) {
                    SpoilerEffect.layoutDrawMaybe(this.text.layout, layoutCanvas)
                }
                AnimatedEmojiSpan.drawAnimatedEmojis(layoutCanvas, text.layout, text.animatedEmojiStack, 0f, text.spoilers, 0f, 0f, 0f, 1f)
            }
            c.restore()
            root.textPaint.setColor(savedColor)

            val shader = updateGradient()
            matrix.reset()
            matrix.postTranslate((System.currentTimeMillis() % 2000) / 2000.0f * maxWidth, 0f)
            shader.setLocalMatrix(matrix)
            c.drawRect(0f, 0f, root.getMinWidth().toFloat(), getHeight().toFloat(), paint)
            c.restore()
            val view1 = this.view
            if (view1 != null) view1.invalidate()
        }

        private fun updateGradient(): LinearGradient {
            val textColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn)
            // The cached shader is rebuilt only when the themed text colour changes. A later
            // change to maxWidth keeps the old gradient width.
            if (gradient != null && gradientColor == textColor) {
                return gradient!!
            }
            gradientColor = textColor
            val gradientWidth = maxWidth.toFloat()
            gradient = LinearGradient(
                0f, 0f, gradientWidth, 0f,
                intArrayOf(
                    Theme.multAlpha(textColor, 0.7f),
                    Theme.multAlpha(textColor, 0.25f),
                    Theme.multAlpha(textColor, 0.7f)
                ),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.REPEAT
            )
            paint.setShader(gradient)
            // SRC_IN keeps the gradient only where the layer already holds glyph pixels, taking
            // alpha from the text and colour from the gradient. This needs the layer opened in
            // onDraw; on the bare canvas it would tint the whole bubble.
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
            return gradient!!
        }

        public override fun onTouchEvent(event: MotionEvent): Boolean {
            // Mirror the draw-path shift so touches hit the glyphs as drawn in RTL chats.
            val offset = rtlOffset()
            if (offset == 0) {
                // Without an RTL offset the event is passed through untouched.
                return text.onTouchEvent(event)
            }
            event.offsetLocation(-offset.toFloat(), 0f)
            val rez = text.onTouchEvent(event)
            event.offsetLocation(offset.toFloat(), 0f)
            return rez
        }

        override fun findLink(style: CharacterStyle, y: Int, outLink: FoundLink): Boolean {
            if (text.fillFoundLink(style, outLink)) {
                // Includes the RTL offset, matching the drawn position.
                outLink.x = (padding.left + rtlOffset() - text.left).toFloat()
                outLink.y = (y + padding.top).toFloat()
                return true
            }
            return false
        }

        override fun drawOverlay(canvas: Canvas, colorFilter: ColorFilter?): Boolean {
            return false
        }

        override fun onAttachedToWindow() {
            val view = this.view ?: return
            text.attach(view)
        }

        override fun onDetachedFromWindow() {
            val view = this.view ?: return
            text.detach(view)
        }
    }
}
