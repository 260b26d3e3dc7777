/*
 * Creates the location screen's views and stores each one on [host]. The map clip, the shadow and
 * the main list sit at fixed dp offsets: the map is 300 high, the shadow starts at 290, and the
 * list starts at 310 and leaves 96 free at the bottom. The search list and the empty notice fill
 * the root on top of these and start hidden. The file also holds the fallback resources provider
 * used when the host has none.
 */
package org.sylelin.ui.location

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.RecyclerListView

/**
 * Builds the location screen's layout on [host]: the map's clip (whose overlay follows each
 * measure), the list under it with the live-location adapter, the place search list, the sheet's
 * shadow with its grab handle, and the map-type popup.
 */
class LocationLayoutController(@JvmField val host: LocationActivityHost) {

    /**
     * The order of the addView calls sets the stacking order: map clip, shadow, list, search list,
     * and the empty notice on top.
     */
    fun createView(context: Context, root: FrameLayout) {
        // Without a host provider, colours come from the global theme through the fallback below.
        val provider = host.resourceProvider ?: LocationNullResourcesProvider
        val clip = LocationLayoutControllerCreateViewMapViewClipClosure(context, this)
        host.mapViewClip = clip
        // With no map view, the clip holds only the overlay.
        host.mapView?.let { clip.addView(it.view, LayoutHelper.createFrame(-1, -1f)) }
        val overlay = MapOverlayView(context, host)
        host.overlayView = overlay
        // Added after the map, so the overlay draws above it.
        clip.addView(overlay, LayoutHelper.createFrame(-1, -1f))
        root.addView(clip, LayoutHelper.createFrame(-1, 300, Gravity.TOP))

        val padding = Rect()
        // mutate gives this screen its own drawable state; the frame's padding is read into
        // [padding] for the shadow view.
        host.shadowDrawable = context.getDrawable(android.R.drawable.dialog_holo_light_frame)?.mutate()?.also { it.getPadding(padding) }
        val shadow = LocationLayoutControllerCreateViewShadowClosure(context, this, padding, host.locationType)
        host.shadow = shadow
        // The 20 dp shadow starts at 290 dp, so it covers the map's last 10 dp and ends where the
        // list begins, at 310.
        root.addView(shadow, LayoutHelper.createFrame(-1, 20, Gravity.TOP, 0f, 290f, 0f, 0f))

        val adapter = LocationLayoutControllerCreateViewAdapterClosure(context, host.locationType, host.dialogId, provider, this,
            host.fromStories, host.isSharingAllowed)
        host.adapter = adapter
        val list = RecyclerListView(context)
        // The same layout manager object is stored on the host and given to the list.
        host.layoutManager = LinearLayoutManager(context)
        list.layoutManager = host.layoutManager
        list.adapter = adapter
        host.listView = list
        root.addView(list, LayoutHelper.createFrame(-1, -1, Gravity.TOP, 0f, 310f, 0f, 96f))

        val search = LocationLayoutControllerCreateViewSearchAdapterClosure(context, provider, this, host.fromStories)
        host.searchAdapter = search
        val searchList = RecyclerListView(context)
        searchList.layoutManager = LinearLayoutManager(context)
        searchList.adapter = search.recyclerAdapter
        // Hidden until a search shows it; it is added after the main list, so it covers that list
        // when visible.
        searchList.visibility = View.GONE
        // Its own ground, so the list under it does not show through beneath the found places.
        searchList.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite, provider))
        host.searchListView = searchList
        root.addView(searchList, LayoutHelper.createFrame(-1, -1f))
        // A tapped place is sent as a venue.
        searchList.setOnItemClickListener(RecyclerListView.OnItemClickListener { _, position ->
            val venue = search.places.getOrNull(position) ?: return@OnItemClickListener
            // The venue goes to the delegate and then the screen closes; with no delegate, the
            // screen still closes.
            host.delegate?.didSelectLocation(venue, 0, true, 0)
            host.finishFragment()
        })

        // The notice when the search finds no place: its title and the query's line.
        val empty = LinearLayout(context)
        empty.orientation = LinearLayout.VERTICAL
        empty.gravity = Gravity.CENTER
        empty.visibility = View.GONE
        empty.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite, provider))
        // Builds two lines. Index 0 is the fixed title; index 1 is left without text and handed to
        // the host for the query line.
        for (i in 0..1) empty.addView(TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (i == 0) 17f else 15f)
            setTextColor(Theme.getColor(if (i == 0) Theme.key_windowBackgroundWhiteBlackText else Theme.key_windowBackgroundWhiteGrayText, provider))
            if (i == 0) text = LocaleController.getString(R.string.NoResult) else host.emptySubtitleTextView = this
        }, LayoutHelper.createLinear(-2, -2, Gravity.CENTER, 24, 4, 24, 4))
        host.emptyView = empty
        root.addView(empty, LayoutHelper.createFrame(-1, -1f))
    }

    /** The map-type popup under [anchor]; dismissing it clears the host's reference. */
    fun showPopup(layout: ActionBarPopupWindow.ActionBarPopupWindowLayout, anchor: View): ActionBarPopupWindow {
        // Only one popup is open at a time: any previous one is dismissed before the new one
        // replaces it.
        host.popupWindow?.dismiss()
        val popup = LocationLayoutControllerCreateViewPopupWindowClosure18x1(layout, this)
        host.popupWindow = popup
        popup.showAsDropDown(anchor)
        return popup
    }
}

/**
 * Fallback provider that resolves every colour key from the current global theme, with no
 * per-screen overrides.
 */
val LocationNullResourcesProvider: Theme.ResourcesProvider =
    Theme.ResourcesProvider { key -> Theme.getColor(key, null) }
