/*
 * Search adapter that runs four steps on every data change. It matches the search item's progress
 * indicator to isSearching and rewrites the empty-state subtitle with the last search string. It
 * then refreshes the list through the base class, and only after that asks the host to update the
 * empty view.
 */
package org.sylelin.ui.location

import android.content.Context
import android.widget.TextView

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.LocationActivitySearchAdapter

class LocationLayoutControllerCreateViewSearchAdapterClosure internal constructor(
    context: Context,
    provider: Theme.ResourcesProvider,
    private val controller: LocationLayoutController,
    fromStories: Boolean,
) : LocationActivitySearchAdapter(context, provider, false, fromStories) {
    override fun notifyDataSetChanged() {
        controller.host.searchItem?.setShowSearchProgress(isSearching())

        controller.host.emptySubtitleTextView?.text = AndroidUtilities.replaceTags(
            LocaleController.formatString("NoPlacesFoundInfo", R.string.NoPlacesFoundInfo, lastSearchString)
        )
        super.notifyDataSetChanged()
        controller.host.updateEmptyView()
    }
}
