package org.sylelin.messenger

import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC

/** One account's outgoing messages: what is being sent, and requests such as poll votes. */
class SendMessagesHelper private constructor(@JvmField val currentAccount: Int) {

    /** Messages on their way, by (temporary) id. */
    private val sendingMessages = HashMap<Int, TLRPC.Message>()
    /** Media of messages still waiting for an upload, by message id. */
    private val delayedMessages = HashMap<Int, Any>()

    /** Temporary (negative) id of the last message put on its way. */
    private var lastLocalId = 0

    /**
     * Sends the text [text] to [peer]: the message shows at once (didReceiveNewMessages) under a
     * temporary id, and once the server confirms it gets its id (messageReceivedByServer with old id,
     * new id, message, dialog id, group id, 0, scheduled), is stored and the server's updates are
     * applied; a failed send is marked (messageSendError). Returns the message on its way.
     */
    fun sendMessage(text: String, peer: Long, replyToMsg: MessageObject?, notify: Boolean, scheduleDate: Int): MessageObject? {
        if (text.isBlank()) return null
        val controller = MessagesController.getInstance(currentAccount)
        val message = TLRPC.TL_message()
        message.id = synchronized(sendingMessages) { --lastLocalId }
        message.local_id = message.id
        message.random_id = Utilities.random.nextLong()
        message.message = text
        message.date = ConnectionsManager.getInstance(currentAccount).currentTime
        message.out = true
        message.unread = true
        message.silent = !notify
        message.dialog_id = peer
        message.send_state = MessageObject.MESSAGE_SEND_STATE_SENDING
        message.from_id = TLRPC.TL_peerUser().also { it.user_id = UserConfig.getInstance(currentAccount).clientUserId }
        message.peer_id = when {
            peer >= 0 -> TLRPC.TL_peerUser().also { it.user_id = peer }
            ChatObject.isChannel(controller.getChat(-peer)) -> TLRPC.TL_peerChannel().also { it.channel_id = -peer }
            else -> TLRPC.TL_peerChat().also { it.chat_id = -peer }
        }
        if (replyToMsg != null) {
            message.reply_to = TLRPC.TL_messageReplyHeader().also { it.reply_to_msg_id = replyToMsg.id }
        }
        synchronized(sendingMessages) { sendingMessages[message.id] = message }
        val obj = MessageObject(currentAccount, message, true, true)
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didReceiveNewMessages, peer, arrayListOf(obj), scheduleDate != 0)

        val req = TLRPC.TL_messages_sendMessage()
        req.peer = controller.getInputPeer(peer)
        req.message = text
        req.random_id = message.random_id
        req.silent = !notify
        if (scheduleDate != 0) req.schedule_date = scheduleDate
        if (replyToMsg != null) req.reply_to = TLRPC.TL_inputReplyToMessage().also { it.reply_to_msg_id = replyToMsg.id }
        val oldId = message.id
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
            val updates = response as? TLRPC.Updates
            val newId = updates?.updates?.firstOrNull { it is TLRPC.TL_updateMessageID && it.random_id == message.random_id }?.id ?: 0
            AndroidUtilities.runOnUIThread {
                removeFromSendingMessages(oldId, scheduleDate != 0)
                val center = NotificationCenter.getInstance(currentAccount)
                if (error != null || updates == null || newId == 0) {
                    message.send_state = MessageObject.MESSAGE_SEND_STATE_SEND_ERROR
                    MessagesStorage.getInstance(currentAccount).markMessageAsSendError(message, scheduleDate)
                    center.postNotificationName(NotificationCenter.messageSendError, oldId)
                    return@runOnUIThread
                }
                val sent = updates.updates.firstOrNull { it.message?.id == newId }?.message
                message.id = newId
                message.local_id = newId
                message.send_state = MessageObject.MESSAGE_SEND_STATE_SENT
                if (sent != null) message.date = sent.date
                MessagesStorage.getInstance(currentAccount).putMessages(arrayListOf<TLRPC.Message>(message), true)
                center.postNotificationName(NotificationCenter.messageReceivedByServer, oldId, newId, message, peer, 0L, 0, scheduleDate != 0)
                controller.processUpdates(updates, false)
            }
        }
        return obj
    }

    /** Forgets the pending media of message [id] once it has been sent or failed. */
    fun processSentMessage(id: Int) {
        synchronized(delayedMessages) { delayedMessages.remove(id) }
    }

    /** Takes message [id] off the messages being sent. */
    fun removeFromSendingMessages(id: Int, scheduled: Boolean) {
        synchronized(sendingMessages) { sendingMessages.remove(id) }
    }

    /**
     * Votes in the poll of [messageObject] for [answers] (none retracts the vote); the server's
     * updates go to MessagesController and [onDone] runs on the main thread. Returns the request id.
     */
    fun sendVote(messageObject: MessageObject?, answers: ArrayList<TLRPC.PollAnswer>?, onDone: Runnable?): Int {
        messageObject ?: return 0
        val req = TLRPC.TL_messages_sendVote()
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer(messageObject.dialogId)
        req.msg_id = messageObject.id
        answers?.forEach { answer -> answer.option?.let { req.options.add(it) } }
        return ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
            if (error == null && response is TLRPC.Updates) {
                MessagesController.getInstance(currentAccount).processUpdates(response, false)
            }
            if (onDone != null) AndroidUtilities.runOnUIThread(onDone)
        }
    }

    companion object {
        private val instances = arrayOfNulls<SendMessagesHelper>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): SendMessagesHelper = synchronized(instances) {
            instances[num] ?: SendMessagesHelper(num).also { instances[num] = it }
        }
    }
}
