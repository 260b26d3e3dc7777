/*
 * Passes new and deleted messages from [NotificationCenter] to [ChatUpdateHost]. New messages are
 * first limited to this dialog and non-scheduled ones, then filtered to the open topic or thread.
 * Deletions are passed on as received.
 */
package org.sylelin.ui.chat.update

import java.util.ArrayList
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.NotificationCenter

/** New messages of the chat (didReceiveNewMessages) and messages deleted from it (messagesDeleted). */
class ChatUpdatePipeline2(private val host: ChatUpdateHost) {

    /** args: dialog id, the new messages, scheduled. Messages of another chat or scheduled ones are not shown here. */
    @Suppress("UNCHECKED_CAST")
    fun didReceivedNotification_didReceiveNewMessages(id: Int, account: Int, args: Array<Any?>) {
        // Calls for any other notification id are ignored.
        if (id != NotificationCenter.didReceiveNewMessages) return
        // A null scheduled flag counts as not scheduled, because only true is rejected.
        if (args[0] != host.getDialog_id() || args[2] == true) return
        val messages = args[1] as ArrayList<MessageObject>
        // A topic shows only its own messages, a post's comments only the replies in its thread.
        val topicId = host.getTopicId()
        val threadId = host.getThreadMessageId()
        host.processNewMessages(when {
            // A topic filter takes precedence over a thread filter when both ids are set.
            topicId != 0L -> ArrayList(messages.filter { MessageObject.getTopicId(account, it.messageOwner, true) == topicId })
            // With threadId 100, a reply whose top id is 100 is kept, as is a direct reply to 100
            // with a zero top id; a message with no reply header gives null and is dropped.
            threadId != 0L -> ArrayList(messages.filter { m -> m.messageOwner.reply_to?.let { if (it.reply_to_top_id != 0) it.reply_to_top_id else it.reply_to_msg_id }?.toLong() == threadId })
            else -> messages
        })
    }

    /** args: the deleted ids, the channel they were deleted in (0: private chats and groups), scheduled. */
    @Suppress("UNCHECKED_CAST")
    fun didReceivedNotification_messagesDeleted(id: Int, account: Int, args: Array<Any?>) {
        if (id != NotificationCenter.messagesDeleted) return
        // No dialog check happens here; the ids, the channel and the scheduled flag go to the host
        // as they came.
        host.processDeletedMessages(args[0] as ArrayList<Int>, args[1] as Long, args[2] == true)
    }
}
