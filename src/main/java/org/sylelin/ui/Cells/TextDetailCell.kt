/*
 * Stacks a 16dp title over a 13dp detail line inside 21dp side padding and 10dp top and bottom
 * padding. It sets no colours or line limits of its own. setTextAndValue replaces both texts at
 * once.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities

/** A row with a text and a smaller detail line under it (themed by the chat edit screen). */
open class TextDetailCell(context: Context) : LinearLayout(context) {
    @JvmField val textView = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f) }
    @JvmField val valueTextView = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f) }

    init {
        orientation = VERTICAL
        setPadding(AndroidUtilities.dp(21f), AndroidUtilities.dp(10f), AndroidUtilities.dp(21f), AndroidUtilities.dp(10f))
        addView(textView)
        addView(valueTextView)
    }

    /**
     * A null argument leaves that line with empty text.
     */
    fun setTextAndValue(text: CharSequence?, value: CharSequence?) {
        textView.text = text
        valueTextView.text = value
    }
}
