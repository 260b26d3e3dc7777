/*
 * Declares the chat-screen state the share zone may read and change, on top of ChatZoneHost. Every
 * member is a plain getter, setter or forwarded call, so the zone never reaches the screen
 * directly. Most getters return nullable types, so callers must cope with views that do not exist.
 * Several collections are star-projected, leaving element types to the caller.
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
 * What the share zone ([ChatShareZone]) reads and sets of the chat screen besides [ChatZoneHost]:
 * the list and its loading, the reply and edit state, the attach sheet, the bottom overlay, the
 * search list and the pinned bar. [ChatShareHostAdapter] forwards each member to [ChatActivity].
 */
interface ChatShareHost : ChatZoneHost {
    /**
     * The content view, adapter and layout manager are all nullable, so callers check each before
     * use.
     */
    fun getContentView(): ChatActivityFragmentView?
    fun getChatAdapter(): ChatActivityAdapter?
    fun getChatLayoutManager(): GridLayoutManagerFixed?
    fun getChatMode(): Int
    fun getChatInputViewsContainer(): ChatInputViewsContainer?
    fun getActionsButtonsLayout(): ChatActivityActionsButtonsLayout?
    fun getCurrentChat(): TLRPC.Chat?
    fun getCurrentUser(): TLRPC.User?
    fun getChatInfo(): TLRPC.ChatFull?
    fun getEditingMessageObject(): MessageObject?
    fun setEditingMessageObject(editingMessageObject: MessageObject?)
    /**
     * The replied message and the quoted part of it are separate values, each with its own setter.
     */
    fun getReplyingMessageObject(): MessageObject?
    fun setReplyingMessageObject(obj: MessageObject?)
    fun getReplyingQuote(): ChatActivity.ReplyQuote?
    fun setReplyingQuote(quote: ChatActivity.ReplyQuote?)
    /**
     * Suggestion parameters for the message being composed, read and set like the reply state.
     */
    fun getMessageSuggestionParams(): MessageSuggestionParams?
    fun setMessageSuggestionParams(messageSuggestionParams: MessageSuggestionParams?)
    fun getChatActivityEnterView(): ChatActivityEnterView?
    fun getChatAttachAlert(): ChatAttachAlert?
    fun setChatAttachAlert(chatAttachAlert: ChatAttachAlert?)
    fun getUndoView(): UndoView?
    fun getMentionContainer(): MentionsContainerView?
    fun getOpenKeyboardOnAttachMenuClose(): Boolean
    fun setOpenKeyboardOnAttachMenuClose(open: Boolean)
    fun isInsideContainer(): Boolean
    fun isTopic(): Boolean
    fun getThreadMessageObject(): MessageObject?
    fun getThreadMessageId(): Long
    fun getMergeDialogId(): Long
    fun getDialogFolderId(): Int
    fun getDialogFilterId(): Int
    /**
     * A star-projected list: the caller must cast its elements.
     */
    fun getMessages(): ArrayList<*>
    fun getEndReached(): BooleanArray
    fun getLastLoadIndex(): Int
    fun setLastLoadIndex(index: Int)
    fun getReplyMaxReadId(): Int
    fun getGroupedMessagesMap(): LongSparseArray<Any?>
    /**
     * One sparse array per slot, any of which may be null.
     */
    fun getSelectedMessagesIds(): Array<out SparseArray<*>?>
    fun getCanForwardMessagesCount(): Int
    /**
     * The top and bottom forward-restriction hints each have a setter, so a view the zone makes
     * can be kept on the host.
     */
    fun getFwdRestrictedTopHint(): HintView?
    fun setFwdRestrictedTopHint(view: HintView?)
    fun getFwdRestrictedBottomHint(): HintView?
    fun setFwdRestrictedBottomHint(view: HintView?)
    fun getSelectionReactionsOverlay(): ChatSelectionReactionMenuOverlay?
    fun getBottomOverlayProgress(): RadialProgressView?
    fun getBottomOverlayAnimation(): AnimatorSet?
    fun setBottomOverlayAnimation(animation: AnimatorSet?)
    fun getBottomOverlayChatText(): UnreadCounterTextView?
    fun getBottomOverlayLinks(): Boolean
    fun getBottomOverlayLinksText(): LinkSpanDrawable.LinksTextView?
    fun getChatScrollHelper(): RecyclerAnimationScrollHelper?
    fun getProgressDialog(): AlertDialog?
    fun setProgressDialog(dialog: AlertDialog?)
    /**
     * Postponed-scroll state: a cancel listener to read, and separate setters for the query index,
     * the fake flag, the message id and the canceled flag.
     */
    fun getPostponedScrollCancelListener(): DialogInterface.OnCancelListener?
    fun setPostponedScrollToLastMessageQueryIndex(queryIndex: Int)
    fun setFakePostponedScroll(fake: Boolean)
    fun getWaitingForLoad(): ArrayList<*>
    fun setPostponedScrollMessageId(messageId: Int)
    fun setPostponedScrollIsCanceled(canceled: Boolean)
    fun getFloatingDateView(): ChatActionCell?
    fun setFloatingTopicViewAlpha(alpha: Float)
    fun getFloatingTopicSeparator(): TopicSeparator.Cell?
    fun getTopicsTabs(): TopicsTabsView?
    fun setCurrentPinnedMessageId(messageId: Int)
    fun setLoadedPinnedMessagesCount(count: Int)
    fun setTotalPinnedMessagesCount(count: Int)
    fun getPinnedMessageIds(): ArrayList<*>
    fun getPinnedMessageObjects(): HashMap<*, *>?
    fun getScheduledMessagesCount(): Int
    fun setScheduledMessagesCount(count: Int)
    fun getChatListView(): ChatListRecyclerView?
    fun getLivestream(): Boolean
    fun setInlineReturn(inlineReturn: Long)
    fun getTopChatPanelView(): FrameLayout?
    fun getTopPanelLayout(): ChatActivityTopPanelLayout?
    fun getReportSpamButton(): TextView?
    fun getMessagesSearchListContainer(): ChatActivitySearchContainer?
    fun getMessagesSearchListView(): RecyclerListView?
    fun getMessagesSearchAdapter(): MessagesSearchAdapter?
    fun getAnimatorSearchResultAsListVisibility(): BoolAnimator?
    fun getSearchExpandList(): AnimatedTextView?
    fun getThemeDelegate(): ThemeDelegate?
    fun updateFloatingTopicView()
    /**
     * setClearingHistory marks a dialog id as clearing. clearHistory takes a cache flag and a
     * channel-difference update, which may be null.
     */
    fun setClearingHistory(dialogId: Long, clearing: Boolean)
    fun clearHistory(clearCache: Boolean, difference: TLRPC.TL_updates_channelDifferenceTooLong?)
    fun updateSearchCountText()
    /**
     * A message row's height; threadHeader asks for the thread header's case.
     */
    fun getHeightForMessage(messageObject: MessageObject?, threadHeader: Boolean): Int
    fun hasSelectedNoforwardsMessage(): Boolean
    fun getForward(): Int
    /**
     * Exposes the screen's search mode value as a method.
     */
    fun getMODE_SEARCH(): Int
}
