package org.sylelin.messenger

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.TableLayout

class RichMessageLayout {

    class Text(
        @JvmField val layout: StaticLayout
    ) : TextSelectionHelper.TextLayoutBlock, TableLayout.CellText {

        companion object {

            // Lines that consist mostly of emoji get a minimum line height matching the emoji size.
            private fun configureEmojiLineHeights(
                source: CharSequence,
                paint: TextPaint
            ): CharSequence {
                if (source !is Spanned) return source
                // The copy lets the returned text be a different object. Spans are set on it
                // below, so the caller must use the return value.
                val text = SpannableStringBuilder(source)

                text.getSpans(0, text.length, AnimatedEmojiSpan::class.java)
                    .forEach { it.setPreserveFontMetrics(true) }
                text.getSpans(0, text.length, Emoji.EmojiSpan::class.java)
                    .forEach { it.setPreserveFontMetrics(true) }
                text.getSpans(0, text.length, RichButtonSpan::class.java)
                    .forEach { span ->
                        if (span.button.text.getEmojiOnlyCount() > 0) {
                            span.setPreserveFontMetrics(true)
                        }
                    }

                var lineStart = 0
                while (lineStart < text.length) {
                    var lineBreak = TextUtils.indexOf(text, '\n', lineStart)
                    val hasLineBreak = lineBreak >= 0
                    // The last line has no newline, so it runs to the end of the text. A trailing
                    // newline leaves lineStart at text.length and ends the loop.
                    if (lineBreak < 0) lineBreak = text.length

                    val metrics = measureEmojiLine(text, lineStart, lineBreak, paint)
                    // A qualifying line whose emoji report no size is skipped, so no zero minimum
                    // height is set.
                    if (metrics.allowsEmojiLineHeight() && metrics.emojiSide > 0) {
                        allowEmojiLineHeight(text, lineStart, lineBreak, metrics.emojiSide)
                    }

                    if (!hasLineBreak) break
                    lineStart = lineBreak + 1
                }

                return text
            }

            private fun allowEmojiLineHeight(
                text: Spanned,
                start: Int,
                end: Int,
                minimumHeight: Int
            ) {
                text.getSpans(start, end, AnimatedEmojiSpan::class.java).forEach { span ->
                    val spanStart = text.getSpanStart(span)
                    // getSpans also returns spans that began on an earlier line. A span crossing a
                    // line break is applied only on the line where it starts.
                    if (spanStart >= start && spanStart < end) {
                        span.setMinimumLineHeight(minimumHeight)
                    }
                }
                text.getSpans(start, end, Emoji.EmojiSpan::class.java).forEach { span ->
                    val spanStart = text.getSpanStart(span)
                    if (spanStart >= start && spanStart < end) {
                        span.setMinimumLineHeight(minimumHeight)
                    }
                }
                text.getSpans(start, end, RichButtonSpan::class.java).forEach { span ->
                    val spanStart = text.getSpanStart(span)
                    if (span.button.text.getEmojiOnlyCount() > 0 &&
                        spanStart >= start &&
                        spanStart < end
                    ) {
                        span.setMinimumLineHeight(minimumHeight)
                    }
                }
            }

            // Counts emoji and other visible content in [start, end); emoji-only buttons are measured recursively.
            private fun measureEmojiLine(
                text: Spanned,
                start: Int,
                end: Int,
                paint: TextPaint
            ): EmojiLineMetrics {
                val metrics = EmojiLineMetrics()
                // Empty lines, such as those between two consecutive newlines, return zero metrics
                // and never get the emoji line height.
                if (end - start <= 0) {
                    return metrics
                }

                val animatedSpans = text.getSpans(start, end, AnimatedEmojiSpan::class.java)
                val emojiSpans = text.getSpans(start, end, Emoji.EmojiSpan::class.java)
                // Indexed by offset from start, each slot holds the furthest end of any emoji span
                // starting there. Overlapping spans with one start are then consumed as a single
                // emoji.
                val animatedEnds = if (animatedSpans.isNotEmpty() || emojiSpans.isNotEmpty()) {
                    IntArray(end - start)
                } else {
                    null
                }
                animatedEnds?.let { ends ->
                    for (span in animatedSpans) {
                        val spanStart = text.getSpanStart(span)
                        // Clamping to the line end keeps a span that crosses the line break from
                        // being measured past this line.
                        val spanEnd = kotlin.math.min(end, text.getSpanEnd(span))
                        if (spanStart in start until end && spanEnd > spanStart) {
                            val index = spanStart - start
                            ends[index] = maxOf(ends[index], spanEnd)
                            metrics.emojiSide = maxOf(
                                metrics.emojiSide,
                                span.getSize(paint, text, spanStart, spanEnd, null) + 1
                            )
                        }
                    }
                    for (span in emojiSpans) {
                        val spanStart = text.getSpanStart(span)
                        val spanEnd = kotlin.math.min(end, text.getSpanEnd(span))
                        if (spanStart in start until end && spanEnd > spanStart) {
                            val index = spanStart - start
                            ends[index] = maxOf(ends[index], spanEnd)
                            metrics.emojiSide = maxOf(
                                metrics.emojiSide,
                                span.getSize(paint, text, spanStart, spanEnd, null)
                            )
                        }
                    }
                }

                var buttonEmojiSpans: Array<RichButtonSpan?>? = null
                for (span in text.getSpans(start, end, RichButtonSpan::class.java)) {
                    val spanStart = text.getSpanStart(span)
                    if (span.button.text.getEmojiOnlyCount() > 0 &&
                        spanStart >= start &&
                        spanStart < end
                    ) {
                        if (buttonEmojiSpans == null) {
                            buttonEmojiSpans = arrayOfNulls(end - start)
                        }
                        buttonEmojiSpans[spanStart - start] = span
                    }
                }

                // With no emoji spans and no emoji-only buttons, the counts stay zero, so a line
                // of plain text is always rejected.
                if (animatedEnds != null || buttonEmojiSpans != null) {
                    var i = start
                    while (i < end) {
                        val buttonSpan = buttonEmojiSpans?.get(i - start)
                        val buttonText = buttonSpan?.button?.text?.layout?.text
                        if (buttonSpan != null && buttonText is Spanned) {
                            val nested = measureEmojiLine(
                                buttonText,
                                0,
                                buttonText.length,
                                buttonSpan.button.text.layout.paint
                            )
                            metrics.emojiCount += nested.emojiCount
                            // A button counts as at least one content item even when its own text
                            // has none. Only its nested emoji add to emojiCount.
                            metrics.contentCount += maxOf(1, nested.contentCount)
                            metrics.emojiSide = maxOf(metrics.emojiSide, nested.emojiSide)
                            // Jumps past the whole button span so its characters are not counted a
                            // second time.
                            i = kotlin.math.min(end, text.getSpanEnd(buttonSpan))
                            continue
                        }

                        val animatedEnd = animatedEnds?.get(i - start) ?: 0
                        if (animatedEnd > i) {
                            metrics.emojiCount++
                            metrics.contentCount++
                            i = animatedEnd
                            continue
                        }

                        // Stepping by code point counts a surrogate pair as one character.
                        // Whitespace is not counted as content.
                        val codePoint = Character.codePointAt(text, i)
                        if (!Character.isWhitespace(codePoint)) {
                            metrics.contentCount++
                        }
                        i += Character.charCount(codePoint)
                    }
                }

                return metrics
            }

            private class EmojiLineMetrics {
                var emojiCount: Int = 0
                var contentCount: Int = 0
                var emojiSide: Int = 0

                // At least 70% of the line's content must be emoji.
                fun allowsEmojiLineHeight(): Boolean {
                    // Long arithmetic keeps the products from overflowing. For example, 7 emoji
                    // among 10 items gives 700 >= 700 and passes, while 2 emoji and 1 letter gives
                    // 200 < 210 and fails.
                    return contentCount > 0 && emojiCount * 100L >= contentCount * 70L
                }
            }
        }

    }
}
