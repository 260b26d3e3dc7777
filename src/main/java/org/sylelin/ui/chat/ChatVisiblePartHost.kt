/*
 * Declares what a visible portion of the chat screen reads from or changes in its host. This
 * covers the controllers, the current dialog, chat, user and topic, the message list and its
 * lookup maps, pinned and unread state, scroll and load bookkeeping, and the floating date and
 * topic views. Most state comes as get/set pairs, so a part changes host state through the setters
 * rather than holding its own copy. Next to the state sit calls such as scrollToMessageId,
 * updateVisibleRows and updatePinnedMessageView, which ask the host to move or redraw. View
 * getters are nullable, so a part must cope with views the host has not created.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.util.SparseArray
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

import java.util.ArrayList

import org.sylelin.messenger.ChatMessagesMetadataController
import org.sylelin.messenger.DownloadController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.TopicSeparator
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.EmojiAnimationsOverlay
import org.sylelin.ui.PinchToZoomHelper
import org.sylelin.ui.recyclerview.ChatListItemAnimator

/**
 * The data and callbacks that a visible part of the chat screen needs from its host.
 */
interface ChatVisiblePartHost {

    // ---- Context / lifecycle / common ----
    fun getContext(): Context?
    fun getParentActivity(): Activity?
    fun getCurrentAccount(): Int
    /**
     * The controllers and storage are declared non-null, unlike the views, so a host must have
     * them available whenever a visible part calls.
     */
    fun getConnectionsManager(): ConnectionsManager
    fun getMessagesController(): MessagesController
    fun getMessagesStorage(): MessagesStorage
    fun getMediaDataController(): MediaDataController
    fun getDownloadController(): DownloadController
    fun getNotificationCenter(): NotificationCenter
    /**
     * Chat and user are both nullable, so callers must handle a dialog where either is absent.
     */
    fun getCurrentChat(): TLRPC.Chat?
    fun getCurrentUser(): TLRPC.User?
    fun getChatMode(): Int
    /**
     * Two forms of the dialog id exist. This one is never null by type, while getDialogIdLong may
     * return null, which lets callers distinguish a missing id.
     */
    fun getDialogId(): Long
    fun getDialogIdLong(): Long?
    fun getTopicId(): Long
    fun getMergeDialogId(): Long
    fun getPaused(): Boolean
    fun getFragmentOpened(): Boolean
    fun isInsideContainer(): Boolean

    // ---- chatActivityEnterView ----
    fun getChatActivityEnterView(): ChatActivityEnterView?

    // ---- videoPlayerContainer ----
    fun getVideoPlayerContainer(): FrameLayout?
    fun getAspectRatioFrameLayout(): AspectRatioFrameLayout?
    fun getVideoTextureView(): TextureView?
    fun getCheckTextureViewPosition(): Boolean

    // ---- chatMessagesMetadataController ----
    fun getChatMessagesMetadataController(): ChatMessagesMetadataController

    // ---- getValidGroupedMessage (instance method) ----
    fun getValidGroupedMessage(message: org.sylelin.messenger.MessageObject): org.sylelin.messenger.MessageObject.GroupedMessages?

    // ---- menu / preview mode / fragmentView ----
    fun getInMenuMode(): Boolean
    fun getInPreviewMode(): Boolean
    fun getFragmentView(): View?

    // ---- pinned message state ----
    fun getCurrentPinnedMessageId(): Int
    /**
     * The current and forced-next pinned ids are read-write, while the maximum pinned id is
     * read-only. A visible part can therefore change which pin is shown but not the upper bound.
     */
    fun setCurrentPinnedMessageId(value: Int)
    fun getForceNextPinnedMessageId(): Int
    fun setForceNextPinnedMessageId(value: Int)
    fun getMaxPinnedMessageId(): Int

    // ---- openPhotoViewerForMessage (narrow callback) ----
    fun openPhotoViewerForMessage(cell: org.sylelin.ui.Cells.ChatMessageCell?, messageObject: org.sylelin.messenger.MessageObject?)

    // ---- threadMessageId / pinchToZoomHelper / reversed ----
    fun getThreadMessageId(): Long
    fun getReversed(): Boolean
    fun getPinchToZoomHelper(): PinchToZoomHelper?
    fun isAllChats(): Boolean

    fun getSideMenuWidth(): Int
    fun isSideMenued(): Boolean

    // ---- chatScrollHelper (navigation) ----
    fun setFakePostponedScroll(fake: Boolean)
    /**
     * Together these setters describe a scroll that waits for loading: the target id, a fake flag,
     * cancellation, and the load query index it belongs to. The interface does not tie them
     * together, so each one is set separately.
     */
    fun setPostponedScrollMessageId(messageId: Int)
    fun setPostponedScrollIsCanceled(canceled: Boolean)
    fun setPostponedScrollToLastMessageQueryIndex(index: Int)
    fun setCanShowPagedownButton(canShow: Boolean)
    fun updatePagedownButtonVisibility(animated: Boolean)
    /**
     * Nullable, so a part showing a progress dialog for a postponed scroll may get no cancel
     * listener to attach.
     */
    fun getPostponedScrollCancelListener(): DialogInterface.OnCancelListener?
    fun getChatScrollHelper(): RecyclerAnimationScrollHelper?
    fun getChatScrollHelperCallback(): ChatScrollCallback?
    fun hideFloatingDateView(animated: Boolean)
    fun hideFloatingTopicView(animated: Boolean)
    fun getThreadMessageVisible(): Boolean
    fun setThreadMessageVisible(value: Boolean)
    fun getCurrentFloatingTopIsNotMessage(): Boolean
    fun setCurrentFloatingTopIsNotMessage(value: Boolean)
    fun setCurrentFloatingDateOnScreen(value: Boolean)
    fun updateVisibleRows()
    fun getChatListItemAnimator(): ChatListItemAnimator?
    fun setThreadMessageAdded(value: Boolean)
    fun resetProgressDialogLoading()
    fun showPremiumFloodWaitBulletin(animated: Boolean)
    fun setLoading(value: Boolean)
    fun setForceScrollToFirst(forceScrollToFirst: Boolean)
    /**
     * All six values go to the host as given. loadIndex and rollIndex are separate ints with
     * adjacent roles, so argument order matters.
     */
    fun scrollToMessageId(id: Int, loadIndex: Int, select: Boolean, rollIndex: Int, animated: Boolean, scrollOffset: Int)
    fun removeSelectedMessageHighlight()
    fun getFirstLoading(): Boolean
    fun setFirstLoading(value: Boolean)
    /**
     * The unread count is read and written here, so a part that consumes unread messages updates
     * the host's number directly.
     */
    fun getNewUnreadMessageCount(): Int
    fun setNewUnreadMessageCount(value: Int)
    fun setWaitingForReplyMessageLoad(value: Boolean)
    fun getChatListViewPaddingVisibleOffset(): Int
    fun getFromPullingDownTransition(): Boolean
    fun updatePollVotesMentionButton(animated: Boolean)
    fun updateReactionsMentionButton(animated: Boolean)
    fun setNeedSelectFromMessageId(selectReplay: Boolean)
    fun getOpenAnimationEnded(): Boolean
    fun getOpenAnimationStartTime(): Long
    /**
     * Message ids, dates, end-reached flags and the messages dictionary come as arrays, which lets
     * one getter carry several values side by side. The interface fixes no lengths, so indexes
     * must stay within the returned array.
     */
    fun getMaxMessageId(): IntArray?
    fun getMinMessageId(): IntArray?
    fun getCurrentPinnedMessageIndex(): IntArray?
    fun getPinnedMessageIds(): ArrayList<Int>?
    fun getThreadMessageObject(): MessageObject?
    fun getStartFromVideoMessageId(): Int
    fun getEndReached(): BooleanArray?
    fun getPinnedEndReached(): Boolean
    fun getEmojiAnimationsOverlay(): EmojiAnimationsOverlay?
    fun getReplyOriginalMessageId(): Int
    /**
     * Grouped messages are keyed by a long group id, and getValidGroupedMessage resolves the group
     * for a single message.
     */
    fun getGroupedMessagesMap(): LongSparseArray<MessageObject.GroupedMessages>?
    fun getFloatingDateView(): ChatActionCell?
    fun getLoadingPinnedMessages(): SparseArray<Boolean>?
    fun getMessages(): ArrayList<MessageObject>?
    fun getMinDate(): IntArray?
    fun getMaxDate(): IntArray?
    fun chatActivity(): ChatActivity?

    fun getThemeDelegate(): org.sylelin.ui.chat.ThemeDelegate

    // ---- chatScroll / navigation extras ----
    fun isTopic(): Boolean
    fun getForwardEndReached(): BooleanArray?
    fun isKeyboardVisible(): Boolean
    fun getChatLayoutManager(): LinearLayoutManager?
    fun getMessagesDict(): Array<SparseArray<MessageObject>>?
    fun getFloatingDateAnimation(): AnimatorSet?
    fun setFloatingDateAnimation(value: AnimatorSet?)
    fun getChatAdapter(): ChatActivityAdapter?
    fun getGuestBotHintView(): HintView2?
    fun setGuestBotHintView(view: org.sylelin.ui.Components.HintView2?)

    // ---- load index bookkeeping ----
    fun getCacheEndReached(): BooleanArray?
    fun getStartFromVideoTimestamp(): Int
    fun setStartFromVideoTimestamp(value: Int)
    fun getStartLoadFromMessageId(): Int
    fun setStartLoadFromMessageId(value: Int)
    fun getLastLoadIndex(): Int
    /**
     * The last load index is readable and writable, so a part issuing a load records its index for
     * later matching.
     */
    fun setLastLoadIndex(value: Int)
    fun getScrollToVideo(): Boolean
    fun getWaitingForLoad(): ArrayList<Int>?
    fun setLastMessageId(lastMessageId: Int)

    fun getLoadingPinnedMessagesList(): Boolean
    fun setLoadingPinnedMessagesList(value: Boolean)
    /**
     * Counts and their buttons are separate steps: setting a count here is paired with the
     * updatePollVotesMentionButton and updateReactionsMentionButton calls.
     */
    fun getPollVotesMentionCount(): Int
    fun setPollVotesMentionCount(value: Int)
    fun getReactionsMentionCount(): Int
    fun setReactionsMentionCount(value: Int)
    fun getReplyMaxReadId(): Int
    fun setReplyMaxReadId(value: Int)
    fun getReplyOriginalChat(): TLRPC.Chat?
    fun getFirstUnreadSent(): Boolean
    fun setFirstUnreadSent(value: Boolean)
    fun setFirst(value: Boolean)
    /**
     * reloadMics is passed with the list, letting the caller choose per update.
     */
    fun updateMessages(messArr: ArrayList<org.sylelin.messenger.MessageObject>, reloadMics: Boolean)
    fun setShowScrollToMessageError(showScrollToMessageError: Boolean)
    fun getFirstUnreadId(): Int
    /**
     * The floating topic animation is stored on the host, so a part can cancel one started
     * elsewhere before replacing it.
     */
    fun getFloatingTopicAnimation(): ValueAnimator?
    fun setFloatingTopicAnimation(value: ValueAnimator?)
    fun getFloatingTopicSeparator(): TopicSeparator.Cell?
    fun getTopicStarterMessageObject(): MessageObject?
    fun getFloatingDateViewOffset(): Float
    fun setFloatingDateViewOffset(value: Float)
    /**
     * Messages grouped by day come in two forms. SparseArray keeps its int keys in ascending
     * order, so the sorted form can be walked day by day by index.
     */
    fun getMessagesByDays(): HashMap<Int, ArrayList<MessageObject>>?
    fun getMessagesByDaysSorted(): SparseArray<ArrayList<MessageObject>>?

    fun pinnedOnlyStarterMessage(): Boolean
    /**
     * Pinned message objects are keyed by message id, alongside the id list from
     * getPinnedMessageIds.
     */
    fun getPinnedMessageObjects(): HashMap<Int, MessageObject>?
    fun getProgressDialog(): AlertDialog?
    fun setProgressDialog(value: AlertDialog?)
    fun getPinnedMessageView(): FrameLayout?
    fun getPollsToCheck(): ArrayList<MessageObject>?
    fun setCreateUnreadMessageAfterId(value: Int)
    fun setNextScrollToMessageId(value: Int)
    fun setLoadingForward(value: Boolean)
    fun setUnreadMessageObject(value: org.sylelin.messenger.MessageObject?)
    /**
     * This is the overload that takes an index, next to the one-argument updatePinnedMessageView
     * below.
     */
    fun updatePinnedMessageView(animated: Boolean, index: Int)
    fun setCreateUnreadMessageAfterIdLoading(value: Boolean)
    fun getActionBar(): ActionBar?
    fun isThreadChat(): Boolean
    fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout?
    fun updatePinnedListButton(animated: Boolean)
    /**
     * Both take a nullable child view. Height comes back as an int and the top as a float, so
     * callers mixing them must convert.
     */
    fun getServiceHeight(currentChildView: View?): Int
    fun getServiceTop(currentChildView: View?): Float

    fun updatePinnedMessageView(animated: Boolean)

    fun setFloatingTopicViewOffset(offset: Float)
    fun updateFloatingTopicView()
    /**
     * Showing or hiding progress goes through the host, while getProgressView2 returns the view
     * itself, which may be null.
     */
    fun showProgressView(show: Boolean)
    fun getProgressView2(): View?
    fun getChatListViewPaddingTop(): Float
    fun getContentPanTranslationT(): Float
    /**
     * The list view is nullable; a part must check it before touching layout or adapter positions.
     */
    fun getChatListView(): RecyclerListView?
    fun getBlurredViewTopOffset(): Int
    fun getBlurredViewBottomOffset(): Int
    /**
     * The class guid is the host's identifier, passed where calls need to be tied to this screen.
     */
    fun getClassGuid(): Int
    fun setCurrentFloatingTopicOnScreen(value: Boolean)
    fun getContentView(): ChatActivityFragmentView?
    fun invalidateChatListViewTopPadding()
    fun inlineUpdate1()
    fun inlineUpdate2()

}
