package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * An input field in a rounded outline with its label on the outline's top edge; the outline takes
 * the accent colour while the field has focus.
 */
class OutlineEditText @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {

    @JvmField val editText: EditText = EditText(context).apply {
        background = null
        setSingleLine(true)
        setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
        gravity = Gravity.CENTER_VERTICAL
    }
    private val outline = GradientDrawable().apply {
        setColor(Color.TRANSPARENT)
        cornerRadius = AndroidUtilities.dp(6f).toFloat()
    }
    private val label = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        setPadding(AndroidUtilities.dp(4f), 0, AndroidUtilities.dp(4f), 0)
    }

    init {
        addView(FrameLayout(context).apply { background = outline }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            topMargin = AndroidUtilities.dp(6f)
        })
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply { topMargin = AndroidUtilities.dp(6f) })
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START).apply {
            leftMargin = AndroidUtilities.dp(12f)
        })
        editText.setOnFocusChangeListener { _, _ -> updateColor() }
        updateColor()
    }

    /** Sets the label. */
    fun setText(text: CharSequence?) {
        label.text = text
    }

    /** Re-reads the theme colours, the outline by focus. */
    fun updateColor() {
        val focused = editText.hasFocus()
        val line = Theme.getColor(if (focused) Theme.key_windowBackgroundWhiteInputFieldActivated else Theme.key_windowBackgroundWhiteInputField, resourcesProvider)
        outline.setStroke(AndroidUtilities.dp(if (focused) 2f else 1f), line)
        label.setTextColor(if (focused) line else Theme.getColor(Theme.key_windowBackgroundWhiteHintText, resourcesProvider))
        label.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider))
        editText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
    }
}
