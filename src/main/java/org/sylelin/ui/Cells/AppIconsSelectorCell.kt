/*
 * Shows a horizontal row of two rounded text choices for the launcher icon, default and custom,
 * and rebuilds the row whenever the selection may change. The marked choice comes from
 * LauncherIconController: a non-null custom icon id marks the custom choice, anything else marks
 * the default one. Only the default choice takes taps; it resets the custom icon and then
 * rebuilds, so the outlines and colours follow the new state.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.LauncherIconController

/** The launcher icons to choose from (default and custom), the selected one marked. */
class AppIconsSelectorCell(context: Context, private val fragment: BaseFragment, private val currentAccount: Int) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        setPadding(0, AndroidUtilities.dp(12f), 0, AndroidUtilities.dp(12f))
        // Builds the first pair of choices; later rebuilds come from a tap on the default choice.
        update()
    }

    /** Rebuilds the choices from the current selection. */
    fun update() {
        // Every rebuild starts from an empty row; without this, each call would append two more
        // choices.
        removeAllViews()
        val custom = LauncherIconController.customIconId() != null
        addView(option(R.string.HeliAppIconDefault, !custom) {
            LauncherIconController.resetCustomIcon()
            update()
        }, LayoutHelper.createLinear(0, 72, 1f, Gravity.CENTER, 12, 0, 6, 0))
        addView(option(R.string.HeliAppIconCustomHeader, custom, null), LayoutHelper.createLinear(0, 72, 1f, Gravity.CENTER, 6, 0, 12, 0))
    }

    private fun option(textRes: Int, selected: Boolean, onClick: (() -> Unit)?) = TextView(context).apply {
        text = LocaleController.getString(textRes)
        gravity = Gravity.CENTER
        setTextColor(Theme.getColor(if (selected) Theme.key_windowBackgroundWhiteBlueText else Theme.key_windowBackgroundWhiteBlackText))
        background = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dp(12f).toFloat()
            // The selected choice gets a 2 dp blue outline, the other a 1 dp grey one.
            setStroke(AndroidUtilities.dp(if (selected) 2f else 1f),
                Theme.getColor(if (selected) Theme.key_windowBackgroundWhiteBlueText else Theme.key_windowBackgroundWhiteGrayText))
        }
        isSelected = selected
        // The custom choice is built with a null action, so it gets no click listener.
        if (onClick != null) setOnClickListener { onClick() }
    }
}
