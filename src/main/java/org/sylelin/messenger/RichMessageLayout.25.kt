package org.sylelin.messenger

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.view.View
import java.util.ArrayList
import java.util.Stack
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import org.sylelin.tgnet.TLObject
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.LinkPath
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.ReplyMessageLine
import org.sylelin.ui.Components.SquigglyLinesSpan
import org.sylelin.ui.Components.TableLayout
import org.sylelin.ui.Components.spoilers.SpoilerEffect
import org.sylelin.ui.MultiLayoutTypingAnimator
import org.sylelin.ui.iv.RichTextStyle

// Lays out rich message text. Text holds one block that measures, links,
// draws and hit-tests its layout.
open class RichMessageLayout {

    @JvmField
    var view: View? = null

    @JvmField
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    @JvmField
    val quoteLine = ReplyMessageLine(null)

    /**
     * fillFoundLink sets layout, range and width. x and y are left to the caller.
     */
    open class FoundLink {
        @JvmField var layout: StaticLayout? = null
        @JvmField var start: Int = 0
        @JvmField var end: Int = 0
        @JvmField var originalWidth: Int = 0
        @JvmField var x: Float = 0f
        @JvmField var y: Float = 0f
    }

    open class Text : TextSelectionHelper.TextLayoutBlock, TableLayout.CellText {
        @JvmField val root: RichMessageLayout
        @JvmField val layout: StaticLayout
        @JvmField var left: Int
        @JvmField var right: Int = 0
        @JvmField var lastLineRight: Int = 0
        private var emojiOnlyCount = 0
        private var pressedLink: CharacterStyle? = null
        private var pressedButtonSpan: RichButtonSpan? = null
        private val soleButtonHitBounds = android.graphics.RectF()
        @JvmField var linkCollector: LinkSpanDrawable.LinkCollector? = null
        @JvmField var markPath: LinkPath? = null
        private var drawAtOrigin = false
        @JvmField var view: View? = null

        @JvmField var animatedEmojiStack: AnimatedEmojiSpan.EmojiGroupedSpans? = null
        @JvmField val spoilers = ArrayList<SpoilerEffect>()
        @JvmField val spoilersPool = Stack<SpoilerEffect>()
        @JvmField val spoilersPatchedTextLayout = AtomicReference<Layout?>()

        constructor(root: RichMessageLayout, text: CharSequence, width: Int) : this(root, text, width, Layout.Alignment.ALIGN_NORMAL)

        constructor(
            root: RichMessageLayout,
            text: CharSequence,
            width: Int,
            alignment: Layout.Alignment
        ) : this(root, text, width, alignment, 1f)

        constructor(
            root: RichMessageLayout,
            text: CharSequence,
            width: Int,
            alignment: Layout.Alignment,
            spacing: Float
        ) {
            this.root = root
            var initialFontMetrics = root.textPaint.fontMetricsInt
            var headerStyled = false
            if (text is Spanned) {
                for (style in text.getSpans(0, text.length, StyleSpan::class.java)) {
                    // A style whose low four flag bits are 1..6 supplies the emoji metrics. Only
                    // the first such span counts, and its emoji are scaled by 0.85.
                    when (style.flags and 0xf) {
                        in 1..6 -> {
                            val headerPaint = TextPaint(root.textPaint)
                            style.applyStyle(headerPaint)
                            initialFontMetrics = headerPaint.fontMetricsInt
                            headerStyled = true
                            break
                        }
                    }
                }
            }
            // Emoji are sized from the header metrics when a header style was found, otherwise
            // from the base paint.
            val emojiText = Emoji.replaceEmoji(text, initialFontMetrics, false, if (headerStyled) 0.85f else 1f)
            val finalText = configureEmojiLineHeights(emojiText, root.textPaint)
            emojiOnlyCount = RichTextStyle.emojiOnlyCount(finalText)
            // Buttons whose labels are emoji-only are counted through their label text;
            // any other button keeps the block from counting as emoji-only.
            if (emojiOnlyCount == 0 && finalText is Spanned) {
                val spans = finalText.getSpans(0, finalText.length, RichButtonSpan::class.java)
                if (spans.isNotEmpty()) {
                    // Spans are replaced from the last start backwards, so each replace leaves the
                    // offsets of the spans still to be processed unchanged in rebuilt.
                    spans.sortByDescending(finalText::getSpanStart)
                    val rebuilt = SpannableStringBuilder(finalText)
                    var allEmojiButtons = true
                    for (span in spans) {
                        val start = finalText.getSpanStart(span)
                        val end = finalText.getSpanEnd(span)
                        // A detached span or a label that is not emoji-only stops the scan, and
                        // emojiOnlyCount stays 0.
                        if (start < 0 || end <= start || span.button.text.getEmojiOnlyCount() == 0) {
                            allEmojiButtons = false
                            break
                        }
                        // Only the copy is edited; finalText keeps its offsets and is what gets
                        // laid out.
                        rebuilt.replace(start, end, span.button.text.layout.text)
                    }
                    if (allEmojiButtons) {
                        emojiOnlyCount = RichTextStyle.emojiOnlyCount(rebuilt)
                    }
                }
            }
            if (emojiOnlyCount > 0 && finalText is Spanned) {
                for (style in finalText.getSpans(0, finalText.length, StyleSpan::class.java)) {
                    // Styles with low flag bits 14 switch to full-size emoji, but only when the
                    // block counts as emoji-only.
                    if ((style.flags and 0xf) == 14) {
                        style.setFullSizeTableEmoji(true)
                    }
                }
            }

            layout = org.sylelin.messenger.MessageObject.makeStaticLayout(
                finalText,
                root.textPaint,
                width,
                spacing,
                0.0f,
                false,
                alignment
            )
            // left starts at width and right at 0 and they narrow to the line extents, so an empty
            // layout leaves left at width.
            left = width
            for (i in 0 until layout.lineCount) {
                left = min(left, floor(layout.getLineLeft(i).toDouble()).toInt())
                right = max(right, ceil(layout.getLineRight(i).toDouble()).toInt())
            }
            // Without lines the last line's right edge is taken as 0.
            lastLineRight = if (layout.lineCount > 0) {
                ceil(layout.getLineRight(layout.lineCount - 1).toDouble()).toInt()
            } else 0
            // Spoilers are collected from the finished layout into the list, reusing effects from
            // the pool.
            SpoilerEffect.addSpoilers(null, layout, spoilersPool, spoilers)
            // Flagged style spans get a background path drawn behind their text.
            val cfg = layout.text
            if (cfg is Spanned) {
                for (style in cfg.getSpans(0, cfg.length, StyleSpan::class.java)) {
                    // Only styles with flag 8192 get a background. Spans that are detached or
                    // empty are skipped.
                    if (!TLObject.hasFlag(style.flags, 8192)) continue
                    val start = cfg.getSpanStart(style)
                    val end = cfg.getSpanEnd(style)
                    if (start < 0 || end <= start) continue
                    // One path collects every flagged span. allowReset stays false while spans are
                    // added and is set back to true once all are in.
                    if (markPath == null) {
                        markPath = LinkPath(true).apply { allowReset = false }
                    }
                    // The path is pointed at the layout before each span's selection is added.
                    markPath!!.setCurrentLayout(layout, start, 0f)
                    val baseShift = if (TLObject.hasFlag(style.flags, 4096)) -AndroidUtilities.dp(6)
                    else if (TLObject.hasFlag(style.flags, 2048)) AndroidUtilities.dp(2)
                    else 0
                    // Shifted marks add a further offset in the same direction, so flag 4096 gives
                    // -dp(6) + dp(-2) and flag 2048 gives dp(2) + dp(5).
                    markPath!!.baselineShift = if (baseShift != 0) baseShift + AndroidUtilities.dp(if (baseShift > 0) 5 else -2) else 0
                    layout.getSelectionPath(start, end, markPath!!)
                }
                if (markPath != null) {
                    markPath!!.allowReset = true
                }
            }
        }

        open val isPressingLink: Boolean
            get() = pressedLink != null || pressedButtonSpan != null

        open fun fillFoundLink(span: CharacterStyle, out: FoundLink): Boolean {
            val spanned = layout.text as? Spanned ?: return false
            val start = spanned.getSpanStart(span)
            val end = spanned.getSpanEnd(span)
            // A span that is detached or empty yields no link, and out is left untouched.
            if (start < 0 || end <= start) {
                return false
            }
            out.layout = layout
            out.start = start
            out.end = end
            out.originalWidth = layout.width
            return true
        }

        private val buttonSpans: Array<RichButtonSpan>?
            get() {
                val spanned = layout.text as? Spanned ?: return null
                return spanned.getSpans(0, spanned.length, RichButtonSpan::class.java)
            }

        open fun setDrawAtOrigin(value: Boolean) {
            drawAtOrigin = value
        }

        override fun getEmojiOnlyCount(): Int = emojiOnlyCount

        open fun drawLeft(): Int = if (drawAtOrigin) 0 else left
        /**
         * Returns -1 when the layout has no lines.
         */
        open fun getBaseline(): Int = if (layout.lineCount > 0) layout.getLineBaseline(0) else -1

        open fun draw(canvas: Canvas) {
            drawText(canvas, view)
        }

        override fun draw(canvas: Canvas, view: View?) {
            drawText(canvas, view)
        }

        private fun drawText(canvas: Canvas, boundView: View?) {
            canvas.save()
            // The shift puts the leftmost line at x 0. With drawAtOrigin the text is not shifted.
            canvas.translate(-drawLeft().toFloat(), 0f)
            val textColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn)
            root.textPaint.color = textColor
            root.textPaint.linkColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_messageLinkOut else Theme.key_chat_messageLinkIn)
            markPath?.let {
                // markPaint lives in the companion, so every block shares one paint. It is created
                // on first use, and its color is set again on each draw.
                val paint = markPaint ?: Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    pathEffect = LinkPath.roundedEffect
                }
                markPaint = paint
                // The quote line's RGB is kept and its alpha forced to 0x33, e.g. 0xFF3366CC
                // becomes 0x333366CC.
                paint.color = (root.quoteLine.color and 0xFFFFFF) or 0x33000000
                canvas.drawPath(it, paint)
            }
            val actualView = boundView ?: view
            val stableView = actualView
            // A true result means the link highlight still animates, so the view is asked to
            // redraw.
            if (linkCollector?.draw(canvas) == true) {
                stableView?.invalidate()
            }
            renderLayout(stableView, textColor, canvas)
            SquigglyLinesSpan.drawOnText(canvas, layout)
            // Animated emoji are not drawn while the root's overlay is active.
            if (!root.isOverlayActive()) {
                AnimatedEmojiSpan.drawAnimatedEmojis(
                    canvas,
                    layout,
                    animatedEmojiStack,
                    0f,
                    spoilers,
                    0f,
                    0f,
                    0f,
                    1f
                )
            }
            canvas.restore()
        }

        /** Renders just the text layout and its spoilers. */
        private fun renderLayout(stableView: View?, textColor: Int, canvas: Canvas) {
            // Without a view, the layout is drawn directly only when it has no spoilers.
            if (stableView != null) {
                SpoilerEffect.renderWithRipple(
                    stableView,
                    false,
                    textColor,
                    0,
                    spoilersPatchedTextLayout,
                    0,
                    layout,
                    spoilers,
                    canvas,
                    false
                )
            } else if (spoilers.isEmpty()) {
                SpoilerEffect.layoutDrawMaybe(layout, canvas)
            }
        }

        /** Draws the full block with its last line faded by the typing animator. */
        open fun drawFade(canvas: Canvas, revealed: Int, alpha: Float) {
            canvas.save()
            canvas.translate(-drawLeft().toFloat(), 0f)
            val textColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn)
            root.textPaint.color = textColor
            root.textPaint.linkColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_messageLinkOut else Theme.key_chat_messageLinkIn)
            // The fade path always uses this block's own view field.
            val stableView = view
            MultiLayoutTypingAnimator.drawLayoutWithLastLineFade(
                canvas,
                layout,
                revealed,
                alpha
            ) { tail ->
                renderLayout(stableView, textColor, tail)
                SquigglyLinesSpan.drawOnText(tail, layout)
                AnimatedEmojiSpan.drawAnimatedEmojis(
                    tail,
                    layout,
                    animatedEmojiStack,
                    0f,
                    spoilers,
                    0f,
                    0f,
                    0f,
                    1f
                )
            }
            canvas.restore()
        }

        /**
         * Returns the only button span if every character outside it is whitespace.
         * Otherwise null.
         */
        private fun getSoleButtonSpan(): RichButtonSpan? {
            val src = layout.text as? Spanned ?: return null
            val spans = src.getSpans(0, src.length, RichButtonSpan::class.java)
            if (spans.size != 1) return null
            val start = src.getSpanStart(spans[0])
            val end = src.getSpanEnd(spans[0])
            // Every character outside the span must be whitespace. A span covering the whole text
            // qualifies at once.
            for (i in 0 until src.length) {
                if (i in start until end) continue
                if (!Character.isWhitespace(src[i])) return null
            }
            return spans[0]
        }

        /** Sets the hit-test bounds of the sole button. */
        internal fun setSoleButtonHitBounds(x: Float, y: Float, endX: Float, endY: Float) {
            soleButtonHitBounds.set(x, y, endX, endY)
        }

        private fun buttonContains(span: RichButtonSpan, x: Float, y: Float): Boolean {
            // The span's own test is given an extra dp(8) of slop.
            if (span.contains(x, y, AndroidUtilities.dp(8))) {
                return true
            }
            // The sole button is also hit inside the bounds set for it. These bounds start empty,
            // so they match nothing until set.
            return span == getSoleButtonSpan() && soleButtonHitBounds.contains(x, y)
        }

        companion object {
            private var markPaint: Paint? = null
        }
    }
}
