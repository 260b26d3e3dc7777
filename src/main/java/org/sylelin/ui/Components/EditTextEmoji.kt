/*
 * A vertical layout with the text field and emoji button on top and a hidden horizontal strip of
 * emoji below. The button toggles the strip. Opening it first hides the soft keyboard. A tapped
 * emoji replaces the field's current selection.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * A text field with an emoji button: the button opens a panel of emoji under the field (in place of
 * the keyboard), and a tap on one types it at the cursor.
 */
open class EditTextEmoji @JvmOverloads constructor(
    context: Context,
    resourcesProvider: Theme.ResourcesProvider? = null,
) : LinearLayout(context) {
    /**
     * The inner field. It has no background of its own and uses the theme's text colour.
     */
    private val editText = EditTextBoldCursor(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
        background = null
    }
    private val emojiButton = ImageView(context).apply {
        // The button shows a rounded rectangle in the theme's gray text colour, padded 12dp on
        // every side.
        setImageDrawable(Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider)))
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        setPadding(AndroidUtilities.dp(12f), AndroidUtilities.dp(12f), AndroidUtilities.dp(12f), AndroidUtilities.dp(12f))
        contentDescription = "Emoji"
    }
    /**
     * Starts hidden; isPopupShowing reads its visibility. Each cell's click inserts that cell's
     * emoji.
     */
    private val popup = HorizontalScrollView(context).apply {
        visibility = GONE
        addView(LinearLayout(context).apply {
            for (e in EMOJI) addView(TextView(context).apply {
                text = e
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f)
                setPadding(AndroidUtilities.dp(8f), AndroidUtilities.dp(8f), AndroidUtilities.dp(8f), AndroidUtilities.dp(8f))
                setOnClickListener { insert(e) }
            })
        })
    }

    init {
        orientation = VERTICAL
        val row = FrameLayout(context)
        row.addView(editText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL).apply {
            // The 48dp left margin keeps the text clear of the 48dp emoji button at the row's
            // start, since both sit in the same FrameLayout.
            leftMargin = AndroidUtilities.dp(48f)
        })
        row.addView(emojiButton, FrameLayout.LayoutParams(AndroidUtilities.dp(48f), AndroidUtilities.dp(48f), Gravity.START or Gravity.CENTER_VERTICAL))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(popup, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The button toggles the strip; closing it this way counts as not the back key.
        emojiButton.setOnClickListener { if (isPopupShowing) hidePopup(false) else showPopup() }
    }

    fun getEditText(): EditTextBoldCursor = editText

    /** The field's text. */
    var fieldText: CharSequence?
        get() = editText.text
        set(value) = editText.setText(value)

    /**
     * The strip is showing only when it is VISIBLE; GONE means hidden.
     */
    val isPopupShowing: Boolean get() = popup.visibility == VISIBLE

    private fun showPopup() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(editText.windowToken, 0)
        popup.visibility = VISIBLE
    }

    /** Closes the emoji panel; [byBackButton] tells it was the back key. */
    fun hidePopup(byBackButton: Boolean) {
        popup.visibility = GONE
    }

    private fun insert(emoji: String) {
        // With no selection the selection indices are negative, so start becomes 0. The end is
        // never before the start.
        val start = editText.selectionStart.coerceAtLeast(0)
        val end = editText.selectionEnd.coerceAtLeast(start)
        // Replaces the selected text, or inserts at the cursor when start equals end. For example,
        // "ab" with "b" selected becomes "a" followed by the emoji.
        editText.text?.replace(start, end, emoji)
    }

    fun onPause() {
        // Leaving the screen always closes the strip.
        hidePopup(false)
    }

    fun onResume() {
        // Runs only when the field already has focus, asking for it again after resume.
        if (editText.isFocused) editText.requestFocus()
    }

    private companion object {
        val EMOJI = arrayOf("\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE21",
            "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764\uFE0F", "\uD83D\uDD25", "\uD83C\uDF89", "\u2705")
    }
}
