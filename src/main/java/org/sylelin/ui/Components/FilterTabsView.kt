/*
 * A scrolling strip of text tabs, one per filter stable id, kept in a list parallel to the strip's
 * children. A tap looks up the tab's current index, marks it selected, recolours the tabs and
 * reports its stable id to onTabSelected. isEditing is only a flag set by the host.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * The chat list's folder tabs: one tab per dialog filter (by its stable id), the first one "all chats".
 * In editing mode the tabs can be reordered; the host leaves it on back.
 */
class FilterTabsView(context: Context, private val resourcesProvider: Theme.ResourcesProvider? = null) : FrameLayout(context) {

    private val strip = LinearLayout(context)
    /**
     * Index i here matches child i of the strip, because both grow together in addTab.
     */
    private val stableIds = ArrayList<Int>()
    /**
     * The index of the selected tab, not its stable id; 0 before any tab is picked.
     */
    private var selected = 0

    /** True while the user reorders the tabs. */
    var isEditing = false
        private set

    /** True while the selection indicator moves between two tabs. */
    var isAnimatingIndicator = false
        private set

    /** Tells the host which tab was picked. */
    var onTabSelected: ((stableId: Int) -> Unit)? = null

    init {
        val scroll = HorizontalScrollView(context)
        scroll.isHorizontalScrollBarEnabled = false
        scroll.addView(strip)
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44f)))
    }

    /** Adds a tab for the filter of [stableId]. */
    fun addTab(stableId: Int, title: CharSequence) {
        val tab = TextView(context)
        tab.text = title
        tab.gravity = Gravity.CENTER
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        tab.setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
        // The index is looked up at click time. For a duplicated stable id, indexOf returns the
        // first tab, so a tap on a later copy selects the first.
        tab.setOnClickListener { selectTab(stableIds.indexOf(stableId)) }
        strip.addView(tab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        stableIds.add(stableId)
        // Recolours all tabs, so the new one gets the unselected colour unless its index is the
        // selected one.
        updateColors()
    }

    fun setIsEditing(editing: Boolean) {
        isEditing = editing
    }

    /**
     * Also true before any tab exists, because selected starts at 0.
     */
    val isFirstTabSelected: Boolean get() = selected == 0

    fun selectFirstTab() = selectTab(0)

    /** Selects the tab of the filter with [stableId], if there is one. */
    fun selectTabWithStableId(stableId: Int) {
        val index = stableIds.indexOf(stableId)
        if (index >= 0) selectTab(index)
    }

    private fun selectTab(index: Int) {
        // Out-of-range indices are ignored, so selectFirstTab with no tabs does nothing.
        if (index < 0 || index >= stableIds.size) return
        selected = index
        updateColors()
        // The callback fires even when the tab was already selected.
        onTabSelected?.invoke(stableIds[index])
    }

    private fun updateColors() {
        // The selected tab uses the theme's blue text colour; all others use gray.
        for (i in 0 until strip.childCount) {
            (strip.getChildAt(i) as TextView).setTextColor(Theme.getColor(
                if (i == selected) Theme.key_windowBackgroundWhiteBlueText4 else Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider))
        }
    }
}
