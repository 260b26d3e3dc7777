package org.sylelin.messenger

import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC

/** One account's outgoing messages: what is being sent, and requests such as poll votes. */
class SendMessagesHelper private constructor(@JvmField val currentAccount: Int) {

    /** Messages on their way, by (temporary) id. */
    private val sendingMessages = HashMap<Int, TLRPC.Message>()
    /** Media of messages still waiting for an upload, by message id. */
    private val delayedMessages = HashMap<Int, Any>()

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
