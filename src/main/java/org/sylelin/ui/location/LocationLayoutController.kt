package org.sylelin.ui.location

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.RecyclerListView

/**
 * Builds the location screen's layout on [host]: the map's clip (whose overlay follows each
 * measure), the list under it with the live-location adapter, the place search list, the sheet's
 * shadow with its grab handle, and the map-type popup.
 */
class LocationLayoutController(@JvmField val host: LocationActivityHost) {

    fun createView(context: Context, root: FrameLayout) {
        val provider = host.resourceProvider ?: LocationNullResourcesProvider
        val clip = LocationLayoutControllerCreateViewMapViewClipClosure(context, this)
        host.mapViewClip = clip
        host.mapView?.let { clip.addView(it.view, LayoutHelper.createFrame(-1, -1f)) }
        val overlay = MapOverlayView(context, host)
        host.overlayView = overlay
        clip.addView(overlay, LayoutHelper.createFrame(-1, -1f))
        root.addView(clip, LayoutHelper.createFrame(-1, 300, Gravity.TOP))

        val padding = Rect()
        host.shadowDrawable = context.getDrawable(android.R.drawable.dialog_holo_light_frame)?.mutate()?.also { it.getPadding(padding) }
        val shadow = LocationLayoutControllerCreateViewShadowClosure(context, this, padding, host.locationType)
        host.shadow = shadow
        root.addView(shadow, LayoutHelper.createFrame(-1, 20, Gravity.TOP, 0f, 290f, 0f, 0f))

        val adapter = LocationLayoutControllerCreateViewAdapterClosure(context, host.locationType, host.dialogId, provider, this,
            host.fromStories, host.isSharingAllowed)
        host.adapter = adapter
        val list = RecyclerListView(context)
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
        searchList.visibility = View.GONE
        host.searchListView = searchList
        root.addView(searchList, LayoutHelper.createFrame(-1, -1f))
    }

    /** The map-type popup under [anchor]; dismissing it clears the host's reference. */
    fun showPopup(layout: ActionBarPopupWindow.ActionBarPopupWindowLayout, anchor: View): ActionBarPopupWindow {
        host.popupWindow?.dismiss()
        val popup = LocationLayoutControllerCreateViewPopupWindowClosure18x1(layout, this)
        host.popupWindow = popup
        popup.showAsDropDown(anchor)
        return popup
    }
}
