/*
 * Marks a date in text together with its formatting entity. It leaves the look as the paint has it
 * and only turns underline off.
 */
package org.sylelin.ui.Components

import android.text.TextPaint
import android.text.style.CharacterStyle
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme

/**
 * A date in a message, shown as [text] and carrying its [entity] (the time and how to format it),
 * so that a press can offer the date in full.
 */
class FormattedDateSpan(
    @JvmField val text: String?,
    private val resourcesProvider: Theme.ResourcesProvider?,
    @JvmField val entity: TLRPC.TL_messageEntityFormattedDate,
) : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
        tp.isUnderlineText = false
    }
}
