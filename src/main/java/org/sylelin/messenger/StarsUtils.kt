package org.sylelin.messenger

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import org.sylelin.tgnet.tl.TL_stars
import java.util.Locale

/** Formatting of Stars and TON amounts. */
object StarsUtils {
    private const val NANOS = 1_000_000_000L

    /** A TON balance given in nano-TON, with at most two decimals ("1.5"). */
    @JvmStatic
    fun formatTonBalanceShort(nanoTon: Long): String = trimZeros(String.format(Locale.US, "%.2f", nanoTon.toDouble() / NANOS))

    /** [amount] with thousands split by [separator] and its fraction in [fractionScale] size ("1 234.5"). */
    @JvmStatic
    fun formatStarsAmount(amount: TL_stars.StarsAmount, fractionScale: Float, separator: Char): CharSequence {
        val whole = amount.amount.toString().reversed().chunked(3).joinToString(separator.toString()).reversed()
        val sb = SpannableStringBuilder(whole)
        if (amount.nanos != 0) {
            val start = sb.length
            sb.append(trimZeros(String.format(Locale.US, "%.2f", minOf(Math.abs(amount.nanos).toDouble() / NANOS, 0.99))).removePrefix("0"))
            sb.setSpan(RelativeSizeSpan(fractionScale), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return sb
    }

    /** [amount] shortened to K or M above 10 000 ("12.3K"), else as [formatStarsAmount]. */
    @JvmStatic
    fun formatStarsAmountShort(amount: TL_stars.StarsAmount, fractionScale: Float, separator: Char): CharSequence {
        val v = amount.amount
        return when {
            Math.abs(v) >= 1_000_000 -> trimZeros(String.format(Locale.US, "%.1f", v / 1_000_000.0)) + "M"
            Math.abs(v) >= 10_000 -> trimZeros(String.format(Locale.US, "%.1f", v / 1_000.0)) + "K"
            else -> formatStarsAmount(amount, fractionScale, separator)
        }
    }

    /** Replaces each "XTR" in [text] by a star sign at [scale] of the text size. */
    @JvmStatic
    fun replaceStarsWithPlain(text: CharSequence, scale: Float): CharSequence {
        val sb = SpannableStringBuilder(text)
        var i = TextUtils.indexOf(sb, "XTR")
        while (i >= 0) {
            sb.replace(i, i + 3, "\u2B50")
            sb.setSpan(RelativeSizeSpan(scale), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            i = TextUtils.indexOf(sb, "XTR", i + 1)
        }
        return sb
    }

    private fun trimZeros(s: String): String = if (s.contains('.')) s.trimEnd('0').trimEnd('.') else s
}
