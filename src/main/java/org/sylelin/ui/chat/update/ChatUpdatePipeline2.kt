package org.sylelin.ui.chat.update

import java.util.ArrayList
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.NotificationCenter

/** New messages of the chat (didReceiveNewMessages) and messages deleted from it (messagesDeleted). */
class ChatUpdatePipeline2(private val host: ChatUpdateHost) {

    /** args: dialog id, the new messages, scheduled. Messages of another chat or scheduled ones are not shown here. */
    @Suppress("UNCHECKED_CAST")
    fun didReceivedNotification2(id: Int, account: Int, args: Array<Any?>) {
        if (id != NotificationCenter.didReceiveNewMessages) return
        if (args[0] != host.getDialog_id() || args[2] == true) return
        val messages = args[1] as ArrayList<MessageObject>
        // A topic shows only its own messages.
        val topicId = host.getTopicId()
        host.processNewMessages(if (topicId == 0L) messages else ArrayList(messages.filter { MessageObject.getTopicId(account, it.messageOwner, true) == topicId }))
    }

    /** args: the deleted ids, the channel they were deleted in (0: private chats and groups), scheduled. */
    @Suppress("UNCHECKED_CAST")
    fun didReceivedNotification3(id: Int, account: Int, args: Array<Any?>) {
        if (id != NotificationCenter.messagesDeleted) return
        host.processDeletedMessages(args[0] as ArrayList<Int>, args[1] as Long, args[2] == true)
    }
}
