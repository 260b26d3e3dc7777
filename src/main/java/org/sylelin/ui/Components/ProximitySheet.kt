/*
 * Builds a sheet that lists fixed alert distances: a heading, then one row per value in RADII,
 * with the row equal to the current radius coloured blue. A tap passes that row's metres to
 * onRadiusSet and then dismisses the sheet, so the callback runs while the sheet is still showing.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme

/**
 * The proximity alert sheet of the location screen: the distances it can alert at; picking one hands
 * it to [onRadiusSet] (the screen draws the circle and arms the alert) and closes the sheet.
 */
class ProximitySheet(
    context: Context,
    @JvmField val radius: Int,
    private val onRadiusSet: (Int) -> Unit,
    resourcesProvider: Theme.ResourcesProvider?,
) : BottomSheet(context, false, resourcesProvider) {
    init {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        list.addView(TextView(context).apply {
            text = LocaleController.getString(R.string.LocationNotifiation)
            setTextColor(Theme.getColor(Theme.key_dialogTextBlack, resourcesProvider))
            setPadding(AndroidUtilities.dp(21f), AndroidUtilities.dp(16f), AndroidUtilities.dp(21f), AndroidUtilities.dp(8f))
        })
        // Rows follow RADII's order. A radius that is not in RADII leaves every row in the plain
        // colour.
        for (meters in RADII) {
            list.addView(TextView(context).apply {
                text = LocaleController.formatString(R.string.LocationNotifiationDistance, meters)
                gravity = Gravity.CENTER_VERTICAL
                setTextColor(Theme.getColor(if (meters == radius) Theme.key_windowBackgroundWhiteBlueText else Theme.key_dialogTextBlack, resourcesProvider))
                setPadding(AndroidUtilities.dp(21f), AndroidUtilities.dp(12f), AndroidUtilities.dp(21f), AndroidUtilities.dp(12f))
                setOnClickListener {
                    // Called before dismiss. The sheet makes no other change, so the caller alone
                    // decides what the chosen value does.
                    onRadiusSet(meters)
                    dismiss()
                }
            })
        }
        setCustomView(list)
    }

    companion object {
        /**
         * These are the only distances offered; changing this array changes both the rows and
         * which radius can show as selected.
         */
        @JvmField val RADII = intArrayOf(100, 500, 1000, 5000)
    }
}
