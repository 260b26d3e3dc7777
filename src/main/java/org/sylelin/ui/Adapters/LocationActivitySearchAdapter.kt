/*
 * Turns a typed place name into a list of venues through the Android Geocoder. searchPlaces clears
 * the results, bumps generation and runs the lookup on searchQueue. The found places are then
 * posted back to the UI thread and applied only if no newer search began meanwhile. places,
 * searching and generation are written by searchPlaces and by that posted block, never by the
 * background lookup itself.
 */
package org.sylelin.ui.Adapters

import android.content.Context
import android.location.Geocoder
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.RecyclerListView

/**
 * The location screen's place search: [searchPlaces] looks the query up with the system geocoder off
 * the main thread and lists the places found as venues; [notifyDataSetChanged] is where a subclass
 * hears that the results (or the searching state) changed. [recyclerAdapter] shows them in a list.
 */
open class LocationActivitySearchAdapter(
    private val mContext: Context,
    private val resourcesProvider: Theme.ResourcesProvider?,
    private val stories: Boolean,
    @JvmField val fromStories: Boolean,
) {
    @JvmField val places = ArrayList<TLRPC.TL_messageMediaVenue>()
    @JvmField var lastSearchString: String? = null
    private var searching = false
    private var generation = 0

    fun isSearching(): Boolean = searching

    fun searchPlaces(query: String?) {
        val q = query?.trim().orEmpty()
        lastSearchString = q
        // Every call, empty ones included, takes a new generation, so any older lookup still
        // running is discarded when it returns.
        val gen = ++generation
        places.clear()
        // A blank or null query ends at once with no places and searching false.
        if (q.isEmpty()) {
            searching = false
            notifyDataSetChanged()
            return
        }
        searching = true
        notifyDataSetChanged()
        Utilities.searchQueue.postRunnable {
            // Any exception from the geocoder becomes an empty list, so the search still finishes
            // and shows no places.
            val found = try {
                @Suppress("DEPRECATION")
                Geocoder(mContext).getFromLocationName(q, 20).orEmpty()
            } catch (e: Exception) {
                emptyList()
            }
            AndroidUtilities.runOnUIThread {
                // For example, a search for par and then one for paris: the first lookup returns
                // with gen 1 while generation is 2, so its places are dropped.
                if (gen != generation) return@runOnUIThread
                searching = false
                found.mapTo(places) { a ->
                    TLRPC.TL_messageMediaVenue().apply {
                        // The title falls back from the feature name to the first address line and
                        // then to the query; the address is empty when there is no line.
                        title = a.featureName ?: a.getAddressLine(0) ?: q
                        address = a.getAddressLine(0) ?: ""
                        geo = TLRPC.TL_geoPoint().also { it.lat = a.latitude; it._long = a.longitude }
                    }
                }
                notifyDataSetChanged()
            }
        }
    }

    open fun notifyDataSetChanged() {
        recyclerAdapter.notifyDataSetChanged()
    }

    @JvmField val recyclerAdapter = object : RecyclerListView.SelectionAdapter<RecyclerView.ViewHolder>() {
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = true
        override fun getItemCount(): Int = places.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(mContext).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f), AndroidUtilities.dp(12f))
                setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val venue = places[position]
            (holder.itemView as TextView).text = if (venue.address.isNullOrEmpty()) venue.title else "${venue.title}\n${venue.address}"
        }
    }
}
