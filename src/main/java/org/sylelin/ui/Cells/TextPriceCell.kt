/*
 * Lays out a row at least 40dp tall, with a label pinned to the start and a value pinned to the
 * end. Both texts are 16dp, single-line and 21dp from their edges. setTextAndValue fills both and
 * styles them as a pair: black and bold for the emphasised line, grey and regular otherwise.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

/** One line of an invoice: a label on the left and its price on the right (bold for the total). */
class TextPriceCell(context: Context) : FrameLayout(context) {
    @JvmField val textView = TextView(context)
    @JvmField val valueTextView = TextView(context)

    init {
        for (v in arrayOf(textView, valueTextView)) {
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            v.setSingleLine(true)
        }
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL, 21f, 0f, 0f, 0f))
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL, 0f, 0f, 21f, 0f))
        minimumHeight = AndroidUtilities.dp(40f)
    }

    fun setTextAndValue(text: CharSequence?, value: CharSequence?, bold: Boolean) {
        textView.text = text
        valueTextView.text = value
        val key = if (bold) Theme.key_windowBackgroundWhiteBlackText else Theme.key_windowBackgroundWhiteGrayText
        for (v in arrayOf(textView, valueTextView)) {
            // No resources provider is passed, so the colour comes from the plain theme lookup.
            // Both texts are restyled on every call, so a reused row drops an earlier bold.
            v.setTextColor(Theme.getColor(key))
            v.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}
