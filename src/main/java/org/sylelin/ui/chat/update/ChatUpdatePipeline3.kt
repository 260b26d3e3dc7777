/*
 * Moves a sent message from its local id to its server id in the host's first message dictionary
 * and its pending lists, and widens the loaded id range. A send error only redraws the list,
 * leaving the message where it is.
 */
package org.sylelin.ui.chat.update

import org.sylelin.messenger.NotificationCenter

/** A message sent from here reached the server (messageReceivedByServer) or could not be sent (messageSendError). */
class ChatUpdatePipeline3(private val host: ChatUpdateHost) {

    /** args: the local id, the server's id, the message, the dialog id, ..., [6] scheduled. The row keeps its object under the new id. */
    fun didReceivedNotification_messageReceivedByServer(id: Int, account: Int, args: Array<Any?>) {
        if (id != NotificationCenter.messageReceivedByServer) return
        // Messages of other dialogs and scheduled messages are not handled here.
        if (args[3] != host.getDialog_id() || args[6] == true) return
        val oldId = args[0] as Int
        val newId = args[1] as Int
        val dict = host.getMessagesDict()[0]
        // An unknown local id ends here with nothing changed.
        val obj = dict.get(oldId) ?: return
        dict.remove(oldId)
        // The server's echo may have come first: keep one row for the message.
        dict.get(newId)?.let { host.getMessages().remove(it) }
        dict.put(newId, obj)
        host.getPendingSendMessagesDict().remove(oldId)
        host.getPendingSendMessages().remove(obj)
        val max = host.getMaxMessageId()
        val min = host.getMinMessageId()
        // Int.MAX_VALUE marks an unset maximum, which takes the new id directly. For example, a
        // maximum of 500 with new id 510 becomes 510; an unset one also becomes 510.
        max[0] = if (max[0] == Int.MAX_VALUE) newId else maxOf(max[0], newId)
        // The minimum is written only while still at its Int.MIN_VALUE marker.
        if (min[0] == Int.MIN_VALUE) min[0] = newId
        host.chatActivity().notifyListChanged()
    }

    /** The message stays in the list, drawn as not sent. */
    fun didReceivedNotification_messageSendError(id: Int, account: Int, args: Array<Any?>) {
        if (id != NotificationCenter.messageSendError) return
        // No arguments are read; the list redraws so the cell can show its state.
        host.chatActivity().notifyListChanged()
    }
}
