/*
 * Builds a single-cell screen that shows the power saver battery level as a percentage, with a
 * back button that closes it.
 */
package org.sylelin.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import org.sylelin.messenger.LiteMode
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextCell

/** The power saving screen: the battery level below which animations are cut (the power-saver bulletin opens it). */
class LiteModeSettingsActivity : BaseFragment() {

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(R.string.PowerUsage))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            // Only the id -1 closes the screen, because this action bar adds no other items.
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // The root is gray and the cell is white, so the cell stands out against the background.
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray))
        val level = TextCell(context)
        // The level is read once, when the view is built. A level of 20 shows as "20%", and the
        // cell is not refreshed if the level changes while the screen is open.
        level.setTextAndValue(LocaleController.getString(R.string.LiteBatteryLevel), "${LiteMode.getPowerSaverLevel()}%", false)
        level.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        root.addView(level)
        // Setting fragmentView lets the base fragment find the view it has just built.
        fragmentView = root
        return root
    }
}
