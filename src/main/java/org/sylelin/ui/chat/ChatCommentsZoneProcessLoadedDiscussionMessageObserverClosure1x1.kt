package org.sylelin.ui.chat

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.NotificationCenter
import org.sylelin.ui.ChatActivity

/**
 * One-shot observer: when the messages of the comments chat load, opens it,
 * forwards the notification to [chatActivity] shortly after and unregisters itself.
 */
internal class ChatCommentsZoneProcessLoadedDiscussionMessageObserverClosure1x1(
    private val commentsClassGuid: Int,
    private val openCommentsChat: Runnable,
    private val zone: ChatCommentsZone,
    private val chatActivity: ChatActivity,
) : NotificationCenter.NotificationCenterDelegate {

    /**
     * Reacts only to messagesDidLoad whose argument at index 10 equals the comments class guid, so
     * loads for other chats on the same account are ignored.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id != NotificationCenter.messagesDidLoad) return
        if (args[10] as Int != commentsClassGuid) return

        // The thread's root, when loaded, is the message the comments written there answer.
        chatActivity.threadMessageObject = (args[2] as List<*>).filterIsInstance<org.sylelin.messenger.MessageObject>().firstOrNull { it.id.toLong() == chatActivity.threadMessageId } ?: chatActivity.threadMessageObject
        openCommentsChat.run()
        // The chat is opened first and the same notification is forwarded to it 50 ms later on the
        // UI thread, so it sees the load after it has started.
        AndroidUtilities.runOnUIThread({ chatActivity.didReceivedNotification(id, account, *args) }, 50)
        // Unregisters from the current account's notification center once it has handled a match,
        // so a later load for the same guid does nothing.
        NotificationCenter.getInstance(zone.host.getCurrentAccount())
            .removeObserver(this, NotificationCenter.messagesDidLoad)
    }
}
