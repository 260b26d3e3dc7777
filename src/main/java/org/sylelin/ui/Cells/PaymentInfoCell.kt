/*
 * Stacks three text lines inside 21dp side padding and 12dp top and bottom padding. They are the
 * title at 17sp, the description at 14sp and the bot name at 14sp in grey. setInfo sets all three
 * in one call, and the views are public fields that callers can adjust.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** Head of the payment form: what is paid for, its description and the seller bot's name. */
class PaymentInfoCell(context: Context) : LinearLayout(context) {
    @JvmField val nameTextView = TextView(context)
    @JvmField val detailTextView = TextView(context)
    @JvmField val detailExTextView = TextView(context)

    init {
        orientation = VERTICAL
        setPadding(AndroidUtilities.dp(21f), AndroidUtilities.dp(12f), AndroidUtilities.dp(21f), AndroidUtilities.dp(12f))
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        detailTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        detailExTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        detailExTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
        addView(nameTextView)
        addView(detailTextView)
        addView(detailExTextView)
    }

    /**
     * Each argument replaces its line's text, so null clears that line.
     */
    fun setInfo(title: String?, description: String?, botName: String?) {
        nameTextView.text = title
        detailTextView.text = description
        detailExTextView.text = botName
    }
}
