/*
 * Keeps the host's message list, its id lookup, the pinned ids and the id bounds consistent when a
 * message is added or its pin changes. addMessage calls notePinned for a pinned message, so both
 * entry points share the pinned bookkeeping.
 */
package org.sylelin.ui.chat

import org.sylelin.messenger.MessageObject

/**
 * The chat's loaded messages as they change, through [ChatMessageMutationsHost]: a message joins
 * the list (by date, or at its older end) with its id bounds, and a pin or unpin keeps the pinned ids
 * newest first.
 */
class ChatMessageMutationsZone(private val host: ChatMessageMutationsHost) {

    /** Adds [obj] (at the older end when [toEnd], else by its date, newest first); false when it is in the list already. */
    fun addMessage(obj: MessageObject, toEnd: Boolean): Boolean {
        val dict = host.getMessagesDict()[0]
        // The lookup is checked first, so a duplicate id changes nothing and returns false.
        if (dict.get(obj.id) != null) return false
        dict.put(obj.id, obj)
        val messages = host.getMessages()
        if (toEnd) {
            messages.add(obj)
        } else {
            var index = 0
            // Example: with dates 50, 40, 30 and a new date of 40, the loop stops at index 1, so
            // the new message goes before the existing 40.
            while (index < messages.size && messages[index].messageOwner.date > obj.messageOwner.date) index++
            messages.add(index, obj)
        }
        if (obj.messageOwner.pinned) notePinned(obj, true)
        // Only positive ids move the bounds. A bound still at its Int extreme is replaced by the
        // id; otherwise it widens. For example, max 120, min 100 and id 130 give max 130 and min
        // 100.
        if (obj.id > 0) {
            val max = host.getMaxMessageId()
            val min = host.getMinMessageId()
            max[0] = if (max[0] == Int.MAX_VALUE) obj.id else maxOf(max[0], obj.id)
            min[0] = if (min[0] == Int.MIN_VALUE) obj.id else minOf(min[0], obj.id)
        }
        return true
    }

    /** [message] is pinned (or no longer): the pinned ids stay newest first. */
    fun notePinned(message: MessageObject, pinned: Boolean) {
        val ids = host.getPinnedMessageIds()
        val objects = host.getPinnedMessageObjects()
        // Removing first means pinning twice leaves one entry, and an unpin only removes.
        ids.remove(message.id)
        objects.remove(message.id)
        if (pinned) {
            objects[message.id] = message
            ids.add(message.id)
            // sortDescending keeps the highest id at index 0.
            ids.sortDescending()
        }
    }
}
