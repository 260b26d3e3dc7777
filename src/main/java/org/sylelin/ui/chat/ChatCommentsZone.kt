/*
 * Builds the comments screen for a discussion thread but does not show it right away. It first
 * registers a messagesDidLoad observer tied to the new screen's class guid. Then it asks for that
 * chat's messages under the same guid. The observer holds the runnable that presents the screen
 * and starts unselecting the highlighted message.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import org.sylelin.messenger.NotificationCenter
import org.sylelin.ui.ChatActivity

/**
 * Opens a post's comments: the discussion chat's first page is asked for before its screen shows,
 * and the screen opens once that page is there
 * ([ChatCommentsZoneProcessLoadedDiscussionMessageObserverClosure1x1]), so it never opens empty.
 */
class ChatCommentsZone(val host: ChatGreetingHost) {

    /** Opens the thread of message [threadMessageId] in chat [chatId] (a post's comments) once its messages have loaded. */
    fun processLoadedDiscussionMessage(chatId: Long, threadMessageId: Int) {
        val args = Bundle()
        args.putLong("chat_id", chatId)
        args.putInt("message_id", threadMessageId)
        val comments = ChatActivity(args)
        // The new screen must use this screen's account, or its controllers would load from a
        // different account.
        comments.currentAccount = host.getCurrentAccount()
        // The new screen is told, through its thread host, that it shows a post's discussion and
        // marks the message it opens at; the mark drops a second after it shows.
        val thread: ChatThreadHost = comments.threadHost
        thread.isComments = true
        thread.setThreadMessageId(threadMessageId.toLong())
        thread.highlightMessageId = threadMessageId
        // The guid ties the load request and the observer to this one screen, so loads for other
        // screens are not mistaken for it.
        val commentsClassGuid = comments.classGuid
        val observer = ChatCommentsZoneProcessLoadedDiscussionMessageObserverClosure1x1(
            commentsClassGuid, Runnable { host.chatActivity().presentFragment(comments); thread.startMessageUnselect() }, this, comments,
        )
        // Registered before the request is sent, so a fast reply for this guid cannot arrive
        // unobserved.
        NotificationCenter.getInstance(host.getCurrentAccount()).addObserver(observer, NotificationCenter.messagesDidLoad)
        // Chats take negative dialog ids here, so chat 100 is loaded as dialog -100.
        host.getMessagesController().loadMessages(-chatId, 30, 0, commentsClassGuid, 0)
    }
}
