/*
 * Action cell that, after each layout, sets its visible part from its own y plus the zone's
 * empty-view content y, along with the host's service height. It does nothing while that content
 * is null.
 */
package org.sylelin.ui.chat

import android.content.Context

import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatActionCell

class ChatGreetingZoneShowGreetInfoClosure internal constructor(context: Context, private val zone: ChatGreetingZone, resourcesProvider: Theme.ResourcesProvider?) : ChatActionCell(context, false, resourcesProvider) {
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (zone.emptyViewContent == null) return
        setVisiblePart(y + zone.emptyViewContent!!.y, zone.host.getServiceHeight(this))
    }
}
