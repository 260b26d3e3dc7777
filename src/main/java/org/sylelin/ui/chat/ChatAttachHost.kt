/*
 * Declares what the attach-related chat code may read, write and call on its host, on top of
 * ChatZoneHost. Members fall into fixed codes, UI references, paging state, theme objects and a
 * few action methods. ChatAttachHostAdapter implements every member declared here by forwarding to
 * a ChatActivity, so a var set through this interface changes the activity's field.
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

/**
 * Gives extracted attach classes access to ChatActivity-owned state and callbacks
 * without coupling to the concrete activity type.
 */
interface ChatAttachHost : ChatZoneHost {

    // -------- Constants --------
    val attach_photo: Int
    /**
     * Like attach_photo above, these codes are fixed by ChatAttachHostAdapter: photo 0, gallery 1,
     * video 2. That makes the three distinct.
     */
    val attach_gallery: Int
    val attach_video: Int
    /**
     * The adapter returns literals here (1 for MODE_SCHEDULED, 7 for MODE_SEARCH) rather than
     * reading them from the activity.
     */
    val MODE_SCHEDULED: Int
    val MODE_SEARCH: Int

    // -------- UI state --------
    val chatAdapter: ChatActivityAdapter?
    val chatListView: ChatListRecyclerView?
    val chatLayoutManager: GridLayoutManagerFixed?
    val chatMode: Int
    val searchType: Int
    val searchingHashtag: String?
    val currentChat: TLRPC.Chat?
    val editingMessageObject: MessageObject?
    val replyingMessageObject: MessageObject?
    val replyingQuote: ChatActivity.ReplyQuote?
    val messagePreviewParams: MessagePreviewParams?

    var foundWebPage: TLRPC.WebPage?
    var foundUrls: ArrayList<*>?
    fun setPendingLinkSearchString(search: String?)
    /**
     * Read-write. The adapter keeps no copy, so a value set here is what the activity holds next.
     */
    var linkSearchRequestId: Int

    val chatActivityEnterView: ChatActivityEnterView?
    val chatAttachAlert: ChatAttachAlert?
    val paused: Boolean
    /**
     * Read-only status flags taken from the activity at call time.
     */
    val waitingForGetDifference: Boolean

    // -------- Loading / pagination state --------
    var loading: Boolean
    var loadingForward: Boolean
    /**
     * Declared nullable, but ChatAttachHostAdapter throws IllegalStateException instead of
     * returning null for this field and for every array or collection field below it through
     * messagesByDays.
     */
    val endReached: BooleanArray?
    val forwardEndReached: BooleanArray?
    val minDate: IntArray?
    val cacheEndReached: BooleanArray?
    val maxMessageId: IntArray?
    val minMessageId: IntArray?
    val maxDate: IntArray?
    val waitingForLoad: ArrayList<*>?
    var lastLoadIndex: Int
    /**
     * Typed with star projections, so callers can read entries but must cast them to use their
     * contents.
     */
    val messagesByDays: HashMap<*, *>?
    val mergeDialogId: Long
    val threadMessageId: Long
    val replyMaxReadId: Int
    val isTopic: Boolean
    /**
     * Read-only here while botReplyButtons below is writable.
     */
    val botButtons: MessageObject?
    var botReplyButtons: MessageObject?
    val userBlocked: Boolean
    val lastSwitchTopicTime: Long
    /**
     * Writable flags and counts that the adapter stores straight onto the activity.
     */
    var openImport: Boolean
    var scheduledMessagesCount: Int

    // -------- Suggestions --------
    val messageSuggestionParams: MessageSuggestionParams?

    // -------- Theme --------
    val themeDelegate: ThemeDelegate?
    val chatThemeBottomSheet: ChatThemeBottomSheet?

    // -------- Public method helpers --------
    fun showFieldPanelForReply(messageObject: MessageObject?)
    /**
     * The page may be null. The adapter passes all three arguments to the activity unchanged.
     */
    fun showFieldPanelForWebPage(show: Boolean, page: TLRPC.WebPage?, animated: Boolean)
    fun setWaitingForSendingMessageLoad(loading: Boolean)
    /**
     * Returns the activity's result for the given dialog, which may be null.
     */
    fun dismissDialogOnPauseSuper(dialog: Dialog?): Boolean
    fun afterMessageSend()
    fun setCurrentPicturePath(path: String)
    /**
     * Declared as a function but backed by the activity's threadMessageObject, and may return
     * null.
     */
    fun getThreadMessageObject(): MessageObject?
}
