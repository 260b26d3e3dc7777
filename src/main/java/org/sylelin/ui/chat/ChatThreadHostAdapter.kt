/*
 * Implements ChatThreadHost by reading and writing the state of one ChatActivity, so thread code
 * can reach the screen through the interface instead of through the Activity type. Every read goes
 * to the Activity at call time and every assignment writes straight into it; the adapter keeps no
 * fields of its own besides the wrapped instance, so the Activity stays the single owner of the
 * state. Some interface members are write-only functions, a few are renamed on the way through,
 * and a final group acts on a ChatActivity passed in as an argument rather than the wrapped one.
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

/**
 * The concrete [ChatThreadHost]: a thin forwarding facade over [ChatActivity].
 * Getters forward field access to the Activity; void calls forward to the
 * matching Activity method.
 *
 * No behavior lives here — each member is an explicit delegate to [facade]
 * (the [activity] getter returns that same facade).
 */
class ChatThreadHostAdapter(private val facade: ChatActivity) : ChatThreadHost {
    /**
     * Returns the wrapped instance itself, so a caller comparing it by identity with another
     * ChatActivity compares against the same object every other member forwards to.
     */
    override val activity: ChatActivity get() = facade

    /**
     * Both read and write go to the Activity field each time, so a value set here is what the
     * Activity sees on its next read, with nothing held in the adapter.
     */
    override var backToPreviousFragment: ChatActivity?
        get() = facade.backToPreviousFragment
        set(v) { facade.backToPreviousFragment = v }
    override val chatMode: Int get() = facade.chatMode
    /**
     * Reads facade.dialog_id; the separate dialogId member further down forwards to a different
     * Activity member, and this class does not tie the two together.
     */
    override val dialog_id: Long get() = facade.dialog_id
    override var forwardingMessage: MessageObject?
        get() = facade.forwardingMessage
        set(v) { facade.forwardingMessage = v }
    override var forwardingMessageGroup: MessageObject.GroupedMessages?
        get() = facade.forwardingMessageGroup
        set(v) { facade.forwardingMessageGroup = v }
    override val forwardingPreviewView: MessagePreviewView? get() = facade.forwardingPreviewView
    override var forumTopic: TLRPC.TL_forumTopic?
        get() = facade.forumTopic
        set(v) { facade.forumTopic = v }
    override var highlightMessageQuoteFirstTime: Long
        get() = facade.highlightMessageQuoteFirstTime
        set(v) { facade.highlightMessageQuoteFirstTime = v }
    override var keyboardWasVisible: Boolean
        get() = facade.keyboardWasVisible
        set(v) { facade.keyboardWasVisible = v }
    override val mergeDialogId: Long get() = facade.mergeDialogId
    /**
     * Hands back whatever the Activity yields at call time, so a caller that mutates the list acts
     * on that object; the adapter takes no snapshot of its own.
     */
    override val messages: ArrayList<MessageObject>
        get() = facade.messages
    override val pinnedMessageIds: ArrayList<Int>
        get() = facade.pinnedMessageIds
    override val pinnedMessageObjects: HashMap<*, *>? get() = facade.pinnedMessageObjects
    /**
     * Exposed as a setter function with no matching getter, so holders of the interface can update
     * this Activity value but cannot read it back through this type.
     */
    override fun setReplyMaxReadId(v: Int) { facade.replyMaxReadId = v }
    override fun setReplyOriginalMessageId(v: Int) { facade.replyOriginalMessageId = v }
    override var replyingMessageObject: MessageObject?
        get() = facade.replyingMessageObject
        set(v) { facade.replyingMessageObject = v }
    override val replyingQuote: ChatActivity.ReplyQuote? get() = facade.replyingQuote
    override val replyingQuoteGroup: MessageObject.GroupedMessages? get() = facade.replyingQuoteGroup
    override val scrollToTopOnResume: Boolean get() = facade.scrollToTopOnResume
    override val searchItemVisible: Boolean get() = facade.searchItemVisible
    override val searchingHashtag: String? get() = facade.searchingHashtag
    override val searchingQuery: String? get() = facade.searchingQuery
    override val secretVoicePlayer: SecretVoicePlayer? get() = facade.secretVoicePlayer
    /**
     * The three selection arrays are returned as the Activity provides them; what each index means
     * and how large the arrays are is defined by the Activity, not here.
     */
    override val selectedMessagesIds: Array<SparseArray<MessageObject>>
        get() = facade.selectedMessagesIds
    override val selectedMessagesCanCopyIds: Array<SparseArray<MessageObject>>
        get() = facade.selectedMessagesCanCopyIds
    override val selectedMessagesCanStarIds: Array<SparseArray<MessageObject>>
        get() = facade.selectedMessagesCanStarIds
    override val selectionReactionsOverlay: ChatSelectionReactionMenuOverlay? get() = facade.selectionReactionsOverlay
    /**
     * Like the reply setters above, the thread read ids and the thread message id are write-only
     * through this interface.
     */
    override fun setThreadMaxInboxReadId(v: Int) { facade.threadMaxInboxReadId = v }
    override fun setThreadMaxOutboxReadId(v: Int) { facade.threadMaxOutboxReadId = v }
    override fun setThreadMessageId(v: Long) { facade.threadMessageId = v }
    override var threadMessageObject: MessageObject?
        get() = facade.threadMessageObject
        set(v) { facade.threadMessageObject = v }
    override var threadMessageObjects: java.util.ArrayList<MessageObject?>?
        get() = facade.threadMessageObjects
        set(v) { facade.threadMessageObjects = v }
    override val topicChangedFromMessage: Boolean get() = facade.topicChangedFromMessage
    override var topicStarterMessageObject: MessageObject?
        get() = facade.topicStarterMessageObject
        set(v) { facade.topicStarterMessageObject = v }
    override val undoView: UndoView? get() = facade.undoView
    override val unreadMessageObject: MessageObject?
        get() = facade.unreadMessageObject
    override val wasManualScroll: Boolean get() = facade.wasManualScroll
    /**
     * These view getters are nullable, so callers must check each one before use.
     */
    override val chatAdapter: ChatActivityAdapter? get() = facade.chatAdapter
    override val chatLayoutManager: GridLayoutManagerFixed? get() = facade.chatLayoutManager
    override val chatListView: ChatListRecyclerView? get() = facade.chatListView
    /**
     * Null while the Activity shows a private chat (no chat set).
     */
    override val currentChat: TLRPC.Chat? get() = facade.currentChat
    override val chatActivityEnterView: ChatActivityEnterView? get() = facade.chatActivityEnterView
    /**
     * Null until the Activity has the full chat info.
     */
    override val chatInfo: TLRPC.ChatFull? get() = facade.chatInfo
    override val instantCameraView: InstantCameraView? get() = facade.instantCameraView
    override val searchItem: ActionBarMenuItem? get() = facade.searchItem
    /**
     * Null while no scrim popup window is open.
     */
    override val scrimPopupWindow: ActionBarPopupWindow? get() = facade.scrimPopupWindow
    override var messagePreviewParams: MessagePreviewParams?
        get() = facade.messagePreviewParams
        set(v) { facade.messagePreviewParams = v }
    override val messageSuggestionParams: MessageSuggestionParams? get() = facade.messageSuggestionParams
    override val themeDelegate: ThemeDelegate get() = facade.themeDelegate
    override val topicsTabs: TopicsTabsView? get() = facade.topicsTabs
    override val isSubscriberSuggestions: Boolean get() = facade.isSubscriberSuggestions
    override var isComments: Boolean
        get() = facade.isComments
        set(v) { facade.isComments = v }
    override var isTopic: Boolean
        get() = facade.isTopic
        set(v) { facade.isTopic = v }
    override fun setReplyOriginalChat(v: TLRPC.Chat?) { facade.replyOriginalChat = v }
    override val replyingTopMessage: MessageObject? get() = facade.replyingTopMessage
    /**
     * Interface name and Activity field differ: this property reads and writes
     * facade.highlightQuoteMessageId, not a field called highlightMessageId.
     */
    override var highlightMessageId: Int
        get() = facade.highlightQuoteMessageId
        set(v) { facade.highlightQuoteMessageId = v }
    /**
     * Another renamed pair: this property maps to facade.highlightQuote.
     */
    override var highlightMessageQuote: String?
        get() = facade.highlightQuote
        set(v) { facade.highlightQuote = v }
    override var highlightMessageQuoteFirst: Boolean
        get() = facade.highlightMessageQuoteFirst
        set(v) { facade.highlightMessageQuoteFirst = v }
    /**
     * Maps to facade.highlightQuoteOffset; of the highlight properties here only these three are
     * renamed, while highlightMessageQuoteFirstTime, highlightMessageQuoteFirst,
     * highlightPollOptionId and highlightTaskId keep the Activity's own names.
     */
    override var highlightMessageQuoteOffset: Int
        get() = facade.highlightQuoteOffset
        set(v) { facade.highlightQuoteOffset = v }
    override var highlightPollOptionId: ByteArray?
        get() = facade.highlightPollOptionId
        set(v) { facade.highlightPollOptionId = v }
    override var highlightTaskId: Int?
        get() = facade.highlightTaskId
        set(v) { facade.highlightTaskId = v }
    override var showNoQuoteAlert: Boolean
        get() = facade.showNoQuoteAlert
        set(v) { facade.showNoQuoteAlert = v }
    override val actionBar: ActionBar? get() = facade.actionBar
    override val parentActivity: Activity? get() = facade.parentActivity
    override val parentLayout: INavigationLayout? get() = facade.parentLayout
    /**
     * Navigation and sheet calls run the Activity's own implementations, so their effect on the
     * fragment stack is decided there.
     */
    override fun finishFragment() { facade.finishFragment() }
    override fun hasShownSheet(): Boolean = facade.hasShownSheet()
    override fun closeSheet() { facade.closeSheet() }
    override fun removeSelfFromStack() { facade.removeSelfFromStack() }
    /**
     * Returns the Activity's boolean unchanged, so a false from the Activity reaches the caller as
     * is.
     */
    override fun presentFragment(fragment: BaseFragment, animated: Boolean): Boolean = facade.presentFragment(fragment, animated)
    /**
     * Returns whatever the Activity returns, and the declared type allows that to be null.
     */
    override fun showDialog(dialog: Dialog?): Dialog? = facade.showDialog(dialog)
    /**
     * Distinct from dialog_id above: each forwards to its own Activity member.
     */
    override val dialogId: Long get() = facade.dialogId
    override val topicId: Long get() = facade.topicId
    override val messageChatSendParams: SendMessageChatArguments? get() = facade.messageChatSendParams
    override val sendMonoForumPeerId: Long get() = facade.sendMonoForumPeerId
    override val sendMessageSuggestionParams: MessageSuggestionParams? get() = facade.sendMessageSuggestionParams
    /**
     * A lookup that finds nothing comes back as the Activity's null result, with no fallback added
     * here.
     */
    override fun getGroup(id: Long): MessageObject.GroupedMessages? = facade.getGroup(id)
    override fun getScrollingOffsetForView(v: View?): Int = facade.getScrollingOffsetForView(v)
    override val isReport: Boolean get() = facade.isReport
    override fun hasTextSelection(): Boolean = facade.hasTextSelection()
    override fun clearTextSelection() { facade.clearTextSelection() }
    override fun closeMenu() { facade.closeMenu() }
    override fun createUndoView() { facade.createUndoView() }
    override fun addToPulledDialogsMyself() { facade.addToPulledDialogsMyself() }
    override fun hideActionMode() { facade.hideActionMode() }
    /**
     * The notify flag is passed through untouched; what it changes is up to the Activity.
     */
    override fun hideFieldPanel(notify: Boolean) { facade.hideFieldPanel(notify) }
    override val isMessagesSearchListVisible: Boolean get() = facade.isMessagesSearchListVisible
    override fun showMessagesSearchListView(show: Boolean) { facade.showMessagesSearchListView(show) }
    /**
     * The list is passed as given; the adapter neither checks it for emptiness nor builds a new
     * one.
     */
    override fun showFieldPanelForForward(show: Boolean, items: java.util.ArrayList<MessageObject>) {
        facade.showFieldPanelForForward(show, items)
    }
    override fun showFieldPanelForReplyQuote(obj: MessageObject?, quote: ChatActivity.ReplyQuote?) {
        facade.showFieldPanelForReplyQuote(obj, quote)
    }
    override fun moveScrollToLastMessage(checkTranslation: Boolean) { facade.moveScrollToLastMessage(checkTranslation) }
    override fun startMessageUnselect() { facade.startMessageUnselect() }
    override fun updatePinnedMessageView(animated: Boolean) { facade.updatePinnedMessageView(animated) }
    override fun updateTopPanel(animated: Boolean) { facade.updateTopPanel(animated) }
    override fun updateSelectedMessageReactions() { facade.updateSelectedMessageReactions() }
    override fun updateBottomOverlay() { facade.updateBottomOverlay() }
    override val isInPollAddOptionMode: Boolean get() = facade.isInPollAddOptionMode
    override fun pollAddOptionModeClose() { facade.pollAddOptionModeClose() }
    /**
     * The interface accepts a null message, but obj!! throws NullPointerException on a null obj
     * before the Activity is reached, so callers must pass a non-null message; cell may still be
     * null.
     */
    override fun setCellSelectionBackground(obj: MessageObject?, cell: ChatMessageCell?, pos: Int, isBlur: Boolean) {
        facade.setCellSelectionBackground(obj!!, cell, pos, isBlur)
    }
    /**
     * Controller and config getters are declared non-null and are fetched from the Activity on
     * every read, never held by the adapter.
     */
    override val messagesController: MessagesController get() = facade.messagesController
    override val messagesStorage: MessagesStorage get() = facade.messagesStorage
    override val mediaDataController: MediaDataController get() = facade.mediaDataController
    override val sendMessagesHelper: SendMessagesHelper get() = facade.sendMessagesHelper
    override val userConfig: UserConfig get() = facade.userConfig
    override val currentAccount: Int get() = facade.currentAccount
    /**
     * Null while no scrim view is set.
     */
    override val scrimView: View? get() = facade.scrimView

    // Accessors that act on a given ChatActivity rather than the wrapped one.
    override fun chatActivityEnterViewOf(activity: ChatActivity): ChatActivityEnterView? = activity.chatActivityEnterView

    /**
     * Writes to the activity argument, which need not be the wrapped facade, so one host can set
     * reply state on another chat screen.
     */
    override fun setReplyingQuoteGroupOf(activity: ChatActivity, quoteGroup: MessageObject.GroupedMessages) {
        activity.replyingQuoteGroup = quoteGroup
    }

    /**
     * Same pattern as above: the top message lands on the given activity, and a null topMessage is
     * accepted and assigned.
     */
    override fun setReplyingTopMessageOf(activity: ChatActivity, topMessage: MessageObject?) {
        activity.replyingTopMessage = topMessage
    }

    /**
     * Registers the runnable through the given activity's setter method rather than a field, so
     * whatever that method does with it still applies.
     */
    override fun setOnHideFieldPanelRunnableOf(activity: ChatActivity, runnable: Runnable) {
        activity.setOnHideFieldPanelRunnable(runnable)
    }

}
