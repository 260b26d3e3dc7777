/*
 * Shows chat search results: a RecyclerListView bound to a DialogsSearchAdapter and filling the
 * frame. selectedDialogs holds picked result ids and is only cleared here. Both the list and the
 * adapter are exposed as fields for the owner to drive.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.DialogsSearchAdapter

/**
 * The chat list's search pages: the results list over [dialogsSearchAdapter]. Selecting results puts it
 * in action mode, which [hideActionMode] leaves.
 */
class SearchViewPager(context: Context, currentAccount: Int, resourcesProvider: Theme.ResourcesProvider?) : FrameLayout(context) {

    @JvmField val dialogsSearchAdapter = DialogsSearchAdapter(context, currentAccount, resourcesProvider)
    @JvmField val searchListView = RecyclerListView(context, resourcesProvider)

    /** The results picked while in action mode. */
    val selectedDialogs = ArrayList<Long>()

    init {
        searchListView.layoutManager = LinearLayoutManager(context)
        searchListView.adapter = dialogsSearchAdapter
        addView(searchListView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Re-reads the pages (after the chat panel beside them closed). */
    @Suppress("NotifyDataSetChanged")
    fun updateTabs() {
        // Rebinds every visible row, since no finer change is known.
        dialogsSearchAdapter.notifyDataSetChanged()
    }

    /** Leaves selection: the picked results are dropped. */
    fun hideActionMode() {
        // This only empties the list. Neither the adapter nor the list is told, so redrawing the
        // rows is left to the caller.
        selectedDialogs.clear()
    }
}
