/*
 * Declares the chat state and actions that the message and media sending code needs from its host,
 * as individual getters, setters and commands instead of a reference to the whole screen. An
 * implementer supplies the dialog identity, reply, editing and loading state, and layout and inset
 * metrics. It also carries out actions such as hiding the field panel or opening the video editor.
 * The interface itself defines no call order or threading.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.widget.FrameLayout
import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.SendMessageChatArguments
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder
import java.util.ArrayList

/**
 * Narrow host facade for the send/media send-routing subsystem.
 */
interface ChatMediaSendHost {
    /**
     * The return type is nullable, so sending code must cope with a host that has no chat send
     * arguments.
     */
    fun getMessageChatSendParams(): SendMessageChatArguments?
    fun getDialog_id(): Long
    fun getCurrentUser(): TLRPC.User?
    fun getCurrentChat(): TLRPC.Chat?
    fun getMergeDialogId(): Long
    fun getChatMode(): Int
    fun getJustCreatedChat(): Boolean
    fun getJustCreatedTopic(): Boolean
    fun getChatAttachAlert(): ChatAttachAlert?
    fun afterMessageSend()
    fun getUnreadMessageObject(): MessageObject?
    fun setUnreadMessageObject(o: MessageObject?)
    fun getAnimateProgressViewTo(): Boolean
    /**
     * Carries four arguments: whether the user triggered the hide, a reply-topic value, the thread
     * message id, and whether the keyboard stays open.
     */
    fun hideFieldPanel(byUser: Boolean, replyTopic: Int, threadMessageId: Long, keepKeyboard: Boolean)
    fun setCurrentPicturePath(path: String?)
    fun getReplyingMessageObject(): MessageObject?
    fun getReplyingQuote(): ChatActivity.ReplyQuote?
    fun getLoading(): Boolean
    fun setCreateUnreadMessageAfterIdLoading(value: Boolean)
    fun getFromPullingDownTransition(): Boolean
    fun getFragmentBeginToShow(): Boolean
    fun getInTransitionAnimation(): Boolean
    fun getThreadMessage(): MessageObject?
    fun setLast_message_id(id: Int)
    fun getCurrentPicturePath(): String?
    fun getParentActivity(): Activity?
    fun fragment(): BaseFragment?
    fun getMessages(): ArrayList<*>?
    fun removeMessageObject(msg: MessageObject)
    fun getForwardEndReached(): BooleanArray?
    fun getEndReached(): BooleanArray?
    fun getChatActivityEnterView(): ChatActivityEnterView
    fun getEditingMessageObject(): MessageObject?
    fun createChatAttachView()
    /**
     * Both the video path and the caption are nullable, so an implementer must accept either being
     * absent.
     */
    fun openVideoEditor(videoPath: String?, caption: CharSequence?)
    fun setStartVideoEdit(value: String?)
    fun getAccountInstance(): AccountInstance

    // layout / inset state the methods read
    fun getWindowInsetsStateHolder(): WindowInsetsStateHolder?
    fun getInputIslandHeightCurrent(): Float
    /**
     * Unlike most getters here, these four views are non-null, so an implementer must have them
     * available whenever the sending code calls.
     */
    fun getChatListView(): RecyclerListView
    fun getEmptyViewContainer(): FrameLayout
    fun getBlurredViewBottomOffset(): Int
    fun getContentView(): ChatActivityFragmentView
    fun getThemeDelegate(): ThemeDelegate?
    fun getChatListViewPaddingTop(): Float
    fun getChatListViewPaddingVisibleOffset(): Int
    /**
     * Returns a non-null mutable list, so callers may change the host's skeleton list through it.
     */
    fun getMessageSkeletons(): MutableList<MessageSkeleton?>
    fun getTopicTabsSideSize(position: TopicsTabsView.Position?): Float
    fun getPaused(): Boolean
    /**
     * Paired with the setter below, so sending code can both read and reset when the message
     * appear transition started.
     */
    fun getStartMessageAppearTransitionMs(): Long
    fun setStartMessageAppearTransitionMs(value: Long)
    fun setCreateUnreadMessageAfterId(unreadMessageId: Int)
    fun setFirst_unread_id(firstUnreadId: Int)
    fun getLiteModeChat(): Boolean
}
