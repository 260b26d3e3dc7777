/*
 * Declares what code working on a chat thread can read from and ask of its host screen. It covers
 * identity (account, dialog, topic), the message list and selections, and reply, forward and
 * highlight state. It also exposes controllers and storage, plus UI actions such as closing menus,
 * sheets or showing dialogs. Most members are read-only, while vars such as the highlight fields,
 * forwarding message and thread objects let callers write state back into the host. Four members
 * take a ChatActivity argument, so the target activity is passed in rather than assumed.
 */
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

interface ChatThreadHost {

    val chatMode: Int

    val isInPollAddOptionMode: Boolean

    /**
     * Paired with isInPollAddOptionMode, so callers can check the flag before asking the host to
     * close the mode.
     */
    fun pollAddOptionModeClose()

    val topicsTabs: TopicsTabsView?

    val actionBar: ActionBar?

    val chatListView: ChatListRecyclerView?

    val dialogId: Long

    /**
     * Nullable, as is chatListView, so callers must handle both being absent.
     */
    val chatLayoutManager: GridLayoutManagerFixed?

    val currentAccount: Int

    /**
     * Writable through this contract, while topicId below is read-only.
     */
    var isTopic: Boolean

    val searchItem: ActionBarMenuItem?

    val searchItemVisible: Boolean

    /**
     * Non-null, unlike most UI members here, so implementations must supply a delegate for as long
     * as the host is used.
     */
    val themeDelegate: ThemeDelegate

    val currentChat: TLRPC.Chat?

    val parentActivity: Activity?

    val parentLayout: INavigationLayout?

    fun chatActivityEnterViewOf(chatActivity: ChatActivity): ChatActivityEnterView?

    val searchingQuery: String?

    val searchingHashtag: String?

    val isMessagesSearchListVisible: Boolean

    /**
     * The argument is the wanted visibility; isMessagesSearchListVisible reports the current one.
     */
    fun showMessagesSearchListView(visibility: Boolean)

    /**
     * Array of sparse arrays keyed by message id ([0] this chat, [1] the chat it migrated from).
     */
    val selectedMessagesIds: Array<SparseArray<MessageObject>>

    fun updateSelectedMessageReactions()

    fun updateTopPanel(animated: Boolean)

    fun updatePinnedMessageView(animated: Boolean)

    fun updateBottomOverlay()

    fun hideFieldPanel(notify: Boolean)

    /**
     * These setters and setThreadMessageId below have no matching getters here, so callers can set
     * these ids but not read them back through this contract.
     */
    fun setReplyMaxReadId(value: Int)

    fun setThreadMaxInboxReadId(value: Int)

    fun setThreadMaxOutboxReadId(value: Int)

    var forwardingMessage: MessageObject?

    var forwardingMessageGroup: MessageObject.GroupedMessages?

    var forumTopic: TLRPC.TL_forumTopic?

    val topicId: Long

    val topicChangedFromMessage: Boolean

    /**
     * Writable along with the quote and poll option fields that follow. Only the quote text and
     * the poll option bytes are nullable; the offset, flag and Long field always hold a value.
     */
    var highlightMessageId: Int

    var highlightMessageQuoteOffset: Int

    var highlightMessageQuoteFirst: Boolean

    var highlightMessageQuoteFirstTime: Long

    var highlightMessageQuote: String?

    var highlightPollOptionId: ByteArray?

    val replyingTopMessage: MessageObject?

    fun setReplyingTopMessageOf(chatActivity: ChatActivity, value: MessageObject?)

    var threadMessageObject: MessageObject?

    var highlightTaskId: Int?

    var showNoQuoteAlert: Boolean

    val unreadMessageObject: MessageObject?

    val chatInfo: TLRPC.ChatFull?

    val chatActivityEnterView: ChatActivityEnterView?

    val instantCameraView: InstantCameraView?

    val secretVoicePlayer: SecretVoicePlayer?

    val pinnedMessageIds: ArrayList<Int>

    /**
     * Star-projected, so callers can read entries only as Any? and cannot insert. The key and
     * value types stay with the implementation.
     */
    val pinnedMessageObjects: HashMap<*, *>?

    fun hideActionMode()

    /**
     * Kept alongside dialogId; both return a Long dialog id.
     */
    val dialog_id: Long

    val wasManualScroll: Boolean

    val scrollToTopOnResume: Boolean

    /**
     * Non-null list, unlike threadMessageObjects below, where both the list and its elements may
     * be null.
     */
    val messages: ArrayList<MessageObject>

    /**
     * May return null when the host has no group for the id.
     */
    fun getGroup(groupId: Long): MessageObject.GroupedMessages?

    val messageChatSendParams: SendMessageChatArguments?

    fun getScrollingOffsetForView(view: View?): Int

    /**
     * Takes a Long, while the reply and thread read ids above are Int.
     */
    fun setThreadMessageId(value: Long)

    /**
     * Non-null, like userConfig, messagesStorage, messagesController and sendMessagesHelper, so
     * callers need no null checks for these services.
     */
    val mediaDataController: MediaDataController

    val userConfig: UserConfig

    var keyboardWasVisible: Boolean

    val scrimPopupWindow: ActionBarPopupWindow?

    val scrimView: View?

    val messagesStorage: MessagesStorage

    val messagesController: MessagesController

    /**
     * Pairs with closeSheet, as hasTextSelection pairs with clearTextSelection, so callers can
     * test before closing.
     */
    fun hasShownSheet(): Boolean

    fun closeSheet()

    fun hasTextSelection(): Boolean

    fun clearTextSelection()

    fun closeMenu()

    fun setReplyOriginalChat(value: TLRPC.Chat?)

    fun setReplyOriginalMessageId(value: Int)

    val sendMessageSuggestionParams: MessageSuggestionParams?

    val forwardingPreviewView: MessagePreviewView?

    var topicStarterMessageObject: MessageObject?

    var threadMessageObjects: java.util.ArrayList<MessageObject?>?

    var replyingMessageObject: MessageObject?

    val replyingQuote: ChatActivity.ReplyQuote?

    val replyingQuoteGroup: MessageObject.GroupedMessages?

    val selectedMessagesCanStarIds: Array<SparseArray<MessageObject>>

    /**
     * Same Array-of-SparseArray shape as selectedMessagesIds and selectedMessagesCanStarIds.
     */
    val selectedMessagesCanCopyIds: Array<SparseArray<MessageObject>>

    /**
     * Non-null ChatActivity for the host itself, alongside the methods ending in Of that take an
     * activity explicitly.
     */
    val activity: ChatActivity

    val messageSuggestionParams: MessageSuggestionParams?

    val isSubscriberSuggestions: Boolean

    val sendMonoForumPeerId: Long

    val sendMessagesHelper: SendMessagesHelper

    var messagePreviewParams: MessagePreviewParams?

    val chatAdapter: ChatActivityAdapter?

    val selectionReactionsOverlay: ChatSelectionReactionMenuOverlay?

    var backToPreviousFragment: ChatActivity?

    var isComments: Boolean

    val isReport: Boolean

    /**
     * Both the message object and the cell are nullable, so the call can be made without either.
     */
    fun setCellSelectionBackground(messageObject: MessageObject?, cell: ChatMessageCell?, messageId: Int, animated: Boolean)

    val undoView: UndoView?

    fun createUndoView()

    fun finishFragment()

    fun removeSelfFromStack()

    fun addToPulledDialogsMyself()

    val mergeDialogId: Long

    /**
     * The list is non-null, so an empty list is the only way to pass no messages.
     */
    fun showFieldPanelForForward(show: Boolean, messages: ArrayList<MessageObject>)

    fun showFieldPanelForReplyQuote(messageObject: MessageObject?, quote: ChatActivity.ReplyQuote?)

    fun moveScrollToLastMessage(smoothScroll: Boolean)

    /**
     * Unlike the nullable replyingQuoteGroup property, the group passed here must be non-null.
     */
    fun setReplyingQuoteGroupOf(chatActivity: ChatActivity, value: org.sylelin.messenger.MessageObject.GroupedMessages)

    fun startMessageUnselect()

    fun presentFragment(fragment: BaseFragment, removeLast: Boolean): Boolean

    fun setOnHideFieldPanelRunnableOf(chatActivity: ChatActivity, value: Runnable)

    /**
     * Both argument and result are nullable, so callers must handle a null return.
     */
    fun showDialog(dialog: Dialog?): Dialog?
}
