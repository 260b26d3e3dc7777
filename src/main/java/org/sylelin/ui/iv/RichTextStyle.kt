/*
 * Two independent checks. The first is a recursive emptiness test over the rich-text tree. The
 * second is a single pass over code points that counts emoji and returns 0 at the first other
 * character.
 */
package org.sylelin.ui.iv

import org.sylelin.tgnet.tl.RichTextBaseText
import org.sylelin.tgnet.tl.TL_iv

/** Checks on rich text and on laid-out text. */
object RichTextStyle {
    /** True when the text shows nothing: null, empty, or only wrappers around empty text. */
    @JvmStatic
    fun isEmpty(text: TL_iv.RichText?): Boolean = when (text) {
        // Recursion runs down to a leaf: a concatenation is empty only if all its parts are, and
        // any other wrapper is judged by the base text it wraps.
        null, is TL_iv.textEmpty -> true
        is TL_iv.textPlain -> text.text.isNullOrEmpty()
        is TL_iv.textConcat -> text.texts.all { isEmpty(it) }
        is TL_iv.textMath -> text.source.isNullOrEmpty()
        is TL_iv.textCustomEmoji, is TL_iv.textImage -> false
        else -> RichTextBaseText.getBaseText(text).let { it is TL_iv.textEmpty || isEmpty(it) }
    }

    /**
     * The number of emoji when the text is emoji only (spaces aside), else 0. A flag, a keycap or a
     * ZWJ sequence counts as one.
     */
    @JvmStatic
    fun emojiOnlyCount(text: CharSequence?): Int {
        if (text.isNullOrEmpty()) return 0
        val s = text.toString()
        var count = 0
        var i = 0
        var joinNext = false
        var regionalPending = false
        // joinNext marks a pending joiner, so the next emoji merges into the current one;
        // regionalPending marks half a flag. Whitespace clears both.
        while (i < s.length) {
            val cp = s.codePointAt(i)
            i += Character.charCount(cp)
            when {
                Character.isWhitespace(cp) -> { joinNext = false; regionalPending = false }
                cp == 0x200D -> joinNext = true
                // These code points add nothing to the count and leave the join and flag state as
                // they are.
                cp == 0xFE0F || cp == 0x20E3 || cp in 0x1F3FB..0x1F3FF || cp in 0xE0020..0xE007F -> {}
                // So four regional indicators in a row count 2, and three also count 2.
                cp in 0x1F1E6..0x1F1FF -> {
                    // two regional indicators make one flag
                    if (!regionalPending) count++
                    regionalPending = !regionalPending
                }
                // A digit, # or * counts only when the next code point is 0xFE0F or 0x20E3; a bare
                // "5" makes the whole result 0.
                isEmoji(cp) || (cp in '0'.code..'9'.code || cp == '#'.code || cp == '*'.code) && i < s.length && s.codePointAt(i) in intArrayOf(0xFE0F, 0x20E3) -> {
                    // An emoji right after a joiner merges with the one before, so three emoji
                    // joined by two joiners count 1.
                    if (!joinNext) count++
                    joinNext = false
                }
                else -> return 0
            }
        }
        return count
    }

    /**
     * Besides the listed ranges, any other-symbol character above 0xFF counts as an emoji.
     */
    private fun isEmoji(cp: Int): Boolean =
        cp in 0x1F000..0x1FAFF || cp in 0x2600..0x27BF || cp in 0x2300..0x23FF ||
            cp in 0x2B00..0x2BFF || cp == 0x00A9 || cp == 0x00AE || cp in 0x2190..0x21FF ||
            cp == 0x203C || cp == 0x2049 || cp == 0x2122 || cp == 0x2139 || cp in 0x3030..0x303D ||
            cp == 0x3297 || cp == 0x3299 || Character.getType(cp) == Character.OTHER_SYMBOL.toInt() && cp > 0xFF
}
