/*
 * Gives a settings screen's action bar dark text and items once, and recolours any search fields
 * in its menu to match. It then sets the bar's background from the list's scroll state. A scroll
 * listener re-runs that check on every scroll, so the bar is grey at the top and white once rows
 * have moved under it.
 */
package org.sylelin.ui.Components

import androidx.recyclerview.widget.RecyclerView
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.Theme

/**
 * Colours the action bar of a settings screen like the grey page below it, and turns it white once the list
 * is scrolled away from its top, so the bar stands apart from the rows passing under it.
 */
object SettingsActionBarTint {

    fun attach(actionBar: ActionBar?, list: RecyclerView, resourceProvider: Theme.ResourcesProvider?) {
        // With no bar, nothing is coloured and no listener is added.
        val bar = actionBar ?: return
        bar.setTitleColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourceProvider))
        bar.setItemsColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourceProvider), false)
        // A search field in the bar reads on it too, as a search field on a white page does.
        bar.menu?.let { menu -> (0 until menu.childCount).mapNotNull { (menu.getChildAt(it) as? ActionBarMenuItem)?.getSearchField() } }?.forEach {
            it.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourceProvider))
            it.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText, resourceProvider))
        }
        fun tint() {
            // True whenever the list can still scroll up, that is, whenever it is not at its very
            // top.
            val scrolled = list.canScrollVertically(-1)
            bar.setBackgroundColor(Theme.getColor(
                if (scrolled) Theme.key_windowBackgroundWhite else Theme.key_windowBackgroundGray, resourceProvider))
        }
        // Sets the colour for the starting position before any scroll happens.
        tint()
        // Each attach adds another listener, so attaching to the same list twice recolours it
        // twice per scroll.
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = tint()
        })
    }
}
