/*
 * Applies a loaded page of messages to the chat screen through [ChatUpdateHost]. The page is first
 * matched to this screen's class guid, dialog and outstanding load index, then filtered to the
 * open thread, and its messages are added to the chat. After that the host's flags (end reached,
 * loading, first load) are updated, and the list, pinned bar and start-message jump are refreshed
 * in a fixed order. The file also holds [heliGhostWindow], a standalone integer range helper.
 */
package org.sylelin.ui.chat.update

import java.util.ArrayList
import org.sylelin.messenger.MessageObject

/**
 * The first update step: a page of the chat's messages loaded (messagesDidLoad). The page holds
 * older messages than those loaded, so they go below them, and the list, the pinned bar and the
 * jump to the message the chat was opened at follow.
 */
class ChatUpdatePipeline1(private val host: ChatUpdateHost) {

    /** args: dialog id, count, messages, ..., [9] the history's end reached, [10] class guid, [11] load index. */
    @Suppress("UNCHECKED_CAST")
    fun didReceivedNotification_messagesDidLoad(id: Int, account: Int, args: Array<Any?>) {
        // Notifications for another screen instance or another dialog are ignored.
        if (args[10] != host.getClassGuid() || args[0] != host.getDialog_id()) return
        // A page this screen asked for, once: a late answer to an earlier load is dropped.
        if (!host.getWaitingForLoad().remove(args[11] as Int)) return
        val chat = host.chatActivity()
        // A thread (a post's comments) shows its root and the messages in it; a topic's page holds only its own.
        val threadId = if (host.isTopic()) 0 else host.getThreadMessageId().toInt()
        for (obj in args[2] as ArrayList<MessageObject>) {
            val reply = obj.messageOwner.reply_to
            // With threadId 100, three kinds of message pass: the root with id 100, one whose top
            // id is 100, and a direct reply to 100 that has a zero top id.
            val inThread = obj.id == threadId || reply != null && (if (reply.reply_to_top_id != 0) reply.reply_to_top_id else reply.reply_to_msg_id) == threadId
            if (threadId == 0 || inThread) chat.addMessage(obj, true)
        }
        // The page's newest message, one the filters hide included, is read with the page (a thread's page holds others too).
        if (threadId == 0) host.setLast_message_id(maxOf(host.getLast_message_id(), args[5] as Int))
        // Slot 0 of the host's array records the end of history for this list.
        host.getEndReached()[0] = args[9] as Boolean
        host.setLoading(false)
        // The first page: the field takes the chat's draft; a group's send-as peers are asked for.
        if (host.getFirstLoading()) {
            host.applyDraftMaybe(false, false)
            host.loadSendAsPeers(true)
        }
        host.setFirstLoading(false)
        host.setFirst(false)
        // The list is notified after all messages are added and the flags are set, and the jump to
        // the start message runs last, on the refreshed list.
        host.checkWaitingForReplies()
        chat.notifyListChanged()
        host.updatePinnedMessageView(false)
        chat.checkStartMessage()
    }
}

/**
 * Integer window math for ghost virtualization.
 * Returns the retained range, or null when first > last and the window is
 * not open at both ends. An open start begins the range at 1; an open end
 * extends it to Int.MAX_VALUE.
 */
fun heliGhostWindow(first: Int, last: Int, openStart: Boolean, openEnd: Boolean): IntRange? {
    // When first > last, the result is null unless both ends are open, because then neither bound
    // is used. For example, (5, 3, false, true) gives null, while (5, 3, true, true) gives
    // 1..MAX_VALUE.
    if (first > last && (!openStart || !openEnd)) return null
    // An open start is clamped to 1, not 0, so a range with an open start never includes 0.
    val s = if (openStart) 1 else first
    // With first=4, last=9 and only openEnd set, the result is 4..Int.MAX_VALUE.
    val e = if (openEnd) Integer.MAX_VALUE else last
    // With only openStart set and first=4, last=9, the result is 1..9, so first is not used at
    // all.
    return s..e
}
