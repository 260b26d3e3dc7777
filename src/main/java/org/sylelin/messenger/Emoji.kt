/*
 * Leaves emoji drawing to the system font. replaceEmoji returns its text unchanged. EmojiSpan
 * measures and draws its characters as plain text with the paint it is given, and enlarges the
 * line's ascent only when a minimum line height is set.
 */
package org.sylelin.messenger

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * Emoji in text. The app draws emoji with the system's emoji font, so [replaceEmoji] hands the text
 * back as it is; [EmojiSpan] is the span type text code looks for.
 */
object Emoji {

    /** Text with emoji made drawable; the system font draws them, so [cs] is returned as given. */
    @JvmStatic
    fun replaceEmoji(cs: CharSequence?, fontMetrics: Paint.FontMetricsInt?, createNew: Boolean, scale: Float?): CharSequence? = cs

    /** A span that draws one emoji as text at the paint's size, with an optional minimum line height. */
    open class EmojiSpan : ReplacementSpan() {
        private var preserveFontMetrics = false
        private var minimumLineHeight = 0

        fun setPreserveFontMetrics(preserve: Boolean) {
            preserveFontMetrics = preserve
        }

        fun setMinimumLineHeight(height: Int) {
            minimumLineHeight = height
        }

        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            // With preserveFontMetrics the line keeps the metrics it was given; otherwise they are
            // reset to the paint's.
            if (fm != null && !preserveFontMetrics) {
                paint.getFontMetricsInt(fm)
                val height = fm.descent - fm.ascent
                if (height < minimumLineHeight) {
                    // The extra height goes above the text: for example, ascent -20 and descent 5
                    // (height 25) with a minimum of 30 give ascent -25.
                    fm.ascent -= minimumLineHeight - height
                    fm.top = Math.min(fm.top, fm.ascent)
                }
            }
            // The width is the measured text width, truncated to an int.
            return if (text == null) 0 else paint.measureText(text, start, end).toInt()
        }

        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            // Drawn on baseline y, so any added ascent leaves room above the glyphs.
            if (text != null) canvas.drawText(text, start, end, x, y.toFloat(), paint)
        }
    }
}
