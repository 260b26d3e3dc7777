package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.text.style.CharacterStyle
import android.util.SparseArray

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.GridLayoutManagerFixed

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
 * Adapter that exposes [ChatActivity] state through [ChatScrollGeometryHost].
 *
 * It delegates every member to the underlying [ChatActivity].
 *
 * @property facade The [ChatActivity] instance that owns the mutable scroll state.
 */
class ChatScrollGeometryHostAdapter(
    private val facade: ChatActivity,
) : ChatScrollGeometryHost {

    /**
     * Each property is a getter that reads the facade on every access, so values reflect the
     * facade's current state rather than a snapshot taken when the adapter was built.
     */
    override val currentAccount: Int get() = facade.currentAccount
    override val classGuid: Int get() = facade.classGuid
    override val actionBar: ActionBar? get() = facade.actionBar
    override val parentActivity: Activity? get() = facade.parentActivity
    override val messagesController: MessagesController? get() = facade.messagesController
    /**
     * Resolved through the account instance on each read rather than through a controller getter
     * on the facade itself.
     */
    override val notificationsController: NotificationsController? get() = facade.accountInstance.getNotificationsController()
    override val mediaDataController: MediaDataController? get() = facade.mediaDataController
    override val isKeyboardVisible: Boolean get() = facade.isKeyboardVisible

    override fun getTopicId(): Long = facade.topicId
    override fun isThreadChat(): Boolean = facade.isThreadChat
    override fun isAllChats(): Boolean = facade.isAllChats
    override val isSideMenued: Boolean get() = facade.isSideMenued
    override val isSideMenuEnabled: Boolean get() = facade.isSideMenuEnabled
    override fun hasTextSelection(): Boolean = facade.hasTextSelection()
    override fun getGroup(id: Long): MessageObject.GroupedMessages? = facade.getGroup(id)

    override fun updatePinnedListButton(show: Boolean) { facade.updatePinnedListButton(show) }
    override fun updateVisibleRows() { facade.updateVisibleRows() }
    override fun showFloatingDateView(b: Boolean) { facade.showFloatingDateView(b) }
    override fun showFloatingTopicView(b: Boolean) { facade.showFloatingTopicView(b) }

    override fun showDialog(dialog: Dialog?): Dialog? = facade.showDialog(dialog)

    /**
     * Gives callers direct access to the facade for anything this interface does not expose.
     */
    override fun chatActivity(): ChatActivity = facade

    override val chatListView: RecyclerListView? get() = facade.chatListView
    override val chatAdapter: ChatActivityAdapter? get() = facade.chatAdapter
    override val chatLayoutManager: GridLayoutManagerFixed? get() = facade.chatLayoutManager
    override val chatScrollHelper: RecyclerAnimationScrollHelper? get() = facade.chatScrollHelper
    override val chatScrollHelperCallback: ChatScrollCallback? get() = facade.chatScrollHelperCallback
    override val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout? get() = facade.sideControlsButtonsLayout
    override val chatActivityEnterView: ChatActivityEnterView? get() = facade.chatActivityEnterView
    override val contentView: ChatActivityFragmentView? get() = facade.contentView
    override val windowInsetsStateHolder: WindowInsetsStateHolder? get() = facade.windowInsetsStateHolder
    override val themeDelegate: ThemeDelegate? get() = facade.themeDelegate
    override val sharedResources: ChatMessageSharedResources? get() = facade.sharedResources

    override val dialogId: Long get() = facade.dialogId
    override val mergeDialogId: Long get() = facade.mergeDialogId
    override val threadMessageId: Long get() = facade.threadMessageId
    override val chatMode: Int get() = facade.chatMode
    override val currentChat: TLRPC.Chat? get() = facade.currentChat
    override val currentUser: TLRPC.User? get() = facade.currentUser
    override val isTopic: Boolean get() = facade.isTopic
    override val isInsideContainer: Boolean get() = facade.isInsideContainer

    /**
     * Although the return type is nullable, a null list from the facade throws
     * IllegalStateException here instead of reaching the caller, so callers may treat a returned
     * value as non-null.
     */
    override fun getMessages(): ArrayList<MessageObject>? = checkNotNull(facade.messages) { "messages is null" }
    /**
     * Fails fast with IllegalStateException when the facade has no dictionary array, while the
     * filtered variant below passes null through unchanged.
     */
    override fun getMessagesDict(): Array<SparseArray<MessageObject?>>? = checkNotNull(facade.messagesDict) { "messagesDict is null" }
    /**
     * Unlike the neighbouring message accessors, this one is not wrapped in checkNotNull, so a
     * null result from the facade reaches the caller and must be handled there.
     */
    override fun getFilteredMessagesDict(): LongSparseArray<SparseArray<MessageObject?>?>? = facade.filteredMessagesDict
    /**
     * A missing grouped-messages map throws IllegalStateException rather than returning null.
     */
    override fun getGroupedMessagesMap(): LongSparseArray<MessageObject.GroupedMessages>? = checkNotNull(facade.groupedMessagesMap) { "groupedMessagesMap is null" }
    /**
     * A missing pinned id list throws IllegalStateException; null entries inside the list are
     * still allowed by the element type.
     */
    override fun getPinnedMessageIds(): ArrayList<*>? = checkNotNull(facade.pinnedMessageIds) { "pinnedMessageIds is null" }
    /**
     * The topic starter message is passed through without a null check, so null is a normal result
     * here.
     */
    override fun getTopicStarterMessageObject(): MessageObject? = facade.topicStarterMessageObject
    /**
     * Throws IllegalStateException when the facade returns no array; the array is passed back as
     * the facade returned it, so callers read the same IntArray the facade holds.
     */
    override fun getMinMessageId(): IntArray? = checkNotNull(facade.minMessageId) { "minMessageId is null" }
    /**
     * Every read of this property re-queries the facade and throws IllegalStateException if the
     * list is absent at that moment.
     */
    override val waitingForLoad: ArrayList<*>? get() = checkNotNull(facade.waitingForLoad) { "waitingForLoad is null" }
    override fun getCreateUnreadMessageAfterId(): Int = facade.createUnreadMessageAfterId
    override fun getReplyMaxReadId(): Int = facade.replyMaxReadId

    override val openAnimationEnded: Boolean get() = facade.openAnimationEnded
    override fun getOpenAnimationStartTime(): Long = facade.openAnimationStartTime
    override val blurredViewBottomOffset: Int get() = facade.blurredViewBottomOffset
    override val chatListViewPaddingTop: Float get() = facade.chatListViewPaddingTop
    override fun getContentPanTranslationT(): Float = facade.contentPanTranslationT
    override fun getSearching(): Boolean = facade.searching
    override fun getSearchingFiltered(): Boolean = facade.searchingFiltered
    override fun getSearchType(): Int = facade.searchType
    override fun getWaitingForGetDifference(): Boolean = facade.waitingForGetDifference
    override fun getPostponedScrollCancelListener(): DialogInterface.OnCancelListener? = facade.postponedScrollCancelListener
    override fun getShouldHaveLightNavigationBarIcons(): Boolean = facade.shouldHaveLightNavigationBarIcons

    /**
     * Reads and writes go straight to the facade's accessors; the adapter keeps no state of its
     * own, so several adapters over one facade all see the same value.
     */
    override var lastLoadIndex: Int
        get() = facade.lastLoadIndex
        set(value) { facade.lastLoadIndex = value }

    override var prevSetUnreadCount: Int
        get() = facade.prevSetUnreadCount
        set(value) { facade.prevSetUnreadCount = value }

    override var forceNextPinnedMessageId: Int
        get() = facade.forceNextPinnedMessageId
        set(value) { facade.setForceNextPinnedMessageId(value) }

    override fun setForceScrollToFirst(b: Boolean) { facade.setForceScrollToFirst(b) }
    override fun setWasManualScroll(b: Boolean) { facade.setWasManualScroll(b) }

    override fun getNextScrollToMessageId(): Int = facade.nextScrollToMessageId
    override fun setNextScrollToMessageId(value: Int) { facade.nextScrollToMessageId = value }

    override fun getNextScrollFromMessageId(): Int = facade.nextScrollFromMessageId
    override fun setNextScrollFromMessageId(value: Int) { facade.nextScrollFromMessageId = value }

    override fun getNextScrollSelect(): Boolean = facade.nextScrollSelect
    override fun setNextScrollSelect(value: Boolean) { facade.nextScrollSelect = value }

    override fun getNextScrollLoadIndex(): Int = facade.nextScrollLoadIndex
    override fun setNextScrollLoadIndex(value: Int) { facade.nextScrollLoadIndex = value }

    override fun getNextScrollForce(): Boolean = facade.nextScrollForce
    override fun setNextScrollForce(value: Boolean) { facade.nextScrollForce = value }

    override fun getNextScrollForcePinnedMessageId(): Int = facade.nextScrollForcePinnedMessageId
    override fun setNextScrollForcePinnedMessageId(value: Int) { facade.nextScrollForcePinnedMessageId = value }

    /**
     * Assigns the facade field directly instead of going through a setter method, unlike most
     * setters in this class.
     */
    override fun setHighlightMessageId(value: Int) {
        facade.highlightQuoteMessageId = value
    }

    override fun setHighlightMessageQuoteFirst(value: Boolean) {
        facade.highlightQuoteFirst = value
    }

    override fun setHighlightMessageQuoteFirstTime(value: Long) {
        facade.highlightQuoteFirstTime = value
    }

    /**
     * Null is a valid value and is stored on the facade unchanged.
     */
    override var highlightTaskId: Int?
        get() = facade.highlightTaskId
        set(value) { facade.highlightTaskId = value }

    /**
     * The array reference is handed over as given, so later changes to its contents by the caller
     * are visible through the facade.
     */
    override var highlightPollOptionId: ByteArray?
        get() = facade.highlightPollOptionId
        set(value) { facade.highlightPollOptionId = value }

    /**
     * Reading and assigning the dialog both use the facade's accessors; assigning null is passed
     * through unchanged.
     */
    override var progressDialog: AlertDialog?
        get() = facade.progressDialog
        set(value) { facade.progressDialog = value }

    override fun setProgressDialogAtMessageId(value: Int) { facade.progressDialogAtMessageId = value }
    override fun setProgressDialogAtMessageType(value: Int) { facade.progressDialogAtMessageType = value }
    override fun setProgressDialogLinkSpan(value: CharacterStyle?) { facade.progressDialogLinkSpan = value }
    override fun setProgressDialogBotButtonUrl(value: String?) { facade.setProgressDialogBotButtonUrl(value) }
    override fun setProgressDialogCurrent(value: Browser.Progress?) { facade.progressDialogCurrent = value }

    override fun setScrollToMessagePosition(pos: Int) { facade.scrollToMessagePosition = pos }
    override fun setScrollToThreadMessage(value: Boolean) { facade.scrollToThreadMessage = value }

    override var startLoadFromMessageId: Int
        get() = facade.startLoadFromMessageId
        set(value) { facade.startLoadFromMessageId = value }

    override fun setShowScrollToMessageError(value: Boolean) { facade.setShowScrollToMessageError(value) }
    override fun setCreateUnreadMessageAfterIdLoading(value: Boolean) { facade.createUnreadMessageAfterIdLoading = value }
    override fun setPostponedScrollIsCanceled(value: Boolean) { facade.postponedScrollIsCanceled = value }
    override fun setPostponedScrollToLastMessageQueryIndex(value: Int) { facade.postponedScrollToLastMessageQueryIndex = value }
    override fun setFakePostponedScroll(value: Boolean) { facade.fakePostponedScroll = value }
    override fun setPostponedScrollMinMessageId(value: Int) { facade.postponedScrollMinMessageId = value }
    override fun setPostponedScrollMessageId(value: Int) { facade.postponedScrollMessageId = value }
    override fun setNeedSelectFromMessageId(value: Boolean) { facade.needSelectFromMessageId = value }
    override fun setReturnToMessageId(value: Int) { facade.returnToMessageId = value }
    override fun setReturnToLoadIndex(value: Int) { facade.returnToLoadIndex = value }
    override fun setScrollByTouch(value: Boolean) { facade.scrollByTouch = value }

    override var canShowPagedownButton: Boolean
        get() = facade.canShowPagedownButton
        set(value) { facade.canShowPagedownButton = value }

    override fun setPagedownButtonShowedByScroll(value: Boolean) { facade.pagedownButtonShowedByScroll = value }

    override var newUnreadMessageCount: Int
        get() = facade.newUnreadMessageCount
        set(value) { facade.newUnreadMessageCount = value }

    /**
     * Writes the facade field directly; no getter is exposed for this flag.
     */
    override fun setShowNoQuoteAlert(value: Boolean) { facade.showNoQuoteAlert = value }
    override var dummyMessageCell: ChatMessageCell?
        get() = facade.dummyMessageCell
        set(value) { facade.dummyMessageCell = value }

    override fun setPinnedProgressIsShowing(value: Boolean) { facade.pinnedProgressIsShowing = value }
    /**
     * The quote text and its offset are read and written as two separate calls, so a caller that
     * needs both should set them together.
     */
    override fun getHighlightMessageQuote(): String? = facade.highlightQuote
    override fun setHighlightMessageQuote(value: String?) { facade.highlightQuote = value }
    override fun getHighlightMessageQuoteOffset(): Int = facade.highlightQuoteOffset
    override fun setHighlightMessageQuoteOffset(value: Int) { facade.highlightQuoteOffset = value }
}
