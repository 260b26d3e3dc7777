/*
 * Refreshes changed messages and pin states for the current dialog through [ChatUpdateHost]. Pins
 * are applied message by message, and the pinned bar is updated once afterwards.
 */
package org.sylelin.ui.chat.update

import java.util.ArrayList
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.NotificationCenter

/** Messages that changed (replaceMessagesObjects: edited, read, re-sent) and pins (didLoadPinnedMessages). */
class ChatUpdatePipeline4(private val host: ChatUpdateHost) {

    /** args: dialog id, the changed messages; each takes its row. */
    @Suppress("UNCHECKED_CAST")
    fun didReceivedNotification_replaceMessagesObjects(id: Int, account: Int, args: Array<Any?>) {
        if (id != NotificationCenter.replaceMessagesObjects) return
        if (args[0] != host.getDialog_id()) return
        // The whole list is passed on in one call; other dialogs are ignored.
        host.replaceMessageObjects(args[1] as ArrayList<MessageObject>, 0, false)
    }

    /** args: dialog id, the message ids, pinned (true) or unpinned; the pinned bar shows the newest pinned one. */
    @Suppress("UNCHECKED_CAST")
    fun didReceivedNotification_didLoadPinnedMessages(id: Int, account: Int, args: Array<Any?>) {
        if (id != NotificationCenter.didLoadPinnedMessages) return
        if (args[0] != host.getDialog_id()) return
        val chat = host.chatActivity()
        val dict = host.getMessagesDict()[0]
        // Each id is looked up first among the loaded messages, then among the pinned objects the
        // chat holds; an id found in neither is skipped.
        for (mid in args[1] as ArrayList<Int>) (dict.get(mid) ?: chat.pinnedMessageObjects[mid])?.let { chat.notePinned(it, args[2] as Boolean) }
        // Runs once after the loop, not once per id.
        host.updatePinnedMessageView(false)
    }
}
