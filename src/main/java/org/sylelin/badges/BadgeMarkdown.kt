package org.sylelin.badges

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.CharacterStyle

/**
 * Badge mini-format: only ** ... ** is supported (bold). No single-asterisk italic,
 * no underline, no strikethrough, no nested tags - other asterisks are part of the
 * visible text.
 */
object BadgeMarkdown {

    private fun indexOf(s: CharSequence, from: Int): Int {
        var i = from
        // Stops one character early so that s[i + 1] is always in range; a trailing single '*' is
        // never a match.
        while (i + 1 < s.length) {
            if (s[i] == '*' && s[i + 1] == '*') return i
            i++
        }
        return -1
    }

    /** Returns (start, contentStart, contentEnd, end) index quadruples for valid **...** pairs. */
    @JvmStatic
    fun findBoldRanges(s: CharSequence): List<IntArray> {
        val result = ArrayList<IntArray>()
        var i = 0
        // Pairs are taken left to right and never overlap: "**a**b**c**" gives the ranges for "a"
        // and "c", and "b" stays plain.
        while (i < s.length) {
            val open = indexOf(s, i)
            if (open < 0) break
            val contentStart = open + 2
            val close = indexOf(s, contentStart)
            // Empty bold ("****") is kept literally.
            if (close < 0 || close == contentStart) break
            result.add(intArrayOf(open, contentStart, close, close + 2))
            i = close + 2
        }
        return result
    }

    /** Returns the text with ** ... ** pairs turned into bold spans; null only for null input. */
    @JvmStatic
    fun parse(text: CharSequence?): CharSequence? {
        if (text == null) return null
        val ranges = findBoldRanges(text)
        // With no pairs the input object itself is returned, not a copy.
        if (ranges.isEmpty()) return text
        val builder = SpannableStringBuilder()
        var pos = 0
        for (r in ranges) {
            // Each step copies the plain text before the marker, then the inner content without
            // its asterisks.
            builder.append(text, pos, r[0])
            val start = builder.length
            builder.append(text, r[1], r[2])
            // Exclusive on both ends, so text appended next to the span does not turn bold.
            builder.setSpan(BoldSpan(), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            pos = r[3]
        }
        builder.append(text, pos, text.length)
        return builder
    }

    private class BoldSpan : CharacterStyle() {
        override fun updateDrawState(tp: TextPaint) {
            // Keeps the current family and only adds bold weight.
            tp.typeface = Typeface.create(tp.typeface, Typeface.BOLD)
        }
    }
}
