/*
 * Removes combining diacritical marks from text, and applies that to displayed text only while the
 * zalgo tweak is on.
 */
package org.sylelin.tweaks

import java.text.Normalizer

/** Strips "zalgo" text: the combining diacritical marks stacked on letters. */
object ZalgoFilter {
    /**
     * Composes the text first (NFC), so an accent that has a precomposed letter (e, U+0301 -> é) stays,
     * then drops every combining mark left over from the diacritical-mark blocks.
     */
    @JvmStatic
    fun filter(text: String): String {
        val composed = Normalizer.normalize(text, Normalizer.Form.NFC)
        val out = StringBuilder(composed.length)
        // Each Char is one UTF-16 unit, and every checked block lies in the BMP. Example: 'x' +
        // U+0301 has no precomposed form, so the mark survives NFC and is dropped here, leaving
        // "x".
        for (c in composed) if (!isCombiningDiacritic(c)) out.append(c)
        return out.toString()
    }

    /** [text] as names and message texts show it: filtered while the General page's "Filter zalgo text" is on. */
    @JvmStatic
    fun shown(text: String): String = if (TweaksConfig.filterZalgo()) filter(text) else text

    /**
     * Covers five combining blocks; marks outside these ranges stay.
     */
    private fun isCombiningDiacritic(c: Char): Boolean =
        c in '\u0300'..'\u036F' || c in '\u1AB0'..'\u1AFF' || c in '\u1DC0'..'\u1DFF' ||
            c in '\u20D0'..'\u20FF' || c in '\uFE20'..'\uFE2F'
}
