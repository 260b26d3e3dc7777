package org.sylelin.ui.chat

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout

import androidx.collection.LongSparseArray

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
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.TopicSeparator

/**
 * The data and callbacks that a visible part of the chat screen needs from its host.
 */
interface ChatVisiblePartHost {

    // ---- Context / lifecycle / common ----
    val context: Context?
    val parentActivity: Activity?
    val currentAccount: Int
    /**
     * The controllers and storage are nullable, so callers check each one before use.
     */
    val connectionsManager: ConnectionsManager?
    val messagesController: MessagesController?
    val messagesStorage: MessagesStorage?
    val mediaDataController: MediaDataController?
    val downloadController: DownloadController?
    val notificationCenter: NotificationCenter?
    val currentChat: TLRPC.Chat?
    val currentUser: TLRPC.User?
    val chatMode: Int
    /**
     * `dialogId` is a plain value; `dialogIdLong` is its nullable counterpart, and callers must
     * handle null there.
     */
    val dialogId: Long
    val dialogIdLong: Long?
    val topicId: Long
    /**
     * Kept apart from `dialogId`; callers that read both must not treat them as one id.
     */
    val mergeDialogId: Long
    /**
     * `paused` and `fragmentOpened` are read-only here; only the host changes them.
     */
    val paused: Boolean
    val fragmentOpened: Boolean
    val isInsideContainer: Boolean

    // ---- chatActivityEnterView ----
    val chatActivityEnterView: ChatActivityEnterView?

    // ---- videoPlayerContainer ----
    val videoPlayerContainer: FrameLayout?
    val aspectRatioFrameLayout: AspectRatioFrameLayout?
    val videoTextureView: TextureView?
    val checkTextureViewPosition: Boolean

    // ---- chatMessagesMetadataController ----
    val chatMessagesMetadataController: ChatMessagesMetadataController

    // ---- getValidGroupedMessage (instance method) ----
    fun getValidGroupedMessage(message: org.sylelin.messenger.MessageObject?): org.sylelin.messenger.MessageObject.GroupedMessages?

    // ---- menu / preview mode / fragmentView ----
    val inMenuMode: Boolean
    /**
     * This and `inMenuMode` are separate flags and are read independently.
     */
    val inPreviewMode: Boolean
    val fragmentView: View?

    // ---- pinned message state ----
    var currentPinnedMessageId: Int
    /**
     * Read-write, unlike `maxPinnedMessageId`, which callers can only read.
     */
    var forceNextPinnedMessageId: Int
    val maxPinnedMessageId: Int

    // ---- openPhotoViewerForMessage (narrow callback) ----
    fun openPhotoViewerForMessage(cell: org.sylelin.ui.Cells.ChatMessageCell?, messageObject: org.sylelin.messenger.MessageObject?)

    // ---- threadMessageId / pinchToZoomHelper / reversed ----
    val threadMessageId: Long
    /**
     * Read-only flag; callers adjust their handling to it but cannot set it.
     */
    val reversed: Boolean
    val pinchToZoomHelper: org.sylelin.ui.PinchToZoomHelper?
    fun isAllChats(): Boolean

    val sideMenuWidth: Int
    fun isSideMenued(): Boolean

    // ---- chatScrollHelper (navigation) ----
    fun setFakePostponedScroll(fake: Boolean)
    /**
     * The postponed-scroll state has setters only here; callers write it but cannot read it back.
     */
    fun setPostponedScrollMessageId(messageId: Int)
    fun setPostponedScrollIsCanceled(canceled: Boolean)
    fun setPostponedScrollToLastMessageQueryIndex(index: Int)
    fun setCanShowPagedownButton(canShow: Boolean)
    fun updatePagedownButtonVisibility(animated: Boolean)
    /**
     * Non-null, so it can be attached to a dialog without a check.
     */
    val postponedScrollCancelListener: DialogInterface.OnCancelListener
    val chatScrollHelper: org.sylelin.ui.Components.RecyclerAnimationScrollHelper?
    val chatScrollHelperCallback: org.sylelin.ui.chat.ChatScrollCallback?
    fun hideFloatingDateView(animated: Boolean)
    fun hideFloatingTopicView(animated: Boolean)
    /**
     * Read-write flags that the floating date and topic logic toggle directly.
     */
    var threadMessageVisible: Boolean
    var currentFloatingTopIsNotMessage: Boolean
    fun setCurrentFloatingDateOnScreen(value: Boolean)
    fun updateVisibleRows()
    val chatListItemAnimator: org.sylelin.ui.recyclerview.ChatListItemAnimator?
    fun setThreadMessageAdded(value: Boolean)
    fun resetProgressDialogLoading()
    fun showPremiumFloodWaitBulletin(animated: Boolean)
    fun setLoading(value: Boolean)
    fun setForceScrollToFirst(forceScrollToFirst: Boolean)
    /**
     * All scroll parameters are passed positionally; their order has to match the host's
     * implementation.
     */
    fun scrollToMessageId(id: Int, loadIndex: Int, select: Boolean, rollIndex: Int, animated: Boolean, scrollOffset: Int)
    fun removeSelectedMessageHighlight()
    /**
     * Callers both read and clear these counters and flags in place.
     */
    var firstLoading: Boolean
    var newUnreadMessageCount: Int
    fun setWaitingForReplyMessageLoad(value: Boolean)
    val chatListViewPaddingVisibleOffset: Int
    val fromPullingDownTransition: Boolean
    fun updatePollVotesMentionButton(animated: Boolean)
    fun updateReactionsMentionButton(animated: Boolean)
    fun setNeedSelectFromMessageId(selectReplay: Boolean)
    val openAnimationEnded: Boolean
    val openAnimationStartTime: Long
    /**
     * These are arrays, so a caller writing an element changes the array the host returned, not a
     * copy made by this interface.
     */
    val maxMessageId: IntArray
    val minMessageId: IntArray
    val currentPinnedMessageIndex: IntArray
    /**
     * The collections here are returned by reference; adding or removing items changes the list
     * the host handed out.
     */
    val pinnedMessageIds: ArrayList<Int>
    val threadMessageObject: org.sylelin.messenger.MessageObject?
    val startFromVideoMessageId: Int
    /**
     * `endReached`, `forwardEndReached` and `cacheEndReached` are arrays, so callers read and set
     * individual elements.
     */
    val endReached: BooleanArray
    val pinnedEndReached: Boolean
    val emojiAnimationsOverlay: org.sylelin.ui.EmojiAnimationsOverlay?
    val replyOriginalMessageId: Int
    val groupedMessagesMap: LongSparseArray<org.sylelin.messenger.MessageObject.GroupedMessages>
    val floatingDateView: ChatActionCell?
    val loadingPinnedMessages: android.util.SparseArray<Boolean>
    val messages: ArrayList<org.sylelin.messenger.MessageObject>
    val minDate: IntArray
    val maxDate: IntArray
    fun chatActivity(): ChatActivity?

    val themeDelegate: org.sylelin.ui.chat.ThemeDelegate

    // ---- chatScroll / navigation extras ----
    val isTopic: Boolean
    /**
     * Pairs with `endReached` for loading in the other direction.
     */
    val forwardEndReached: BooleanArray
    fun isKeyboardVisible(): Boolean
    val chatLayoutManager: androidx.recyclerview.widget.LinearLayoutManager?
    val messagesDict: Array<android.util.SparseArray<org.sylelin.messenger.MessageObject>>
    /**
     * Read-write, so a caller can swap in a new animator set.
     */
    var floatingDateAnimation: android.animation.AnimatorSet
    val chatAdapter: ChatActivityAdapter?
    val guestBotHintView: org.sylelin.ui.Components.HintView2
    fun setGuestBotHintView(view: org.sylelin.ui.Components.HintView2?)

    // ---- load index bookkeeping ----
    val cacheEndReached: BooleanArray
    var startFromVideoTimestamp: Int
    var startLoadFromMessageId: Int
    /**
     * Callers advance this index as they request loads; it is read-write here.
     */
    var lastLoadIndex: Int
    val scrollToVideo: Boolean
    /**
     * The host's list of pending loads, shared by reference.
     */
    val waitingForLoad: ArrayList<Int>
    fun setLastMessageId(lastMessageId: Int)

    var loadingPinnedMessagesList: Boolean
    var pollVotesMentionCount: Int
    var reactionsMentionCount: Int
    var replyMaxReadId: Int
    val replyOriginalChat: org.sylelin.tgnet.TLRPC.Chat?
    var firstUnreadSent: Boolean
    /**
     * Write-only from this side, like the other `set*` methods.
     */
    fun setFirst(value: Boolean)
    fun updateMessages(messArr: ArrayList<org.sylelin.messenger.MessageObject>?, reloadMics: Boolean)
    fun setShowScrollToMessageError(showScrollToMessageError: Boolean)
    val firstUnreadId: Int
    /**
     * Read-write, so the animator can be replaced.
     */
    var floatingTopicAnimation: android.animation.ValueAnimator
    val floatingTopicSeparator: TopicSeparator.Cell
    val topicStarterMessageObject: org.sylelin.messenger.MessageObject?
    var floatingDateViewOffset: Float
    /**
     * Two groupings by day are exposed, a hash map and a sparse array; callers that change one
     * must keep the other matching.
     */
    val messagesByDays: java.util.HashMap<Int, ArrayList<org.sylelin.messenger.MessageObject>>
    val messagesByDaysSorted: android.util.SparseArray<java.util.ArrayList<org.sylelin.messenger.MessageObject>>

    fun pinnedOnlyStarterMessage(): Boolean
    val pinnedMessageObjects: java.util.HashMap<Int, org.sylelin.messenger.MessageObject>
    /**
     * Read-write and non-null, so any dialog assigned here must not be null.
     */
    var progressDialog: org.sylelin.ui.ActionBar.AlertDialog
    val pinnedMessageView: FrameLayout
    val pollsToCheck: ArrayList<MessageObject>
    fun setCreateUnreadMessageAfterId(value: Int)
    fun setNextScrollToMessageId(value: Int)
    fun setLoadingForward(value: Boolean)
    fun setUnreadMessageObject(value: org.sylelin.messenger.MessageObject?)
    /**
     * An overload with an index; the one-argument form below passes none.
     */
    fun updatePinnedMessageView(animated: Boolean, index: Int)
    fun setCreateUnreadMessageAfterIdLoading(value: Boolean)
    val actionBar: org.sylelin.ui.ActionBar.ActionBar?
    fun isThreadChat(): Boolean
    val sideControlsButtonsLayout: org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout?
    fun updatePinnedListButton(animated: Boolean)
    /**
     * Both service helpers accept a null child view.
     */
    fun getServiceHeight(currentChildView: View?): Int
    fun getServiceTop(currentChildView: View?): Float

    fun updatePinnedMessageView(animated: Boolean)

    fun setFloatingTopicViewOffset(offset: Float)
    fun updateFloatingTopicView()
    fun showProgressView(show: Boolean)
    val progressView2: View?
    val chatListViewPaddingTop: Float
    val contentPanTranslationT: Float
    val chatListView: RecyclerListView?
    val blurredViewTopOffset: Int
    val blurredViewBottomOffset: Int
    val classGuid: Int
    fun setCurrentFloatingTopicOnScreen(value: Boolean)
    /**
     * Non-null here, unlike the nullable `contentView` on the checks host.
     */
    val contentView: ChatActivityFragmentView
    fun invalidateChatListViewTopPadding()
    /**
     * Both inline update hooks take no arguments; callers only trigger them.
     */
    fun inlineUpdate1()
    fun inlineUpdate2()

}
