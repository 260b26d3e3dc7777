/*
 * A frame around a single-line edit text that is 40dp tall and as wide as the frame. Callers read
 * the query, and listen to it, through editText directly.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.widget.EditText
import android.widget.FrameLayout
import org.sylelin.messenger.AndroidUtilities

/** The search field a screen shows under its action bar; [editText] holds the query. */
class FragmentSearchField(context: Context) : FrameLayout(context) {

    @JvmField val editText: EditText = EditText(context)

    init {
        editText.isSingleLine = true
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(40f)))
    }
}
