package org.sylelin.ui.Components

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import org.sylelin.messenger.AndroidUtilities

/** Monospace text that copies itself when tapped; type 1 outgoing, 0 incoming. */
open class URLSpanMono(
    private val currentMessage: CharSequence,
    private val currentStart: Int,
    private val currentEnd: Int,
    @JvmField val currentType: Byte,
) : MetricAffectingSpan() {
    /** Puts the monospace text on the clipboard. */
    fun copyToClipboard() {
        AndroidUtilities.addToClipboard(currentMessage.subSequence(currentStart, currentEnd).toString())
    }

    override fun updateMeasureState(p: TextPaint) {
        p.typeface = Typeface.MONOSPACE
    }

    override fun updateDrawState(p: TextPaint) {
        p.typeface = Typeface.MONOSPACE
        p.isUnderlineText = false
    }
}
