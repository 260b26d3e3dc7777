package org.sylelin.messenger

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.view.MotionEvent
import android.view.View
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.TextSelectionHelper
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

open class RichMessageLayout {

    private var cell: ChatMessageCell? = null
    private var delegate: ChatMessageCell.ChatMessageCellDelegate? = null
    @JvmField
    var minWidth = 0
    @JvmField
    var view: View? = null
    @JvmField
    var maxWidth = 0

    open class RichButtonSpan : ReplacementSpan {
        companion object {
            /**
             * Grows the line box to at least minimumLineHeight and never shrinks it. For example,
             * ascent -24, descent 6 and a minimum of 35 give 5 extra pixels: ascent becomes -27
             * and descent 8.
             */
            private fun expandFontMetrics(fmi: Paint.FontMetricsInt, minimumLineHeight: Int) {
                val originalAscent = fmi.ascent
                val originalDescent = fmi.descent

                val currentHeight = originalDescent - originalAscent
                if (minimumLineHeight <= currentHeight) {
                    return
                }

                val extraHeight = minimumLineHeight - currentHeight
                // The odd pixel goes to the top, so extraTop is never smaller than extraBottom.
                val extraTop = (extraHeight + 1) / 2
                val extraBottom = extraHeight - extraTop

                fmi.ascent = originalAscent - extraTop
                fmi.descent = originalDescent + extraBottom
                // top and bottom only widen, so they still enclose the new ascent and descent.
                fmi.top = min(fmi.top, fmi.ascent)
                fmi.bottom = max(fmi.bottom, fmi.descent)
            }
        }

        private val textButton: TL_iv.textButton
        internal val button: RichButton
        private val bounds = RectF()
        private var scale = 0f
        private var preserveFontMetrics = false
        private var minimumLineHeight = 0
        private var attachedView: View? = null

        constructor(layout: RichMessageLayout, index: Int, button: TL_iv.textButton) : this(layout, index, button, null)

        constructor(layout: RichMessageLayout, index: Int, button: TL_iv.textButton, inlineOverride: Boolean?) {
            textButton = button
            var startsWithEmoji = false
            var endsWithEmoji = false
            val text = button.text
            if (text is TL_iv.textConcat && text.texts.isNotEmpty()) {
                startsWithEmoji = text.texts[0] is TL_iv.textCustomEmoji
                endsWithEmoji = text.texts[text.texts.size - 1] is TL_iv.textCustomEmoji
            }
            val renderAsLink = button.style != null && button.style!!.link
            val buttonFlags = if (renderAsLink) {
                setBlockFlags(512, 0)
            } else {
                setBlockFlags(16, 13)
            }
            // The button's width is fixed here from its preferred width. Later text or scale
            // changes do not resize it.
            this.button = RichButton(layout, index, layout.formatText(button.text, buttonFlags), null, button.type, button.style, button.type is TL_keyboard.TL_inlineButtonTypeDisabled, true, startsWithEmoji, endsWithEmoji, renderAsLink, true, inlineOverride) { invalidate() }
            this.button.width = this.button.getPreferredWidth()
        }

        internal fun setScale(scale: Float) {
            this.scale = scale
        }

        internal fun setPreserveFontMetrics(preserve: Boolean) {
            preserveFontMetrics = preserve
        }

        internal fun setMinimumLineHeight(height: Int) {
            minimumLineHeight = height
        }

        private fun invalidate() {
            attachedView?.invalidate()
        }

        fun getButton(): RichButton = button

        override fun getSize(paint: Paint?, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            // When preserving, the link metrics set below are thrown away. The original font
            // metrics are restored and then only expanded to minimumLineHeight.
            val shouldPreserveFontMetrics = preserveFontMetrics && fm != null
            val originalTop = if (shouldPreserveFontMetrics && fm != null) fm.top else 0
            val originalAscent = if (shouldPreserveFontMetrics && fm != null) fm.ascent else 0
            val originalDescent = if (shouldPreserveFontMetrics && fm != null) fm.descent else 0
            val originalBottom = if (shouldPreserveFontMetrics && fm != null) fm.bottom else 0
            val originalLeading = if (shouldPreserveFontMetrics && fm != null) fm.leading else 0
            val dp8 = AndroidUtilities.dp(8f)
            val dp10 = AndroidUtilities.dp(10f)
            if (fm != null && button.link) {
                // Link buttons use a fixed line box from -18dp to +2dp, scaled. At density 2 and
                // scale 1, that is top -36 and bottom 4.
                fm.top = ((-(dp10 + dp8).toFloat() * scale)).toInt()
                fm.bottom = (((dp10 - dp8).toFloat() * scale)).toInt()
                fm.ascent = ((-(dp10 + dp8).toFloat() * scale)).toInt()
                fm.descent = (((dp10 - dp8).toFloat() * scale)).toInt()
                fm.leading = 0
            }
            if (shouldPreserveFontMetrics && fm != null) {
                fm.top = originalTop
                fm.ascent = originalAscent
                fm.descent = originalDescent
                fm.bottom = originalBottom
                fm.leading = originalLeading
                expandFontMetrics(fm, minimumLineHeight)
            }
            // Non-link buttons get 1dp of margin on each side. draw shifts x by the same 1dp, so
            // the button sits centered in this width.
            return button.width + if (button.link) 0 else (AndroidUtilities.dp(1f) shl 1)
        }

        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, f: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            // With a minimum line height or a matching StyleSpan, the button is centered in the
            // whole line. Otherwise it is centered on the paint's ascent/descent midpoint around
            // the baseline.
            val hasEmojiOnly = (button.text.getEmojiOnlyCount() > 0 && minimumLineHeight > 0)
            val hasLargeCompoundButtonEmoji = !hasEmojiOnly && button.text.getEmojiOnlyCount() > 0 && text is Spanned && text.getSpans(start, end, StyleSpan::class.java).any { span ->
                (span.flags and 0xF) == 14
            }
            val useCenteredLayout = hasEmojiOnly || hasLargeCompoundButtonEmoji
            val centerY = if (useCenteredLayout) {
                (top + bottom) / 2f
            } else {
                val fontMetricsInt = paint.fontMetricsInt
                (fontMetricsInt.ascent + fontMetricsInt.descent) / 2f + y
            }
            canvas.save()
            val x = Math.round(f + if (button.link) 0 else AndroidUtilities.dp(1f))
            // ceil plus the extra 1px in baseline mode keeps the button on whole pixels, nudged
            // down by one.
            val buttonY = ceil(centerY - button.getHeight() / 2f + if (useCenteredLayout) 0f else 1f).toInt()
            // bounds is saved here only for hit testing in contains. Until the first draw it is
            // all zero, so only points within slop of the origin match.
            bounds.set(x.toFloat(), buttonY.toFloat(), (x + button.width).toFloat(), (buttonY + button.getHeight()).toFloat())
            canvas.translate(x.toFloat(), buttonY.toFloat())
            button.draw(canvas)
            canvas.restore()
        }

        fun isDisabled(): Boolean = button.isDisabled

        fun contains(x: Float, y: Float, slop: Float): Boolean {
            // The range is half-open: left/top are inclusive and right/bottom exclusive, each
            // widened by slop.
            return x >= bounds.left - slop && x < bounds.right + slop && y >= bounds.top - slop && y < bounds.bottom + slop
        }

        fun setPressed(pressed: Boolean) {
            button.setPressed(pressed)
        }

        fun didPress(cell: ChatMessageCell?, delegate: ChatMessageCell.ChatMessageCellDelegate?, longPress: Boolean) {
            // A press is dropped silently when there is no cell or delegate.
            if (cell == null || delegate == null) {
                return
            }
            if (longPress) {
                delegate.didLongPressBotButton(cell, textButton)
            } else {
                delegate.didPressBotButton(cell, textButton)
            }
        }

        fun attach(view: View?) {
            attachedView = view
            button.attach(view)
        }

        fun detach(view: View?) {
            // Clearing attachedView makes later button invalidations no-ops.
            attachedView = null
            button.detach(view)
        }
    }

    open class RichCaptionBlock
        (layout: RichMessageLayout, rect: Rect, index: Int, captionText: CharSequence?, creditText: CharSequence?) : RichBlock(
            layout, rect, index
        ) {
        @JvmField
        val caption: Text?
        @JvmField
        val credit: Text?
        private val texts: Array<TextSelectionHelper.TextLayoutBlock?>
        @JvmField
        val rtl: Boolean

        init {
            // Empty or null texts give no Text object. Height, gap and width then treat that part
            // as absent.
            this.caption = if (TextUtils.isEmpty(captionText) || captionText == null) null else Text(layout, captionText, maxWidth)
            this.credit = if (TextUtils.isEmpty(creditText) || creditText == null) null else Text(layout, creditText, maxWidth)
            this.rtl = layout.isRtl()
            val textList: MutableList<TextSelectionHelper.TextLayoutBlock> = ArrayList<TextSelectionHelper.TextLayoutBlock>(2)
            if (caption != null) {
                textList.add(caption)
            }
            if (credit != null) {
                textList.add(credit)
            }
            // texts holds only the present parts, caption before credit, which is the order the
            // selection helper walks them in.
            this.texts = textList.toTypedArray<TextSelectionHelper.TextLayoutBlock?>()
        }

        public override fun appendAccessibilityText(builder: SpannableStringBuilder?) {
            appendText(builder, caption, null)
            if (credit != null && !TextUtils.isEmpty(credit.layout.text)) {
                // builder is dereferenced only when a non-empty credit exists. A newline is added
                // only if something precedes it and it is not already a line break.
                if (builder!!.length > 0 && builder.get(builder.length - 1) != '\n') {
                    builder.append('\n')
                }
                builder.append(credit.layout.text)
            }
        }

        private val captionHeight: Int
            get() = if (caption == null) 0 else caption.getHeight()

        private val creditHeight: Int
            get() = if (credit == null) 0 else credit.getHeight()

        // The 4dp gap exists only when both caption and credit are shown.
        private val gap: Int
            get() = if (caption == null || credit == null) 0 else AndroidUtilities.dp(4f)

        private val creditDrawX: Int
            get() {
                if (credit == null || !rtl) {
                    return 0
                }
                // In RTL the credit is right-aligned inside the root's content width, clamped at
                // 0. For example, root 300, padding 10+10 and credit 200 give x = 80.
                return max(
                    0.0,
                    (root.getMinWidth() - this.padding!!.left - this.padding.right - credit.getMinWidth()).toDouble()
                ).toInt()
            }

        public override fun getHeight(): Int {
            return this.padding!!.top + captionHeight + gap + creditHeight + this.padding.bottom
        }

        public override fun getMinWidth(): Int {
            var width = 0
            if (caption != null) {
                width = max(0.0, caption.getMinWidth().toDouble()).toInt()
            }
            if (credit != null) {
                width = max(width.toDouble(), credit.getMinWidth().toDouble()).toInt()
            }
            return this.padding!!.left + width + this.padding.right
        }

        public override fun getLastLineWidth(): Int {
            // The credit is drawn below the caption, so its last line is the block's last line.
            if (credit != null) {
                return this.padding!!.left + credit.getLastLineWidth() + this.padding.right
            }
            if (caption != null) {
                return this.padding!!.left + caption.getLastLineWidth() + this.padding.right
            }
            return this.padding!!.left + this.padding.right
        }

        public override fun onDraw(canvas: Canvas?) {
            if (caption != null) {
                caption.draw(canvas)
            }
            if (credit != null) {
                canvas!!.save()
                // The credit's offset must match placeTexts and onTouchEvent, or selection and
                // taps drift off the drawn text.
                canvas.translate(creditDrawX.toFloat(), (captionHeight + gap).toFloat())
                credit.draw(canvas)
                canvas.restore()
            }
        }

        public override fun onTouchEvent(event: MotionEvent): Boolean {
            val captionHeight = captionHeight
            val gap = gap
            val y = event.getY() - this.padding!!.top
            // A y inside the gap reaches neither text. The credit takes everything below the gap.
            if (caption != null && y >= 0 && y < captionHeight) {
                // The event is moved into child coordinates and moved back afterwards, so the
                // caller sees it unchanged.
                event.offsetLocation(0f, -this.padding.top.toFloat())
                val result = caption.onTouchEvent(event)
                event.offsetLocation(0f, this.padding.top.toFloat())
                return result
            }
            if (credit != null && y >= captionHeight + gap) {
                val top = this.padding!!.top + captionHeight + gap
                val x = creditDrawX
                event.offsetLocation(-x.toFloat(), -top.toFloat())
                val result = credit.onTouchEvent(event)
                event.offsetLocation(x.toFloat(), top.toFloat())
                return result
            }
            return false
        }

        public override fun getText(): Array<TextSelectionHelper.TextLayoutBlock?> {
            return this.texts
        }

        public override fun placeTexts(x: Int, y: Int, row: Int) {
            this.layoutX = x
            this.layoutY = y
            this.layoutRow = row
            if (caption != null) {
                // Subtracting the text's own left keeps selection coordinates aligned with where
                // the glyphs are drawn.
                caption.setX(x - caption.left)
                caption.setY(y)
                caption.setRow(row)
            }
            if (credit != null) {
                credit.setX(x + this.creditDrawX - credit.left)
                credit.setY(y + this.captionHeight + this.gap)
                credit.setRow(row)
            }
        }

        protected override fun onAttachedToWindow() {
            // Without a view nothing is attached or detached.
            val view = this.view
            if (view != null) {
                if (caption != null) {
                    caption.attach(view)
                }
                if (credit != null) {
                    credit.attach(view)
                }
            }
        }

        protected override fun onDetachedFromWindow() {
            val view = this.view
            if (view != null) {
                if (caption != null) {
                    caption.detach(view)
                }
                if (credit != null) {
                    credit.detach(view)
                }
            }
        }

        public override fun forcesTimeToNewLine(): Boolean {
            return false
        }
    }
}
