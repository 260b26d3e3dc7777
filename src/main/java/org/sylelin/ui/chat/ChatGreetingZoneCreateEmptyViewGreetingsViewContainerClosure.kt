/*
 * Greetings view that, after each layout pass, reports which part of it is visible. The offset is
 * its own y plus the y of the zone's empty-view content, paired with the host's service height for
 * this view.
 */
package org.sylelin.ui.chat

import android.content.Context

import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Components.ChatGreetingsView

class ChatGreetingZoneCreateEmptyViewGreetingsViewContainerClosure internal constructor(context: Context, private val zone: ChatGreetingZone, user: TLRPC.User?, type: Int, adminSticker: TLRPC.Document?, themeDelegate: ThemeDelegate) : ChatGreetingsView(context, user, type, adminSticker, themeDelegate) {
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (zone.emptyViewContent == null) return
        setVisiblePart(y + zone.emptyViewContent!!.y, zone.host.getServiceHeight(this))
    }
}
