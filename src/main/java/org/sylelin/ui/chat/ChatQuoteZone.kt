/*
 * Decides whether the screen offers to convert a full supergroup into a broadcast group. It reads
 * the chat and its full info from the host and, when every check passes, hands the host a dialog
 * to show. A per-instance flag keeps it to one offer.
 */
package org.sylelin.ui.chat

import org.sylelin.messenger.ChatObject

/**
 * The chat's suggestions around what the next message carries; here the offer to turn a full
 * group into a broadcast group ([showGigagroupConvertAlert]), whose sheet is
 * [ChatQuoteZoneShowGigagroupConvertAlertClosure1x1x1].
 */
class ChatQuoteZone(@JvmField val host: ChatQuoteZoneHost) {

    /** The offer shows once for this screen. */
    private var gigagroupAlertShown = false

    /**
     * Offers the conversion when the group's full info holds the server's CONVERT_GIGAGROUP
     * suggestion and the group is a supergroup that is not a broadcast group yet.
     */
    fun showGigagroupConvertAlert() {
        val info = host.chatInfo ?: return
        val chat = host.currentChat ?: return
        if (gigagroupAlertShown || !info.pending_suggestions.contains(SUGGESTION_CONVERT_GIGAGROUP)) return
        if (!ChatObject.isMegagroup(chat) || chat.gigagroup) return
        val activity = host.parentActivity ?: return
        val chatActivity = host.chatActivity ?: return
        // Raised only once every check has passed, so a call that returned early for missing info
        // or views can still make the offer later.
        gigagroupAlertShown = true
        host.showDialog(ChatQuoteZoneShowGigagroupConvertAlertClosure1x1x1(activity, this, chatActivity))
    }

    companion object {
        const val SUGGESTION_CONVERT_GIGAGROUP = "CONVERT_GIGAGROUP"
    }
}
