/*
 * Declares the contract through which message-mutation code reads and changes a chat screen's
 * state without holding the screen itself. Most getters hand back the live collections and
 * primitive arrays, so callers change state by mutating what they receive. Setters exist only for
 * scalar fields, which cannot be changed that way. The remaining members expose the account's
 * controllers and storage, and trigger view refreshes that take no message data and so work from
 * whatever the shared state holds when they are called.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.util.SparseArray
import android.view.View

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.ArrayList
import java.util.HashMap

import org.sylelin.messenger.BotForumHelper
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.Adapters.MessagesSearchAdapter
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.chat.ChatActivityDraftMessageMeasureController
import org.sylelin.ui.recyclerview.ChatListItemAnimator

/**
 * Host boundary for message mutations: accessors for the chat state they
 * read and write, plus the chat helpers they call.
 */
interface ChatMessageMutationsHost {
    fun getCurrentAccount(): Int

    fun getDialog_id(): Long

    fun getClassGuid(): Int

    fun getParentFragment(): ChatActivity

    fun getParentLayout(): INavigationLayout?

    fun getMessages(): ArrayList<MessageObject>

    /**
     * Each element is a separate id-to-message map chosen by index, so a caller must use the same
     * index when it adds a message and when it later looks it up or removes it.
     */
    fun getMessagesDict(): Array<SparseArray<MessageObject>>

    fun getMessagesByDays(): HashMap<Int, ArrayList<MessageObject>>

    fun getMessagesByDaysSorted(): SparseArray<ArrayList<MessageObject>>

    fun getRepliesMessagesDict(): SparseArray<ArrayList<MessageObject>>

    fun getConversionMessages(): LongSparseArray<MessageObject>

    fun getGroupedMessagesMap(): LongSparseArray<MessageObject.GroupedMessages>

    fun getPolls(): LongSparseArray<ArrayList<MessageObject>>

    fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>

    /**
     * There is no setter for this bound: callers write into the returned array's elements. The min
     * id, date and end-reached arrays below follow the same rule.
     */
    fun getMaxMessageId(): IntArray

    fun getMinMessageId(): IntArray

    fun getMaxDate(): IntArray

    fun getMinDate(): IntArray

    fun getEndReached(): BooleanArray

    fun getCacheEndReached(): BooleanArray

    /**
     * A mutable list that callers add to or remove from directly; no setter replaces it.
     */
    fun getWaitingForLoad(): ArrayList<Int>

    fun getLastLoadIndex(): Int

    fun setLastLoadIndex(value: Int)

    fun getLoading(): Boolean

    fun setLoading(value: Boolean)

    fun getBotButtons(): MessageObject?

    fun setBotButtons(value: MessageObject?)

    fun getBotUser(): String?

    fun setBotUser(value: String?)

    fun setCanShowPagedownButton(value: Boolean)

    fun getChatMode(): Int

    fun getCurrentChat(): TLRPC.Chat?

    fun getCurrentUser(): TLRPC.User?

    fun getCurrentEncryptedChat(): TLRPC.EncryptedChat?

    fun getMergeDialogId(): Long

    fun getThreadMessageObject(): MessageObject?

    fun getThreadMessageId(): Long

    fun getReplyMaxReadId(): Int

    fun isTopic(): Boolean

    fun getReversed(): Boolean

    fun getReplyOriginalChat(): TLRPC.Chat?

    fun getReplyOriginalMessageId(): Int

    fun getPinnedMessageObjects(): HashMap<Int, MessageObject>

    fun getPinnedMessageIds(): ArrayList<Int>

    fun setLoadedPinnedMessagesCount(value: Int)

    fun getTotalPinnedMessagesCount(): Int

    fun setTotalPinnedMessagesCount(value: Int)

    fun getCurrentPinnedMessageId(): Int

    fun setCurrentPinnedMessageId(value: Int)

    fun getReplyingMessageObject(): MessageObject?

    fun setReplyingMessageObject(value: MessageObject?)

    fun setReplyingQuote(value: ChatActivity.ReplyQuote?)

    fun getSelectedObject(): MessageObject?

    fun getSelectedObjectGroup(): MessageObject.GroupedMessages?

    fun getEditingMessageObject(): MessageObject?

    fun getUnreadMessageObject(): MessageObject?

    fun setUnreadMessageObject(value: MessageObject?)

    /**
     * Write-only in this contract: there is no getter for the first-unread id, the last-message id
     * or the unread-after id, so mutation code cannot read back what it set.
     */
    fun setFirst_unread_id(value: Int)

    fun setLast_message_id(value: Int)

    fun setCreateUnreadMessageAfterId(value: Int)

    fun getScheduledMessagesCount(): Int

    fun setScheduledMessagesCount(value: Int)

    /**
     * Declared non-null, so an implementation has to supply the list view or fail. The layout
     * manager, adapter and item animator below are declared the same way, while the enter view and
     * the later views are nullable.
     */
    fun getChatListView(): RecyclerListView

    fun getChatLayoutManager(): LinearLayoutManager

    fun getChatAdapter(): ChatActivityAdapter

    fun getChatActivityEnterView(): ChatActivityEnterView?

    fun getChatListItemAnimator(): ChatListItemAnimator

    fun getMessagesSearchAdapter(): MessagesSearchAdapter?

    fun getAvatarContainer(): ChatAvatarContainer?

    fun getSavedMessagesTagHint(): HintView2?

    fun getVideoConversionTimeHint(): HintView2?

    fun getFilteredMessagesDict(): LongSparseArray<MessageObject>?

    fun getFilteredMessagesByDays(): LongSparseArray<ArrayList<MessageObject>>

    fun getBotDraftAnimationsPool(): BotForumHelper.BotDraftAnimationsPool

    fun getBotDraftHeightController(): ChatActivityDraftMessageMeasureController

    fun getHintMessageObject(): MessageObject?

    fun setHintMessageObject(value: MessageObject?)

    fun setHintMessageType(value: Int)

    fun getConnectionsManager(): ConnectionsManager

    fun getMessagesController(): MessagesController

    fun getMessagesStorage(): MessagesStorage

    fun getMediaDataController(): MediaDataController

    fun getNotificationCenter(): NotificationCenter

    fun getScrollingOffsetForView(view: View): Int

    fun getTopicId(): Long

    fun isThreadChat(): Boolean

    fun getPinnedMessagesCount(): Int

    /**
     * Takes the screen to inspect as an argument, so it can read the dialog id of a chat screen
     * other than the host's own.
     */
    fun getOtherDialogId(chatActivity: ChatActivity): Long

    fun needRemovePreviousSameChatActivity(chatActivity: ChatActivity): Boolean

    /**
     * Also reads from the fragment passed in rather than from the host, so it works for any
     * fragment, not just the current chat.
     */
    fun arguments(baseFragment: BaseFragment): Bundle?

    fun fallbackFieldPanel()

    fun updateReplyMessageHeader(animated: Boolean)

    fun updateActionModeTitle()

    fun updatePinnedMessageView(animated: Boolean)

    fun showProgressView(show: Boolean)

    fun updatePagedownButtonVisibility(animated: Boolean)

    fun showMentionDownButton(show: Boolean, animated: Boolean)

    fun removeUnreadPlane(animateRemoveAfter: Boolean)

    fun updateVisibleRows()

    fun updateBottomOverlay()

    fun updateScheduledInterface(notify: Boolean)

    fun invalidatePremiumBlocked()

    fun hideFieldPanel(notify: Boolean)

    fun addToSelectedMessages(messageObject: MessageObject, longtap: Boolean, isGrouped: Boolean)

    fun closeMenu()

    fun updateReplyMessageOwners(replyMessageId: Int, replyMessageObject: MessageObject)

    fun updatePinnedTopicStarterMessage()

    /**
     * Accepts null; this contract leaves the handling of null to the implementation.
     */
    fun removeMessageObject(messageObject: MessageObject?)
}
