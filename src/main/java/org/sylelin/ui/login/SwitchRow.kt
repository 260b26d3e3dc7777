/*
 * Lays out a weighted text column, a title plus a note that hides when empty, beside a fixed-size
 * switch. Tapping anywhere on the row flips the switch with animation and reports the new state to
 * the listener from setOnCheckedChange; setting the state from code neither animates nor calls the
 * listener. Disabling the row also disables the switch and dims everything to half opacity.
 */
package org.sylelin.ui.login

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.Switch

/** A settings row of the sign-in screens: title, optional note under it, and a switch on the right. */
class SwitchRow(context: Context, private val resourcesProvider: Theme.ResourcesProvider?) : LinearLayout(context) {
    private val title = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f) }
    private val note = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        visibility = View.GONE
    }
    private val switch = Switch(context, resourcesProvider)
    private var onCheckedChange: ((Boolean) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = AndroidUtilities.dp(56f)
        setPadding(0, AndroidUtilities.dp(8f), 0, AndroidUtilities.dp(8f))
        val column = LinearLayout(context).apply { orientation = VERTICAL }
        column.addView(title)
        column.addView(note)
        // Weight 1 with zero width lets the text column take all the width left after the 37x20dp
        // switch and its 12dp margin.
        addView(column, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(switch, LayoutParams(AndroidUtilities.dp(37f), AndroidUtilities.dp(20f)).apply { leftMargin = AndroidUtilities.dp(12f) })
        setOnClickListener {
            // The guard keeps a disabled row from flipping even if a click reaches it.
            if (!isEnabled) return@setOnClickListener
            switch.setChecked(!switch.isChecked(), true)
            // The listener receives the state read back after the flip, so it sees what the switch
            // now shows.
            onCheckedChange?.invoke(switch.isChecked())
        }
        // Colors come from the given resources provider and are set once, here, unless
        // updateColors is called again.
        updateColors()
    }

    fun setTitle(text: CharSequence?) { title.text = text }

    fun setNote(text: CharSequence?) {
        note.text = text
        note.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setChecked(checked: Boolean) = switch.setChecked(checked, false)

    fun setOnCheckedChange(listener: (Boolean) -> Unit) { onCheckedChange = listener }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        switch.isEnabled = enabled
        alpha = if (enabled) 1f else 0.5f
    }

    fun updateColors() {
        title.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
        note.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider))
        switch.setColors(Theme.key_switchTrack, Theme.key_switchTrackChecked, Theme.key_windowBackgroundWhite, Theme.key_windowBackgroundWhite)
    }
}
