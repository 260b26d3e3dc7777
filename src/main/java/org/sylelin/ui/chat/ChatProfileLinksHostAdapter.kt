/*
 * Fulfills ChatProfileLinksHost by forwarding each member to one ChatActivity. Every getter reads
 * the activity again on each access, so values such as chatMode or currentChat reflect its current
 * state rather than a snapshot. The three link patterns are stored on ChatActivity at class level,
 * not per instance. A pattern compiled through one adapter is therefore seen by every other
 * adapter and by ChatActivity itself. Most mutations call activity setters, while the three
 * progress-dialog values are assigned straight to activity fields.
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
 * The wrapped activity is also what self() returns.
 */
class ChatProfileLinksHostAdapter(
    private val facade: ChatActivity
) : ChatProfileLinksHost {

    override fun self(): ChatActivity = facade

    override val chatMode: Int get() = facade.chatMode

    override val forumTopic: TLRPC.TL_forumTopic? get() = facade.forumTopic

    /**
     * This reads and writes the shared class-level field, so a non-null value here stops any later
     * caller from compiling the pattern again.
     */
    override var publicMsgUrlPattern: Pattern?
        get() = ChatActivity.publicMsgUrlPattern
        set(value) { ChatActivity.publicMsgUrlPattern = value }

    override var voiceChatUrlPattern: Pattern?
        get() = ChatActivity.voiceChatUrlPattern
        set(value) { ChatActivity.voiceChatUrlPattern = value }

    override var privateMsgUrlPattern: Pattern?
        get() = ChatActivity.privateMsgUrlPattern
        set(value) { ChatActivity.privateMsgUrlPattern = value }

    override fun setVoiceChatHash(hash: String?) { facade.setVoiceChatHash(hash) }
    override fun setStartFromVideoTimestamp(timestamp: Int) { facade.setStartFromVideoTimestamp(timestamp) }
    override fun setStartFromVideoMessageId(messageId: Int) { facade.setStartFromVideoMessageId(messageId) }
    override fun setShowScrollToMessageError(show: Boolean) { facade.setShowScrollToMessageError(show) }
    /**
     * These three assign fields directly and run no setter logic, unlike the mutations above them.
     */
    override fun setProgressDialogAtMessageId(messageId: Int) { facade.progressDialogAtMessageId = messageId }
    override fun setProgressDialogAtMessageType(type: Int) { facade.progressDialogAtMessageType = type }
    override fun setProgressDialogLinkSpan(span: CharacterStyle?) { facade.progressDialogLinkSpan = span }

    override val currentChat: TLRPC.Chat? get() = facade.currentChat
    override val currentUser: TLRPC.User? get() = facade.currentUser
    override val avatarContainer: ChatAvatarContainer? get() = facade.avatarContainer
    override val chatActivityDelegate: ChatActivity.ChatActivityDelegate? get() = facade.chatActivityDelegate
    override val dialogId: Long get() = facade.dialogId
    override val startFromVideoTimestamp: Int get() = facade.startFromVideoTimestamp
    override val messagesController: MessagesController get() = facade.messagesController
    override val userConfig: UserConfig get() = facade.userConfig
    override val topicId: Long get() = facade.topicId

    /**
     * The short overload forwards null as the task id to the activity's eight-argument form, so it
     * behaves like the task overload with no task.
     */
    override fun scrollToMessageId(
        messageId: Int, replyMessageId: Int, isReply: Boolean,
        maxDate: Int, fromBottom: Boolean, startOffset: Int, finishRunnable: Runnable?
    ) { facade.scrollToMessageId(messageId, replyMessageId, isReply, maxDate, fromBottom, startOffset, null, finishRunnable) }

    override fun scrollToMessageId(
        messageId: Int, replyMessageId: Int, isReply: Boolean,
        maxDate: Int, fromBottom: Boolean, startOffset: Int,
        taskId: Int?, finishRunnable: Runnable?
    ) { facade.scrollToMessageId(messageId, replyMessageId, isReply, maxDate, fromBottom, startOffset, taskId, finishRunnable) }

    override fun scrollToMessageId(
        messageId: Int, replyMessageId: Int, isReply: Boolean,
        maxDate: Int, fromBottom: Boolean, startOffset: Int,
        taskId: Int?, optionId: ByteArray?, finishRunnable: Runnable?
    ) { facade.scrollToMessageId(messageId, replyMessageId, isReply, maxDate, fromBottom, startOffset, taskId, optionId, finishRunnable) }

    override fun openDiscussionMessageChat(
        chatId: Long, message: MessageObject?,
        threadMessageId: Int, startId: Long, messageType: Int,
        openType: Int, thread: MessageObject?
    ) { facade.openDiscussionMessageChat(chatId, message, threadMessageId, startId, messageType, openType, thread) }

    override fun checkGroupCallJoin(request: Boolean) { facade.checkGroupCallJoin(request) }
    override fun finishFragment() { facade.finishFragment() }
    /**
     * The result is passed through unchanged from the activity.
     */
    override fun presentFragment(fragment: BaseFragment): Boolean = facade.presentFragment(fragment)
}
