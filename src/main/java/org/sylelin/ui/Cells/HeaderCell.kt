/*
 * Shows one bold 15sp title at the bottom-start of its frame, with 21dp side margins, 15dp above
 * and 8dp below, so the row's height follows the text. The class is open and textView is public,
 * so subclasses and callers can restyle it directly.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** A section title over a group of rows, in the accent colour. */
open class HeaderCell @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {

    @JvmField val textView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        typeface = android.graphics.Typeface.DEFAULT_BOLD
        gravity = Gravity.START or Gravity.BOTTOM
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader, resourcesProvider))
    }

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START).apply {
            setMargins(AndroidUtilities.dp(21f), AndroidUtilities.dp(15f), AndroidUtilities.dp(21f), AndroidUtilities.dp(8f))
        })
    }

    fun setText(text: CharSequence?) { textView.text = text }

    /**
     * Returns the same view as the textView field, for callers that use a getter.
     */
    fun getTextView(): TextView = textView
}
