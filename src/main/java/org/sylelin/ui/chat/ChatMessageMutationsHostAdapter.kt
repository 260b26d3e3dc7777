/*
 * Implements the mutation host by delegating each member straight to a single ChatActivity held
 * for the adapter's lifetime. Getters return the activity's own collection and array references,
 * so a mutation made through them lands in the activity at once and is seen by every other reader.
 * Setters assign fields or call the activity's setter methods, and the update and show methods
 * forward their arguments unchanged. Three members ignore the wrapped activity and read from the
 * object passed in, and four assert that a view field is non-null.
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
 * Forwards every host call to the wrapped [ChatActivity]. Reads return the
 * live Activity state, not a copy.
 */
class ChatMessageMutationsHostAdapter(private val facade: ChatActivity) : ChatMessageMutationsHost {
    /**
     * Every read goes to the activity at the time of the call, so two calls can return different
     * values. A caller that needs one stable value should read once and keep it.
     */
    override fun getCurrentAccount(): Int = facade.currentAccount

    override fun getDialog_id(): Long = facade.dialog_id

    override fun getClassGuid(): Int = facade.classGuid

    /**
     * Returns the wrapped activity itself, the same instance that every delegation in this class
     * goes to.
     */
    override fun getParentFragment(): ChatActivity = facade

    override fun getParentLayout(): INavigationLayout? = facade.parentLayout

    override fun getMessages(): ArrayList<MessageObject> = facade.messages

    /**
     * The maps are shared with the activity, so adding a message here without also adding it to
     * getMessages leaves the two out of step. The adapter does nothing to keep them aligned.
     */
    override fun getMessagesDict(): Array<SparseArray<MessageObject>> = facade.messagesDict

    override fun getMessagesByDays(): HashMap<Int, ArrayList<MessageObject>> = facade.messagesByDays

    override fun getMessagesByDaysSorted(): SparseArray<ArrayList<MessageObject>> = facade.messagesByDaysSorted

    override fun getRepliesMessagesDict(): SparseArray<ArrayList<MessageObject>> = facade.repliesMessagesDict

    override fun getConversionMessages(): LongSparseArray<MessageObject> = facade.conversionMessages

    override fun getGroupedMessagesMap(): LongSparseArray<MessageObject.GroupedMessages> = facade.groupedMessagesMap

    override fun getPolls(): LongSparseArray<ArrayList<MessageObject>> = facade.polls

    override fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>> = facade.selectedMessagesIds

    /**
     * Callers write elements in place. For example, setting element 0 to 500 makes
     * facade.maxMessageId[0] read 500 at once, because both names refer to one array.
     */
    override fun getMaxMessageId(): IntArray = facade.maxMessageId

    override fun getMinMessageId(): IntArray = facade.minMessageId

    override fun getMaxDate(): IntArray = facade.maxDate

    override fun getMinDate(): IntArray = facade.minDate

    override fun getEndReached(): BooleanArray = facade.endReached

    override fun getCacheEndReached(): BooleanArray = facade.cacheEndReached

    override fun getWaitingForLoad(): ArrayList<Int> = facade.waitingForLoad

    override fun getLastLoadIndex(): Int = facade.lastLoadIndex

    /**
     * Only assigns the value. The load index is a plain Int, so a caller's read-then-set is two
     * separate calls and is not done as one step.
     */
    override fun setLastLoadIndex(value: Int) {
        facade.lastLoadIndex = value
    }

    override fun getLoading(): Boolean = facade.loading

    override fun setLoading(value: Boolean) {
        facade.loading = value
    }

    override fun getBotButtons(): MessageObject? = facade.botButtons

    override fun setBotButtons(value: MessageObject?) {
        facade.botButtons = value
    }

    override fun getBotUser(): String? = facade.botUser

    override fun setBotUser(value: String?) {
        facade.botUser = value
    }

    override fun setCanShowPagedownButton(value: Boolean) {
        facade.canShowPagedownButton = value
    }

    override fun getChatMode(): Int = facade.chatMode

    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat

    override fun getCurrentUser(): TLRPC.User? = facade.currentUser

    override fun getCurrentEncryptedChat(): TLRPC.EncryptedChat? = facade.currentEncryptedChat

    override fun getMergeDialogId(): Long = facade.mergeDialogId

    override fun getThreadMessageObject(): MessageObject? = facade.threadMessageObject

    override fun getThreadMessageId(): Long = facade.threadMessageId

    override fun getReplyMaxReadId(): Int = facade.replyMaxReadId

    override fun isTopic(): Boolean = facade.isTopic

    override fun getReversed(): Boolean = facade.reversed

    override fun getReplyOriginalChat(): TLRPC.Chat? = facade.replyOriginalChat

    override fun getReplyOriginalMessageId(): Int = facade.replyOriginalMessageId

    override fun getPinnedMessageObjects(): HashMap<Int, MessageObject> = facade.pinnedMessageObjects

    override fun getPinnedMessageIds(): ArrayList<Int> = facade.pinnedMessageIds

    override fun setLoadedPinnedMessagesCount(value: Int) {
        facade.loadedPinnedMessagesCount = value
    }

    override fun getTotalPinnedMessagesCount(): Int = facade.totalPinnedMessagesCount

    override fun setTotalPinnedMessagesCount(value: Int) {
        facade.totalPinnedMessagesCount = value
    }

    override fun getCurrentPinnedMessageId(): Int = facade.currentPinnedMessageId

    override fun setCurrentPinnedMessageId(value: Int) {
        facade.currentPinnedMessageId = value
    }

    override fun getReplyingMessageObject(): MessageObject? = facade.replyingMessageObject

    override fun setReplyingMessageObject(value: MessageObject?) {
        facade.replyingMessageObject = value
    }

    override fun setReplyingQuote(value: ChatActivity.ReplyQuote?) {
        facade.replyingQuote = value
    }

    override fun getSelectedObject(): MessageObject? = facade.selectedObject

    override fun getSelectedObjectGroup(): MessageObject.GroupedMessages? = facade.selectedObjectGroup

    override fun getEditingMessageObject(): MessageObject? = facade.editingMessageObject

    override fun getUnreadMessageObject(): MessageObject? = facade.unreadMessageObject

    override fun setUnreadMessageObject(value: MessageObject?) {
        facade.unreadMessageObject = value
    }

    /**
     * Calls the activity's setter method rather than assigning a field, so whatever that setter
     * does runs here too. The last-message id below is forwarded the same way.
     */
    override fun setFirst_unread_id(value: Int) {
        facade.setFirst_unread_id(value)
    }

    override fun setLast_message_id(value: Int) {
        facade.setLast_message_id(value)
    }

    /**
     * Unlike the two ids above, this one is a direct field assignment.
     */
    override fun setCreateUnreadMessageAfterId(value: Int) {
        facade.createUnreadMessageAfterId = value
    }

    override fun getScheduledMessagesCount(): Int = facade.scheduledMessagesCount

    override fun setScheduledMessagesCount(value: Int) {
        facade.scheduledMessagesCount = value
    }

    /**
     * Asserts non-null with !!. Calling this while the activity's list view is null throws
     * NullPointerException rather than returning null. The layout manager, adapter and item
     * animator getters below behave the same way.
     */
    override fun getChatListView(): RecyclerListView = facade.chatListView!!

    override fun getChatLayoutManager(): LinearLayoutManager = facade.chatLayoutManager!!

    override fun getChatAdapter(): ChatActivityAdapter = facade.chatAdapter!!

    /**
     * Passes null through, unlike the list-view getters above, so callers must check the result.
     */
    override fun getChatActivityEnterView(): ChatActivityEnterView? = facade.chatActivityEnterView

    override fun getChatListItemAnimator(): ChatListItemAnimator = facade.chatListItemAnimator!!

    override fun getMessagesSearchAdapter(): MessagesSearchAdapter? = facade.messagesSearchAdapter

    override fun getAvatarContainer(): ChatAvatarContainer? = facade.avatarContainer

    override fun getSavedMessagesTagHint(): HintView2? = facade.savedMessagesTagHint

    override fun getVideoConversionTimeHint(): HintView2? = facade.videoConversionTimeHint

    override fun getFilteredMessagesDict(): LongSparseArray<MessageObject>? = facade.filteredMessagesDict

    /**
     * Non-null here, while the filtered dictionary above it may be null; the adapter passes both
     * through as the activity holds them.
     */
    override fun getFilteredMessagesByDays(): LongSparseArray<ArrayList<MessageObject>> = facade.filteredMessagesByDays

    override fun getBotDraftAnimationsPool(): BotForumHelper.BotDraftAnimationsPool = facade.botDraftAnimationsPool

    override fun getBotDraftHeightController(): ChatActivityDraftMessageMeasureController = facade.botDraftHeightController

    override fun getHintMessageObject(): MessageObject? = facade.hintMessageObject

    override fun setHintMessageObject(value: MessageObject?) {
        facade.hintMessageObject = value
    }

    override fun setHintMessageType(value: Int) {
        facade.hintMessageType = value
    }

    override fun getConnectionsManager(): ConnectionsManager = facade.connectionsManager

    override fun getMessagesController(): MessagesController = facade.messagesController

    override fun getMessagesStorage(): MessagesStorage = facade.messagesStorage

    override fun getMediaDataController(): MediaDataController = facade.mediaDataController

    override fun getNotificationCenter(): NotificationCenter = facade.notificationCenter

    /**
     * Delegates directly; the adapter adds no checks on the view passed in.
     */
    override fun getScrollingOffsetForView(view: View): Int = facade.getScrollingOffsetForView(view)

    override fun getTopicId(): Long = facade.topicId

    override fun isThreadChat(): Boolean = facade.isThreadChat

    override fun getPinnedMessagesCount(): Int = facade.pinnedMessagesCount

    /**
     * Reads the argument, not the wrapped activity. Passing the wrapped activity gives the same
     * value as getDialog_id.
     */
    override fun getOtherDialogId(chatActivity: ChatActivity): Long = chatActivity.dialog_id

    /**
     * Also reads from the given activity, so callers can query the flag on a chat screen other
     * than the wrapped one.
     */
    override fun needRemovePreviousSameChatActivity(chatActivity: ChatActivity): Boolean =
        chatActivity.needRemovePreviousSameChatActivity

    /**
     * Returns the given fragment's arguments bundle, which may be null; the wrapped activity plays
     * no part.
     */
    override fun arguments(baseFragment: BaseFragment): Bundle? = baseFragment.arguments

    /**
     * This and the following expression bodies typed Unit are pure forwards. Arguments pass
     * through unchanged, and nothing runs before or after the activity call.
     */
    override fun fallbackFieldPanel(): Unit = facade.fallbackFieldPanel()

    override fun updateReplyMessageHeader(animated: Boolean): Unit = facade.updateReplyMessageHeader(animated)

    override fun updateActionModeTitle(): Unit = facade.updateActionModeTitle()

    override fun updatePinnedMessageView(animated: Boolean): Unit = facade.updatePinnedMessageView(animated)

    override fun showProgressView(show: Boolean): Unit = facade.showProgressView(show)

    override fun updatePagedownButtonVisibility(animated: Boolean): Unit =
        facade.updatePagedownButtonVisibility(animated)

    override fun showMentionDownButton(show: Boolean, animated: Boolean): Unit =
        facade.showMentionDownButton(show, animated)

    override fun removeUnreadPlane(animateRemoveAfter: Boolean): Unit = facade.removeUnreadPlane(animateRemoveAfter)

    override fun updateVisibleRows(): Unit = facade.updateVisibleRows()

    override fun updateBottomOverlay(): Unit = facade.updateBottomOverlay()

    override fun updateScheduledInterface(notify: Boolean): Unit = facade.updateScheduledInterface(notify)

    override fun invalidatePremiumBlocked(): Unit = facade.invalidatePremiumBlocked()

    override fun hideFieldPanel(notify: Boolean): Unit = facade.hideFieldPanel(notify)

    /**
     * The long-tap and grouped flags are passed through as given, so their meaning is decided
     * entirely by the activity.
     */
    override fun addToSelectedMessages(messageObject: MessageObject, longtap: Boolean, isGrouped: Boolean): Unit =
        facade.addToSelectedMessages(messageObject, longtap, isGrouped)

    override fun closeMenu(): Unit = facade.closeMenu()

    override fun updateReplyMessageOwners(replyMessageId: Int, replyMessageObject: MessageObject): Unit =
        facade.updateReplyMessageOwners(replyMessageId, replyMessageObject)

    override fun updatePinnedTopicStarterMessage(): Unit = facade.updatePinnedTopicStarterMessage()

    /**
     * Drops null without any effect, so the activity's method only ever receives a non-null
     * message. The caller gets no signal that nothing was removed.
     */
    override fun removeMessageObject(messageObject: MessageObject?) {
        if (messageObject != null) {
            facade.removeMessageObject(messageObject)
        }
    }
}
