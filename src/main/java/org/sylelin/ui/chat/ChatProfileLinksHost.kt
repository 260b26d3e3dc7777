/*
 * Lists everything ChatProfileLinks reads, changes or calls on the chat screen, so the link and
 * profile logic stays apart from ChatActivity. The pattern properties are var so the links code
 * can compile a pattern once and store it back. The three scrollToMessageId overloads differ only
 * in carrying a task id, or a task id and an option id. The caller picks an overload depending on
 * which link values it parsed.
 */
package org.sylelin.ui.chat

import android.text.style.CharacterStyle
import java.util.regex.Pattern
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatAvatarContainer

/**
 * Narrow host interface for [ChatProfileLinks].
 * Production implementation is [ChatProfileLinksHostAdapter] backed by [org.sylelin.ui.ChatActivity].
 */
interface ChatProfileLinksHost {

    /**
     * This is the activity itself, passed as the BaseFragment that checkCanOpenChat needs and used
     * to read currentEncryptedChat.
     */
    fun self(): ChatActivity

    val chatMode: Int

    val forumTopic: TLRPC.TL_forumTopic?

    // Link patterns
    var publicMsgUrlPattern: Pattern?
    var voiceChatUrlPattern: Pattern?
    var privateMsgUrlPattern: Pattern?

    // Mutations
    fun setVoiceChatHash(hash: String?)
    /**
     * The links code sets this and then reads startFromVideoTimestamp back, so an implementation
     * must return the stored value.
     */
    fun setStartFromVideoTimestamp(timestamp: Int)
    fun setStartFromVideoMessageId(messageId: Int)
    fun setShowScrollToMessageError(show: Boolean)
    fun setProgressDialogAtMessageId(messageId: Int)
    fun setProgressDialogAtMessageType(type: Int)
    fun setProgressDialogLinkSpan(span: CharacterStyle?)

    // Activity state
    val currentChat: TLRPC.Chat?
    val currentUser: TLRPC.User?
    val avatarContainer: ChatAvatarContainer?
    val chatActivityDelegate: ChatActivity.ChatActivityDelegate?
    val dialogId: Long
    val startFromVideoTimestamp: Int
    val messagesController: MessagesController
    val userConfig: UserConfig
    val topicId: Long

    // Navigation
    fun scrollToMessageId(
        messageId: Int, replyMessageId: Int, isReply: Boolean,
        maxDate: Int, fromBottom: Boolean, startOffset: Int, finishRunnable: Runnable?
    )

    fun scrollToMessageId(
        messageId: Int, replyMessageId: Int, isReply: Boolean,
        maxDate: Int, fromBottom: Boolean, startOffset: Int,
        taskId: Int?, finishRunnable: Runnable?
    )

    fun scrollToMessageId(
        messageId: Int, replyMessageId: Int, isReply: Boolean,
        maxDate: Int, fromBottom: Boolean, startOffset: Int,
        taskId: Int?, optionId: ByteArray?, finishRunnable: Runnable?
    )

    fun openDiscussionMessageChat(
        chatId: Long, message: MessageObject?,
        threadMessageId: Int, startId: Long, messageType: Int,
        openType: Int, thread: MessageObject?
    )

    fun checkGroupCallJoin(request: Boolean)
    fun finishFragment()
    /**
     * The Boolean result is ignored by ChatProfileLinks.
     */
    fun presentFragment(fragment: BaseFragment): Boolean
}
