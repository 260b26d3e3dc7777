/*
 * Adapter subclass that sends direction clicks to the host. When the screen shows a live-location
 * message, it first counts the markers that do not belong to the current user, then hands the list
 * to the base adapter. That count decides whether otherItem is shown and, on the first call only,
 * may preselect a marker.
 */
package org.sylelin.ui.location

import android.content.Context
import android.view.View

import java.util.ArrayList

import org.sylelin.messenger.UserObject
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.LocationActivityAdapter
import org.sylelin.ui.LocationActivity

class LocationLayoutControllerCreateViewAdapterClosure internal constructor(
    context: Context,
    locationType: Int,
    dialogId: Long,
    provider: Theme.ResourcesProvider,
    private val controller: LocationLayoutController,
    fromStories: Boolean,
    sharingAllowed: Boolean,
) : LocationActivityAdapter(context, locationType, dialogId, false, provider, false, fromStories, sharingAllowed) {
    /**
     * Cleared after the first live-location update, so selectedMarkerId is seeded at most once per
     * adapter.
     */
    private var firstSet = true

    override fun onDirectionClick() {
        controller.host.openDirections(null)
    }

    override fun setLiveLocations(markers: ArrayList<LocationActivity.LiveLocation>) {
        val messageObject = controller.host.messageObject
        if (messageObject != null && messageObject.isLiveLocation()) {
            var locationsCount = 0
            for (a in markers.indices) {
                val l = markers[a] ?: continue
                if (!UserObject.isUserSelf(l.user)) {
                    locationsCount++
                }
            }
            // Example: markers for self and one other user give a count of 1, so the first call
            // selects markers[0].id and shows otherItem. Two other users give a count of 2 and
            // hide it.
            if (firstSet && locationsCount == 1) {
                controller.host.selectedMarkerId = markers[0].id
            }
            firstSet = false
            controller.host.otherItem?.visibility = if (locationsCount == 1) View.VISIBLE else View.GONE
        }
        super.setLiveLocations(markers)
    }
}
