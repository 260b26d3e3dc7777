package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.util.SparseArray
import android.view.View

import androidx.recyclerview.widget.GridLayoutManagerFixed

import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.SendMessageChatArguments
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.InstantCameraView
import org.sylelin.ui.Components.MessagePreviewView
import org.sylelin.ui.Components.Reactions.ChatSelectionReactionMenuOverlay
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.SecretVoicePlayer

/**
 * Contract between chat sub-controllers and the screen that owns the thread state, so logic can
 * run against this interface instead of reaching into ChatActivity fields directly.
 */
interface ChatThreadHost {

    fun getChatMode(): Int

    fun isInPollAddOptionMode(): Boolean

    fun pollAddOptionModeClose()

    fun getTopicsTabs(): TopicsTabsView

    fun getActionBar(): ActionBar

    fun getChatListView(): ChatListRecyclerView

    fun getDialogId(): Long

    fun getChatLayoutManager(): GridLayoutManagerFixed

    fun getCurrentAccount(): Int

    fun isTopic(): Boolean

    fun getSearchItem(): ActionBarMenuItem

    fun getSearchItemVisible(): Boolean

    fun getThemeDelegate(): ThemeDelegate

    fun getCurrentChat(): TLRPC.Chat?

    fun getParentActivity(): Activity

    fun getParentLayout(): INavigationLayout

    /**
     * Takes the activity explicitly, so a caller may ask about a ChatActivity other than the one
     * behind this host.
     */
    fun chatActivityEnterViewOf(chatActivity: ChatActivity): ChatActivityEnterView?

    fun getSearchingQuery(): String?

    fun getSearchingHashtag(): String?

    fun isMessagesSearchListVisible(): Boolean

    fun showMessagesSearchListView(visibility: Boolean)

    /**
     * Nullable array of sparse arrays keyed by message id; callers must handle null before
     * indexing.
     */
    fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>?

    fun updateSelectedMessageReactions()

    fun updateTopPanel(animated: Boolean)

    fun updatePinnedMessageView(animated: Boolean)

    fun updateBottomOverlay()

    fun hideFieldPanel(notify: Boolean)

    fun setTopic(value: Boolean)

    fun setForumTopic(value: TLRPC.TL_forumTopic)

    fun setForwardingMessage(value: org.sylelin.messenger.MessageObject?)

    fun setForwardingMessageGroup(value: MessageObject.GroupedMessages?)

    fun setHighlightMessageId(value: Int)

    fun setHighlightMessageQuoteOffset(value: Int)

    fun setHighlightMessageQuoteFirstTime(value: Long)

    fun setHighlightMessageQuoteFirst(value: Boolean)

    fun setHighlightMessageQuote(value: String)

    /**
     * Poll option ids are raw bytes; compare them by content, not by array reference.
     */
    fun setHighlightPollOptionId(value: ByteArray)

    /**
     * Null means no task is highlighted, as opposed to a numeric id.
     */
    fun setHighlightTaskId(value: Int?)

    fun setReplyMaxReadId(value: Int)

    fun setThreadMaxInboxReadId(value: Int)

    fun setThreadMaxOutboxReadId(value: Int)

    fun setMessagePreviewParams(messagePreviewParams: org.sylelin.messenger.MessagePreviewParams)

    fun getForwardingMessage(): org.sylelin.messenger.MessageObject

    fun getForwardingMessageGroup(): org.sylelin.messenger.MessageObject.GroupedMessages

    fun getForumTopic(): TLRPC.TL_forumTopic

    fun getTopicId(): Long

    fun getTopicChangedFromMessage(): Boolean

    fun getHighlightMessageId(): Int

    fun getHighlightMessageQuoteOffset(): Int

    fun getHighlightMessageQuoteFirst(): Boolean

    fun getHighlightMessageQuoteFirstTime(): Long

    fun getHighlightMessageQuote(): String

    fun getHighlightPollOptionId(): ByteArray

    fun getReplyingTopMessage(): org.sylelin.messenger.MessageObject

    /**
     * The activity to update is passed in, and a null value clears the replying top message.
     */
    fun setReplyingTopMessageOf(chatActivity: ChatActivity, value: MessageObject?)

    fun getThreadMessageObject(): org.sylelin.messenger.MessageObject

    /**
     * Null clears the thread message object.
     */
    fun setThreadMessageObject(value: MessageObject?)

    fun getHighlightTaskId(): Int?

    fun getShowNoQuoteAlert(): Boolean

    fun getUnreadMessageObject(): org.sylelin.messenger.MessageObject

    fun getChatInfo(): TLRPC.ChatFull

    fun getChatActivityEnterView(): org.sylelin.ui.Components.ChatActivityEnterView

    fun getInstantCameraView(): InstantCameraView

    fun getSecretVoicePlayer(): SecretVoicePlayer

    fun getPinnedMessageIds(): ArrayList<Int>

    fun getPinnedMessageObjects(): HashMap<Int, org.sylelin.messenger.MessageObject>

    fun hideActionMode()

    /**
     * Kept alongside getDialogId; both return a Long dialog id.
     */
    fun getDialog_id(): Long

    fun getWasManualScroll(): Boolean

    fun getScrollToTopOnResume(): Boolean

    fun getMessages(): ArrayList<MessageObject>

    fun getGroup(groupId: Long): MessageObject.GroupedMessages

    /**
     * May return null, so callers must check before building a send request from it.
     */
    fun getMessageChatSendParams(): SendMessageChatArguments?

    fun getScrollingOffsetForView(view: View): Int

    fun setThreadMessageId(value: Long)

    fun getMediaDataController(): MediaDataController

    fun getUserConfig(): UserConfig

    fun getKeyboardWasVisible(): Boolean

    fun getScrimPopupWindow(): ActionBarPopupWindow

    fun getScrimView(): View

    fun getMessagesStorage(): MessagesStorage

    fun getMessagesController(): MessagesController

    fun hasShownSheet(): Boolean

    fun closeSheet()

    fun hasTextSelection(): Boolean

    fun clearTextSelection()

    fun closeMenu()

    /**
     * Records the fragment to return to; getBackToPreviousFragment reads it back.
     */
    fun setBackToPreviousFragment(value: ChatActivity)

    fun setReplyOriginalChat(value: TLRPC.Chat)

    fun setReplyOriginalMessageId(value: Int)

    fun getSendMessageSuggestionParams(): MessageSuggestionParams

    fun getForwardingPreviewView(): MessagePreviewView

    fun getTopicStarterMessageObject(): MessageObject

    /**
     * Null clears the topic starter message.
     */
    fun setTopicStarterMessageObject(value: MessageObject?)

    fun getThreadMessageObjects(): ArrayList<MessageObject>

    /**
     * Null clears the thread message list rather than setting it to empty.
     */
    fun setThreadMessageObjects(value: ArrayList<MessageObject>?)

    fun getReplyingMessageObject(): MessageObject

    fun setReplyingMessageObject(messageObject: MessageObject)

    fun getReplyingQuote(): org.sylelin.ui.ChatActivity.ReplyQuote

    fun getReplyingQuoteGroup(): org.sylelin.messenger.MessageObject.GroupedMessages

    fun setKeyboardWasVisible(value: Boolean)

    fun getSelectedMessagesCanStarIds(): Array<SparseArray<MessageObject>>

    fun getSelectedMessagesCanCopyIds(): Array<SparseArray<MessageObject>>

    fun getActivity(): ChatActivity

    fun getMessageSuggestionParams(): MessageSuggestionParams

    fun isSubscriberSuggestions(): Boolean

    fun getSendMonoForumPeerId(): Long

    fun getSendMessagesHelper(): SendMessagesHelper

    fun getMessagePreviewParams(): MessagePreviewParams

    fun getChatAdapter(): ChatActivityAdapter

    fun getSelectionReactionsOverlay(): ChatSelectionReactionMenuOverlay

    fun getBackToPreviousFragment(): ChatActivity

    fun setComments(value: Boolean)

    fun isComments(): Boolean

    fun isReport(): Boolean

    fun setShowNoQuoteAlert(value: Boolean)

    /**
     * The message id is passed separately from the message object, so the cell background is
     * chosen for that id; animated controls whether the change is shown with animation.
     */
    fun setCellSelectionBackground(messageObject: MessageObject, cell: ChatMessageCell, messageId: Int, animated: Boolean)

    fun getUndoView(): UndoView

    fun createUndoView()

    fun finishFragment()

    fun removeSelfFromStack()

    fun addToPulledDialogsMyself()

    fun getMergeDialogId(): Long

    /**
     * The show flag together with the message list decides whether the forward panel is displayed
     * for these messages.
     */
    fun showFieldPanelForForward(show: Boolean, messages: ArrayList<MessageObject>)

    /**
     * Either argument may be null, so the reply panel can be shown with no quote or cleared.
     */
    fun showFieldPanelForReplyQuote(messageObject: MessageObject?, quote: ChatActivity.ReplyQuote?)

    fun moveScrollToLastMessage(smoothScroll: Boolean)

    /**
     * Sets the replying quote group on the given activity, not necessarily this host's own.
     */
    fun setReplyingQuoteGroupOf(chatActivity: ChatActivity, value: org.sylelin.messenger.MessageObject.GroupedMessages)

    fun startMessageUnselect()

    /**
     * The return value reports whether the fragment was presented; removeLast asks to drop the
     * current fragment from the stack.
     */
    fun presentFragment(fragment: BaseFragment, removeLast: Boolean): Boolean

    /**
     * Stores a runnable on the given activity for it to run when the field panel hides.
     */
    fun setOnHideFieldPanelRunnableOf(chatActivity: ChatActivity, value: Runnable)

    /**
     * Returns the dialog it shows, so callers can keep a reference to dismiss it later.
     */
    fun showDialog(dialog: Dialog): Dialog
}
