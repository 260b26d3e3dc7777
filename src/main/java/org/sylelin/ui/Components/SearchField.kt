/*
 * Builds a themed search box: a FrameLayout with a rounded grey background holding one single-line
 * EditTextBoldCursor. All colours come from resourcesProvider once, at construction, so a theme
 * change later does not reach them.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.ui.ActionBar.Theme

/** A rounded search box: one line of text in [searchEditText] with a hint. */
class SearchField(context: Context, supportRtl: Boolean, private val resourcesProvider: Theme.ResourcesProvider?) : FrameLayout(context) {

    val searchEditText = EditTextBoldCursor(context)

    init {
        background = GradientDrawable().apply {
            cornerRadius = dp(18f).toFloat()
            setColor(Theme.getColor(Theme.key_graySection, resourcesProvider))
        }
        searchEditText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
        searchEditText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText, resourcesProvider))
        searchEditText.textSize = 16f
        // Drops the field's own background so only the rounded box behind it shows.
        searchEditText.background = null
        searchEditText.setSingleLine(true)
        searchEditText.inputType = InputType.TYPE_CLASS_TEXT
        searchEditText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // With supportRtl, START follows the layout direction. Otherwise the text stays on the
        // left even in right-to-left layouts.
        searchEditText.gravity = Gravity.CENTER_VERTICAL or if (supportRtl) Gravity.START else Gravity.LEFT
        addView(searchEditText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40f, Gravity.TOP, 14f, 0f, 14f, 0f))
        // With this padding, a wrapping box is 8 + 40 + 8 = 56dp tall. The field is inset 14dp at
        // each side.
        setPadding(0, dp(8f), 0, dp(8f))
    }

    fun setHint(hint: CharSequence?) {
        searchEditText.hint = hint
    }
}
