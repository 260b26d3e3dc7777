/*
 * Lists a fixed directions row at position 0, followed by one text row per live location.
 * setLiveLocations replaces the whole list and redraws. Binding shifts every later position by
 * one, so position 3 shows liveLocations[2]. All rows are plain selectable TextViews, and only the
 * first gets a click listener, which calls onDirectionClick for a subclass to override.
 */
package org.sylelin.ui.Adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserObject
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.LocationActivity

/**
 * The location screen's list under the map: the "directions" row for a shown point, then one row
 * per live location shared in the chat ([setLiveLocations]).
 */
open class LocationActivityAdapter(
    private val mContext: Context,
    @JvmField val locationType: Int,
    @JvmField val dialogId: Long,
    private val emptyView: Boolean,
    private val resourcesProvider: Theme.ResourcesProvider?,
    private val stories: Boolean,
    @JvmField val fromStories: Boolean,
    @JvmField val sharingAllowed: Boolean,
) : RecyclerListView.SelectionAdapter<RecyclerView.ViewHolder>() {
    @JvmField val liveLocations = ArrayList<LocationActivity.LiveLocation>()

    /** A tap on the directions row. */
    open fun onDirectionClick() {}

    open fun setLiveLocations(markers: ArrayList<LocationActivity.LiveLocation>) {
        liveLocations.clear()
        liveLocations.addAll(markers)
        notifyDataSetChanged()
    }

    override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = true
    /**
     * There is always at least one row, the directions row, even with no live locations.
     */
    override fun getItemCount(): Int = 1 + liveLocations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(mContext).apply {
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(14f), AndroidUtilities.dp(16f), AndroidUtilities.dp(14f))
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as TextView
        if (position == 0) {
            view.text = LocaleController.getString(R.string.GetDirections)
            view.setOnClickListener { onDirectionClick() }
        } else {
            val live = liveLocations[position - 1]
            // A user's name wins over the chat title; with neither, the row is blank.
            view.text = live.user?.let { UserObject.getUserName(it) } ?: live.chat?.title ?: ""
            // Clearing the listener matters because holders are recycled: a TextView once bound to
            // row 0 would otherwise keep calling onDirectionClick.
            view.setOnClickListener(null)
        }
    }
}
