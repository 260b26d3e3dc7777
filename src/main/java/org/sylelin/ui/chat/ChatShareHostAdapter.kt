/*
 * Implements ChatShareHost by forwarding reads and writes to one ChatActivity instance. Most
 * getters return the activity's field as it is, nullable. Where the return type is non-null, the
 * getter wraps the field in checkNotNull, so a missing value throws IllegalStateException naming
 * the field. Setters write straight back into the activity, so any change made through the host is
 * shared with the activity. getGroupedMessagesMap hands out a copy. getForward and getMODE_SEARCH
 * return literals and do not read the activity.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.content.DialogInterface
import android.util.SparseArray
import android.widget.FrameLayout
import android.widget.TextView

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.GridLayoutManagerFixed

import java.util.ArrayList
import java.util.HashMap

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Adapters.MessagesSearchAdapter
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.HintView
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.Reactions.ChatSelectionReactionMenuOverlay
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.TopicSeparator
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.UnreadCounterTextView
import org.sylelin.ui.Components.chat.ChatActivitySearchContainer
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.layouts.ChatActivityActionsButtonsLayout

/**
 * The same ChatActivity is the object every accessor here reads and writes, and also the argument
 * passed to ChatZoneHostAdapter, so inherited members and these overrides work on one activity
 * instance.
 */
class ChatShareHostAdapter(private val facade: ChatActivity) : ChatZoneHostAdapter(facade), ChatShareHost {

    override fun getContentView(): ChatActivityFragmentView? = facade.contentView

    override fun getChatAdapter(): ChatActivityAdapter? = facade.chatAdapter

    override fun getChatLayoutManager(): GridLayoutManagerFixed? = facade.chatLayoutManager

    override fun getChatMode(): Int = facade.chatMode

    override fun getChatInputViewsContainer(): ChatInputViewsContainer? = facade.chatInputViewsContainer

    override fun getActionsButtonsLayout(): ChatActivityActionsButtonsLayout? = facade.actionsButtonsLayout

    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat

    override fun getCurrentUser(): TLRPC.User? = facade.currentUser

    override fun getChatInfo(): TLRPC.ChatFull? = facade.chatInfo

    override fun getEditingMessageObject(): MessageObject? = facade.editingMessageObject

    /**
     * The setters store values straight into the activity field, with no copy or check in between,
     * so the value set here is the one the activity reads next.
     */
    override fun setEditingMessageObject(editingMessageObject: MessageObject?) {
        facade.editingMessageObject = editingMessageObject
    }

    override fun getReplyingMessageObject(): MessageObject? = facade.replyingMessageObject

    override fun setReplyingMessageObject(obj: MessageObject?) {
        facade.replyingMessageObject = obj
    }

    override fun getReplyingQuote(): ChatActivity.ReplyQuote? = facade.replyingQuote

    override fun setReplyingQuote(quote: ChatActivity.ReplyQuote?) {
        facade.replyingQuote = quote
    }

    override fun getMessageSuggestionParams(): MessageSuggestionParams? = facade.messageSuggestionParams

    override fun setMessageSuggestionParams(messageSuggestionParams: MessageSuggestionParams?) {
        facade.messageSuggestionParams = messageSuggestionParams
    }

    override fun getChatActivityEnterView(): ChatActivityEnterView? = facade.chatActivityEnterView

    override fun getChatAttachAlert(): ChatAttachAlert? = facade.chatAttachAlert

    override fun setChatAttachAlert(chatAttachAlert: ChatAttachAlert?) {
        facade.chatAttachAlert = chatAttachAlert
    }

    override fun getUndoView(): UndoView? = facade.undoView

    override fun getMentionContainer(): MentionsContainerView? = facade.mentionContainer

    override fun getOpenKeyboardOnAttachMenuClose(): Boolean = facade.openKeyboardOnAttachMenuClose

    override fun setOpenKeyboardOnAttachMenuClose(open: Boolean) {
        facade.openKeyboardOnAttachMenuClose = open
    }

    override fun isInsideContainer(): Boolean = facade.isInsideContainer

    override fun isTopic(): Boolean = facade.isTopic

    override fun getThreadMessageObject(): MessageObject? = facade.threadMessageObject

    override fun getThreadMessageId(): Long = facade.threadMessageId

    override fun getMergeDialogId(): Long = facade.mergeDialogId

    override fun getDialogFolderId(): Int = facade.dialogFolderId

    override fun getDialogFilterId(): Int = facade.dialogFilterId

    /**
     * checkNotNull returns the same reference it was given, so callers get the activity's own
     * list, not a copy, and changes made through it reach the activity. If the field is still
     * null, the call throws instead of passing null to Kotlin code.
     */
    override fun getMessages(): ArrayList<*> = checkNotNull(facade.messages) { "messages is null" }

    /**
     * This is the activity's own array, so element writes made by callers are seen by the
     * activity. It gets the same null check as the list above.
     */
    override fun getEndReached(): BooleanArray = checkNotNull(facade.endReached) { "endReached is null" }

    override fun getLastLoadIndex(): Int = facade.lastLoadIndex

    override fun setLastLoadIndex(index: Int) {
        facade.lastLoadIndex = index
    }

    override fun getReplyMaxReadId(): Int = facade.replyMaxReadId

    /**
     * Builds a new LongSparseArray rather than returning the activity's map. Entries are copied
     * index by index, so adding or removing entries in the result leaves the activity's map
     * unchanged, while the value objects are still shared. For example, a source holding keys 5
     * and 9 gives a new array with the same two key/value pairs. An empty source gives an empty
     * result.
     */
    override fun getGroupedMessagesMap(): LongSparseArray<Any?> {
        val map = facade.groupedMessagesMap
        val out = LongSparseArray<Any?>(map.size())
        for (i in 0 until map.size()) {
            out.put(map.keyAt(i), map.valueAt(i))
        }
        return out
    }

    /**
     * Only the outer array is guaranteed non-null; its SparseArray elements may still be null, as
     * the return type allows.
     */
    override fun getSelectedMessagesIds(): Array<out SparseArray<*>?> =
        checkNotNull(facade.selectedMessagesIds) { "selectedMessagesIds is null" }

    override fun getCanForwardMessagesCount(): Int = facade.canForwardMessagesCount

    override fun getFwdRestrictedTopHint(): HintView? = facade.fwdRestrictedTopHint

    override fun setFwdRestrictedTopHint(view: HintView?) {
        facade.fwdRestrictedTopHint = view
    }

    override fun getFwdRestrictedBottomHint(): HintView? = facade.fwdRestrictedBottomHint

    override fun setFwdRestrictedBottomHint(view: HintView?) {
        facade.fwdRestrictedBottomHint = view
    }

    override fun getSelectionReactionsOverlay(): ChatSelectionReactionMenuOverlay? =
        facade.selectionReactionsOverlay

    override fun getBottomOverlayProgress(): RadialProgressView? = facade.bottomOverlayProgress

    override fun getBottomOverlayAnimation(): AnimatorSet? = facade.bottomOverlayAnimation

    override fun setBottomOverlayAnimation(animation: AnimatorSet?) {
        facade.bottomOverlayAnimation = animation
    }

    override fun getBottomOverlayChatText(): UnreadCounterTextView? = facade.bottomOverlayChatText

    override fun getBottomOverlayLinks(): Boolean = facade.bottomOverlayLinks

    override fun getBottomOverlayLinksText():
        LinkSpanDrawable.LinksTextView? = facade.bottomOverlayLinksText

    override fun getChatScrollHelper(): RecyclerAnimationScrollHelper? = facade.chatScrollHelper

    override fun getProgressDialog(): AlertDialog? = facade.progressDialog

    override fun setProgressDialog(dialog: AlertDialog?) {
        facade.progressDialog = dialog
    }

    /**
     * There is no matching setter. The listener is fetched from the activity on every call and
     * must already exist, or the call throws.
     */
    override fun getPostponedScrollCancelListener():
        DialogInterface.OnCancelListener =
        checkNotNull(facade.postponedScrollCancelListener) { "postponedScrollCancelListener is null" }

    override fun setPostponedScrollToLastMessageQueryIndex(queryIndex: Int) {
        facade.postponedScrollToLastMessageQueryIndex = queryIndex
    }

    override fun setFakePostponedScroll(fake: Boolean) {
        facade.fakePostponedScroll = fake
    }

    override fun getWaitingForLoad(): ArrayList<*> =
        checkNotNull(facade.waitingForLoad) { "waitingForLoad is null" }

    override fun setPostponedScrollMessageId(messageId: Int) {
        facade.postponedScrollMessageId = messageId
    }

    override fun setPostponedScrollIsCanceled(canceled: Boolean) {
        facade.postponedScrollIsCanceled = canceled
    }

    override fun getFloatingDateView(): ChatActionCell? = facade.floatingDateView

    override fun setFloatingTopicViewAlpha(alpha: Float) {
        facade.floatingTopicViewAlpha = alpha
    }

    override fun getFloatingTopicSeparator(): TopicSeparator.Cell? = facade.floatingTopicSeparator

    override fun getTopicsTabs(): TopicsTabsView? = facade.topicsTabs

    override fun setCurrentPinnedMessageId(messageId: Int) {
        facade.currentPinnedMessageId = messageId
    }

    override fun setLoadedPinnedMessagesCount(count: Int) {
        facade.loadedPinnedMessagesCount = count
    }

    override fun setTotalPinnedMessagesCount(count: Int) {
        facade.totalPinnedMessagesCount = count
    }

    override fun getPinnedMessageIds(): ArrayList<*> =
        checkNotNull(facade.pinnedMessageIds) { "pinnedMessageIds is null" }

    /**
     * Unlike getPinnedMessageIds above, this map is passed through without a null check, so
     * callers must handle null themselves.
     */
    override fun getPinnedMessageObjects(): HashMap<*, *>? = facade.pinnedMessageObjects

    override fun getScheduledMessagesCount(): Int = facade.scheduledMessagesCount

    override fun setScheduledMessagesCount(count: Int) {
        facade.scheduledMessagesCount = count
    }

    override fun getChatListView(): ChatListRecyclerView? = facade.chatListView

    override fun getLivestream(): Boolean = facade.livestream

    override fun setInlineReturn(inlineReturn: Long) {
        facade.inlineReturn = inlineReturn
    }

    override fun getTopChatPanelView(): FrameLayout? = facade.topChatPanelView

    override fun getTopPanelLayout(): ChatActivityTopPanelLayout? = facade.topPanelLayout

    override fun getReportSpamButton(): TextView? = facade.reportSpamButton

    override fun getMessagesSearchListContainer(): ChatActivitySearchContainer? =
        facade.messagesSearchListContainer

    override fun getMessagesSearchListView(): RecyclerListView? = facade.messagesSearchListView

    override fun getMessagesSearchAdapter(): MessagesSearchAdapter? = facade.messagesSearchAdapter

    /**
     * The animator is null-checked, so calling this before the activity has created it throws
     * IllegalStateException.
     */
    override fun getAnimatorSearchResultAsListVisibility(): BoolAnimator =
        checkNotNull(facade.animatorSearchResultAsListVisibility) { "animatorSearchResultAsListVisibility is null" }

    /**
     * This reads through the activity's getter method rather than through a field like the others.
     */
    override fun getSearchExpandList(): AnimatedTextView? = facade.getSearchExpandList()

    override fun getThemeDelegate(): ThemeDelegate? = facade.themeDelegate

    /**
     * From here on, each override calls the matching activity method, passing its arguments
     * unchanged and returning its result.
     */
    override fun updateFloatingTopicView() {
        facade.updateFloatingTopicView()
    }

    override fun setClearingHistory(dialogId: Long, clearing: Boolean) {
        facade.setClearingHistory(dialogId, clearing)
    }

    override fun clearHistory(
        clearCache: Boolean,
        difference: TLRPC.TL_updates_channelDifferenceTooLong?
    ) {
        facade.clearHistory(clearCache, difference)
    }

    override fun updateSearchCountText() {
        facade.updateSearchCountText()
    }

    override fun getHeightForMessage(messageObject: MessageObject?, threadHeader: Boolean): Int =
        facade.getHeightForMessage(messageObject, threadHeader)

    override fun hasSelectedNoforwardsMessage(): Boolean = facade.hasSelectedNoforwardsMessage()

    /**
     * Returns the literal 11 directly, without reading the activity, so the value stays the same
     * whatever state the activity is in.
     */
    override fun getForward(): Int = 11

    /**
     * Likewise a literal, 7, that is not taken from the activity.
     */
    override fun getMODE_SEARCH(): Int = 7
}
