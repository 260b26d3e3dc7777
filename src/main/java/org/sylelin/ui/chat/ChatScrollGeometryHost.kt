package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.text.style.CharacterStyle
import android.util.SparseArray
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.GridLayoutManagerFixed
import java.util.ArrayList
import org.sylelin.messenger.ChatMessageSharedResources
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder

/**
 * Chat screen state and hooks used by scroll geometry code; most members read or write fields on
 * the chat screen directly.
 */
interface ChatScrollGeometryHost {
    fun chatActivity(): ChatActivity

    val chatListView: RecyclerListView?

    val chatScrollHelperCallback: ChatScrollCallback?

    var dummyMessageCell: ChatMessageCell?

    val parentActivity: Activity?

    var progressDialog: AlertDialog?

    var newUnreadMessageCount: Int

    /**
     * Untyped list; callers must cast its elements themselves.
     */
    fun getPinnedMessageIds(): ArrayList<*>?

    var startLoadFromMessageId: Int

    var lastLoadIndex: Int

    fun getHighlightMessageQuote(): String?

    fun setHighlightMessageQuote(value: String?)

    fun getHighlightMessageQuoteOffset(): Int

    fun setHighlightMessageQuoteOffset(value: Int)

    var highlightPollOptionId: ByteArray?

    var highlightTaskId: Int?

    fun getNextScrollToMessageId(): Int

    fun setNextScrollToMessageId(value: Int)

    fun getNextScrollFromMessageId(): Int

    fun setNextScrollFromMessageId(value: Int)

    fun getNextScrollSelect(): Boolean

    fun setNextScrollSelect(value: Boolean)

    fun getNextScrollLoadIndex(): Int

    fun setNextScrollLoadIndex(value: Int)

    fun getNextScrollForce(): Boolean

    fun setNextScrollForce(value: Boolean)

    fun getNextScrollForcePinnedMessageId(): Int

    fun setNextScrollForcePinnedMessageId(value: Int)

    /**
     * Held apart from nextScrollForcePinnedMessageId, so clearing one does not clear the other.
     */
    var forceNextPinnedMessageId: Int

    fun getGroup(groupId: Long): MessageObject.GroupedMessages?

    fun setWasManualScroll(manual: Boolean)

    fun setReturnToLoadIndex(index: Int)

    fun setReturnToMessageId(id: Int)

    fun updatePinnedListButton(show: Boolean)

    fun setCreateUnreadMessageAfterIdLoading(loading: Boolean)

    fun setNeedSelectFromMessageId(need: Boolean)

    fun setHighlightMessageQuoteFirst(first: Boolean)

    fun setHighlightMessageQuoteFirstTime(time: Long)

    fun setScrollByTouch(byTouch: Boolean)

    fun setForceScrollToFirst(force: Boolean)

    fun setFakePostponedScroll(fake: Boolean)

    fun setScrollToMessagePosition(position: Int)

    /**
     * The postponed scroll setters describe one pending scroll; set the cancel flag when
     * abandoning it so a later load does not act on stale ids.
     */
    fun setPostponedScrollMessageId(id: Int)

    fun setPostponedScrollMinMessageId(id: Int)

    fun setPostponedScrollIsCanceled(canceled: Boolean)

    fun setPostponedScrollToLastMessageQueryIndex(index: Int)

    val chatListViewPaddingTop: Float

    fun updateVisibleRows()

    /**
     * Null when no cancel handler is set; pass it to the progress dialog so cancelling it can stop
     * the postponed scroll.
     */
    fun getPostponedScrollCancelListener(): DialogInterface.OnCancelListener?

    val dialogId: Long

    val threadMessageId: Long

    fun getTopicId(): Long

    val chatMode: Int

    val currentAccount: Int

    val chatActivityEnterView: ChatActivityEnterView?

    var prevSetUnreadCount: Int

    fun setPagedownButtonShowedByScroll(showed: Boolean)

    fun showFloatingDateView(show: Boolean)

    fun showFloatingTopicView(show: Boolean)

    fun setShowScrollToMessageError(show: Boolean)

    fun setScrollToThreadMessage(thread: Boolean)

    fun setShowNoQuoteAlert(show: Boolean)

    /**
     * Progress dialog setters record what the dialog is waiting on: a message id and type, a
     * browser progress, a link span or a bot button url.
     */
    fun setProgressDialogAtMessageId(id: Int)

    fun setProgressDialogAtMessageType(type: Int)

    fun setProgressDialogCurrent(progress: Browser.Progress?)

    fun setProgressDialogLinkSpan(span: CharacterStyle?)

    fun setProgressDialogBotButtonUrl(url: String?)

    fun setHighlightMessageId(id: Int)

    fun setPinnedProgressIsShowing(showing: Boolean)

    /**
     * Returns a Dialog or null; callers must check the result before keeping a reference.
     */
    fun showDialog(dialog: Dialog?): Dialog?

    val waitingForLoad: ArrayList<*>?

    fun getTopicStarterMessageObject(): MessageObject?

    fun getFilteredMessagesDict(): LongSparseArray<*>?

    fun getGroupedMessagesMap(): LongSparseArray<*>?

    val messagesController: MessagesController?

    val notificationsController: NotificationsController?

    fun getMessagesDict(): Array<SparseArray<*>?>?

    fun getMessages(): ArrayList<*>?

    fun getMinMessageId(): IntArray?

    fun getCreateUnreadMessageAfterId(): Int

    fun getReplyMaxReadId(): Int

    fun getOpenAnimationStartTime(): Long

    val openAnimationEnded: Boolean

    fun getWaitingForGetDifference(): Boolean

    fun getSearching(): Boolean

    fun getSearchingFiltered(): Boolean

    fun isAllChats(): Boolean

    val isInsideContainer: Boolean

    fun isThreadChat(): Boolean

    val isTopic: Boolean

    val isSideMenuEnabled: Boolean

    val isSideMenued: Boolean

    fun getSearchType(): Int

    val currentUser: TLRPC.User?

    val currentChat: TLRPC.Chat?

    val mediaDataController: MediaDataController?

    val sharedResources: ChatMessageSharedResources?

    val windowInsetsStateHolder: WindowInsetsStateHolder?

    fun hasTextSelection(): Boolean

    val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout?

    val contentView: ChatActivityFragmentView?

    fun getShouldHaveLightNavigationBarIcons(): Boolean

    /**
     * Translation factor applied to the content while it pans; feed it into any vertical offset
     * sums.
     */
    fun getContentPanTranslationT(): Float

    val blurredViewBottomOffset: Int

    val mergeDialogId: Long

    val themeDelegate: ThemeDelegate?

    val actionBar: ActionBar?

    val chatAdapter: ChatActivityAdapter?

    val chatLayoutManager: GridLayoutManagerFixed?

    var canShowPagedownButton: Boolean

    val classGuid: Int

    val isKeyboardVisible: Boolean

    val chatScrollHelper: RecyclerAnimationScrollHelper?
}
