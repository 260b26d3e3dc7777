package org.sylelin.ui.chat.update

import org.sylelin.messenger.NotificationCenter
import org.sylelin.startup.HeliTrace

/**
 * Notification entry point for the chat-update pipelines. Each notification
 * is handed to the pipeline that handles it.
 */
class ChatUpdateNotifications(private val host: ChatUpdateHost) {

    /**
     * All five pipelines share the same host, so any state one changes through it is seen by the
     * others.
     */
    private val pipeline1 = ChatUpdatePipeline1(host)

    private val pipeline2 = ChatUpdatePipeline2(host)

    private val pipeline3 = ChatUpdatePipeline3(host)

    private val pipeline4 = ChatUpdatePipeline4(host)

    /**
     * pipeline5 is built along with the others, but none of the handlers in this class call it.
     */
    private val pipeline5 = ChatUpdatePipeline5(host)

    /** Runs the messagesDidLoad handler inside its own named trace section. */
    fun didReceivedNotification_messagesDidLoad(id: Int, account: Int, args: Array<Any?>) {
        HeliTrace.span("chat.messagesDidLoad") {
            pipeline1.didReceivedNotification_messagesDidLoad(id, account, args)
        }
    }

    /**
     * Single entry point for all ids; messagesDidLoad is the only id that short-circuits before
     * the remaining handlers.
     */
    fun didReceivedNotification(id: Int, account: Int, args: Array<Any?>) {
        // messagesDidLoad is handled in its own named trace section; every other
        // notification is passed on to the remaining handlers unchanged.
        if (id == NotificationCenter.messagesDidLoad) {
            didReceivedNotification_messagesDidLoad(id, account, args)
            // Without this return, messagesDidLoad would also go to the six handlers below and
            // could be processed twice.
            return
        }
        // Every other notification goes through all six handlers below, in this fixed order, so
        // each handler receives every id and has to ignore the ones it does not handle.
        didReceivedNotification_didReceiveNewMessages(id, account, args)
        didReceivedNotification_messagesDeleted(id, account, args)
        didReceivedNotification_messageReceivedByServer(id, account, args)
        didReceivedNotification_messageSendError(id, account, args)
        didReceivedNotification_replaceMessagesObjects(id, account, args)
        didReceivedNotification_didLoadPinnedMessages(id, account, args)
    }

    /**
     * The new and deleted messages' handlers both go to pipeline2, the sent and send-error ones to
     * pipeline3, and the changed and pinned ones to pipeline4.
     */
    fun didReceivedNotification_didReceiveNewMessages(id: Int, account: Int, args: Array<Any?>) {
        pipeline2.didReceivedNotification_didReceiveNewMessages(id, account, args)
    }

    fun didReceivedNotification_messagesDeleted(id: Int, account: Int, args: Array<Any?>) {
        pipeline2.didReceivedNotification_messagesDeleted(id, account, args)
    }

    fun didReceivedNotification_messageReceivedByServer(id: Int, account: Int, args: Array<Any?>) {
        pipeline3.didReceivedNotification_messageReceivedByServer(id, account, args)
    }

    fun didReceivedNotification_messageSendError(id: Int, account: Int, args: Array<Any?>) {
        pipeline3.didReceivedNotification_messageSendError(id, account, args)
    }

    fun didReceivedNotification_replaceMessagesObjects(id: Int, account: Int, args: Array<Any?>) {
        pipeline4.didReceivedNotification_replaceMessagesObjects(id, account, args)
    }

    fun didReceivedNotification_didLoadPinnedMessages(id: Int, account: Int, args: Array<Any?>) {
        pipeline4.didReceivedNotification_didLoadPinnedMessages(id, account, args)
    }
}
