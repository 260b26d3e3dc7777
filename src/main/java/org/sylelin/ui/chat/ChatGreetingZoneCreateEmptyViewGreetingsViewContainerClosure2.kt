/*
 * Greetings view that recomputes its visible part after every layout and skips this while the
 * zone's empty-view content is null. For example, an own y of 40 plus a content y of 120 gives an
 * offset of 160.
 */
package org.sylelin.ui.chat

import android.content.Context

import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Components.ChatGreetingsView

class ChatGreetingZoneCreateEmptyViewGreetingsViewContainerClosure2 internal constructor(context: Context, private val zone: ChatGreetingZone, user: TLRPC.User?, type: Int, adminSticker: TLRPC.Document?, themeDelegate: ThemeDelegate) : ChatGreetingsView(context, user, type, adminSticker, themeDelegate) {
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (zone.emptyViewContent == null) return
        setVisiblePart(y + zone.emptyViewContent!!.y, zone.host.getServiceHeight(this))
    }
}
