/*
 * Implements ChatAttachHost by forwarding to a ChatActivity. The same activity is also handed to
 * ChatZoneHostAdapter, which serves the inherited ChatZoneHost part. Constants are literals, and
 * all other reads and writes go to the activity at call time, so the adapter holds no state of its
 * own beyond that reference. The nine paging arrays and collections, and the reply target passed
 * to showFieldPanelForReply, are checked with checkNotNull, and a null there throws
 * IllegalStateException.
 */
package org.sylelin.ui.chat

import android.app.Dialog

import androidx.recyclerview.widget.GridLayoutManagerFixed

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatThemeBottomSheet
import org.sylelin.ui.NullCheckReporter

/**
 * Adapter that wraps ChatActivity and implements ChatAttachHost
 * by delegating to it.
 */
class ChatAttachHostAdapter(
    private val facade: ChatActivity,
) : ChatZoneHostAdapter(facade), ChatAttachHost {

    // -------- Constants --------
    override val attach_photo: Int get() = 0
    /**
     * These are fixed codes returned without touching the activity: photo 0, gallery 1, video 2.
     */
    override val attach_gallery: Int get() = 1
    override val attach_video: Int get() = 2
    /**
     * Also literals, 1 and 7. chatMode, by contrast, is read live from the activity, so a
     * comparison between the two holds only while the activity uses the same numbers.
     */
    override val MODE_SCHEDULED: Int get() = 1
    override val MODE_SEARCH: Int get() = 7

    // -------- UI state --------
    override val chatAdapter: ChatActivityAdapter? get() = facade.chatAdapter
    /**
     * Each UI reference is read from the activity when it is accessed, so a view created after
     * this adapter was built is still returned.
     */
    override val chatListView: ChatListRecyclerView? get() = facade.chatListView
    override val chatLayoutManager: GridLayoutManagerFixed? get() = facade.chatLayoutManager
    override val chatMode: Int get() = facade.chatMode
    override val searchType: Int get() = facade.searchType
    override val searchingHashtag: String? get() = facade.searchingHashtag
    override val currentChat: TLRPC.Chat? get() = facade.currentChat
    override val editingMessageObject: MessageObject? get() = facade.editingMessageObject
    override val replyingMessageObject: MessageObject? get() = facade.replyingMessageObject
    override val replyingQuote: ChatActivity.ReplyQuote? get() = facade.replyingQuote
    override val messagePreviewParams: MessagePreviewParams? get() = facade.messagePreviewParams

    /**
     * Read-write pass-through. A value assigned here is stored on the activity.
     */
    override var foundWebPage: TLRPC.WebPage?
        get() = facade.foundWebPage
        set(value) { facade.foundWebPage = value }

    override var foundUrls: ArrayList<*>?
        get() = facade.foundUrls
        set(value) { facade.foundUrls = value }

    /**
     * A write-only entry point that sets the activity's pendingLinkSearchString. Null is passed
     * through as is.
     */
    override fun setPendingLinkSearchString(search: String?) {
        facade.pendingLinkSearchString = search
    }

    override var linkSearchRequestId: Int
        get() = facade.linkSearchRequestId
        set(value) { facade.linkSearchRequestId = value }

    override val chatActivityEnterView: ChatActivityEnterView? get() = facade.chatActivityEnterView
    override val chatAttachAlert: ChatAttachAlert? get() = facade.chatAttachAlert
    override val paused: Boolean get() = facade.paused
    override val waitingForGetDifference: Boolean get() = facade.waitingForGetDifference

    // -------- Loading / pagination state --------
    override var loading: Boolean
        get() = facade.loading
        set(value) { facade.loading = value }

    /**
     * Like loading above, this writes the activity's flag directly, so both sides see one value.
     */
    override var loadingForward: Boolean
        get() = facade.loadingForward
        set(value) { facade.loadingForward = value }

    /**
     * The nine array and collection getters from here through messagesByDays share one pattern. If
     * the activity holds null, NullCheckReporter.report is called with the field name and
     * IllegalStateException is thrown, so the declared nullable type never actually yields null.
     */
    override val endReached: BooleanArray?
        get() = checkNotNull(facade.endReached) { NullCheckReporter.report("endReached") }

    override val forwardEndReached: BooleanArray?
        get() = checkNotNull(facade.forwardEndReached) { NullCheckReporter.report("forwardEndReached") }

    override val minDate: IntArray?
        get() = checkNotNull(facade.minDate) { NullCheckReporter.report("minDate") }

    override val cacheEndReached: BooleanArray?
        get() = checkNotNull(facade.cacheEndReached) { NullCheckReporter.report("cacheEndReached") }

    override val maxMessageId: IntArray?
        get() = checkNotNull(facade.maxMessageId) { NullCheckReporter.report("maxMessageId") }

    override val minMessageId: IntArray?
        get() = checkNotNull(facade.minMessageId) { NullCheckReporter.report("minMessageId") }

    override val maxDate: IntArray?
        get() = checkNotNull(facade.maxDate) { NullCheckReporter.report("maxDate") }

    override val waitingForLoad: ArrayList<*>?
        get() = checkNotNull(facade.waitingForLoad) { NullCheckReporter.report("waitingForLoad") }

    /**
     * A plain Int pass-through with no null check, unlike the arrays around it.
     */
    override var lastLoadIndex: Int
        get() = facade.lastLoadIndex
        set(value) { facade.lastLoadIndex = value }

    override val messagesByDays: HashMap<*, *>?
        get() = checkNotNull(facade.messagesByDays) { NullCheckReporter.report("messagesByDays") }

    /**
     * Read-only values taken from the activity at each access.
     */
    override val mergeDialogId: Long get() = facade.mergeDialogId
    override val threadMessageId: Long get() = facade.threadMessageId
    override val replyMaxReadId: Int get() = facade.replyMaxReadId
    override val isTopic: Boolean get() = facade.isTopic
    override val botButtons: MessageObject? get() = facade.botButtons

    override var botReplyButtons: MessageObject?
        get() = facade.botReplyButtons
        set(value) { facade.botReplyButtons = value }

    override val userBlocked: Boolean get() = facade.userBlocked
    override val lastSwitchTopicTime: Long get() = facade.lastSwitchTopicTime

    /**
     * Writable flags and counts that are stored on the activity, not cached here.
     */
    override var openImport: Boolean
        get() = facade.openImport
        set(value) { facade.openImport = value }

    override var scheduledMessagesCount: Int
        get() = facade.scheduledMessagesCount
        set(value) { facade.scheduledMessagesCount = value }

    // -------- Suggestions --------
    override val messageSuggestionParams: MessageSuggestionParams? get() = facade.messageSuggestionParams

    // -------- Theme --------
    override val themeDelegate: ThemeDelegate? get() = facade.themeDelegate
    override val chatThemeBottomSheet: ChatThemeBottomSheet? get() = facade.chatThemeBottomSheet

    // -------- Public method helpers --------
    override fun getThreadMessageObject(): MessageObject? = facade.threadMessageObject
    /**
     * This setter, like setCurrentPicturePath, writes one activity field and returns nothing.
     */
    override fun setWaitingForSendingMessageLoad(loading: Boolean) { facade.waitingForSendingMessageLoad = loading }
    override fun showFieldPanelForReply(messageObject: MessageObject?) {
        // The parameter is nullable to match the interface, but a null reply target throws
        // IllegalStateException here before the activity is called.
        facade.showFieldPanelForReply(checkNotNull(messageObject) { NullCheckReporter.report("messageObjectToReply is null") })
    }
    override fun showFieldPanelForWebPage(show: Boolean, page: TLRPC.WebPage?, animated: Boolean) {
        facade.showFieldPanelForWebPage(show, page, animated)
    }
    /**
     * Passes the dialog, which may be null, to the activity and returns its answer unchanged.
     */
    override fun dismissDialogOnPauseSuper(dialog: Dialog?): Boolean = facade.dismissDialogOnPauseSuper(dialog)
    override fun afterMessageSend() = facade.afterMessageSend()
    /**
     * Takes a non-null path and stores it on the activity's currentPicturePath.
     */
    override fun setCurrentPicturePath(path: String) { facade.currentPicturePath = path }
}
