/*
 * Declares the ChatActivity state, services and UI operations that chat code may use without
 * holding the activity type itself. Read-only properties give access to views, account services,
 * message collections, paging bounds and selections. Writable properties and the set functions let
 * callers change counters, bot and voice-chat fields on the host, and the trailing functions ask
 * the host to refresh parts of its UI. Most properties are nullable, so callers must handle a
 * missing view or collection on each read rather than assume the activity is fully built.
 */
package org.sylelin.ui.chat

import java.util.HashMap

import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.UndoView

/**
 * Facade exposing ChatActivity state and actions.
 * Implemented by ChatQuoteZoneHostAdapter.
 */
interface ChatQuoteZoneHost {
        val currentAccount: Int
        val dialog_id: Long
        /**
         * Typed as nullable, but the adapter returns the activity it wraps, so a caller can reach
         * ChatActivity members this interface does not list.
         */
        val chatActivity: ChatActivity?
        val parentLayout: org.sylelin.ui.ActionBar.INavigationLayout?
        val fragmentView: android.view.View?
        val context: android.content.Context?
        val parentActivity: android.app.Activity?
        val resourceProvider: org.sylelin.ui.ActionBar.Theme.ResourcesProvider?

        val messagesController: org.sylelin.messenger.MessagesController
        /**
         * Unlike messagesController, these account services are nullable and must be checked
         * before use.
         */
        val messagesStorage: org.sylelin.messenger.MessagesStorage?
        val mediaDataController: org.sylelin.messenger.MediaDataController?
        val accountInstance: org.sylelin.messenger.AccountInstance?
        val connectionsManager: org.sylelin.tgnet.ConnectionsManager?

        fun getThemedDrawable(key: String): android.graphics.drawable.Drawable?
        fun presentFragment(fragment: org.sylelin.ui.ActionBar.BaseFragment, animated: Boolean): Boolean
        /**
         * Returns whatever the host's own showDialog returns, so callers get a Dialog? and must
         * null-check it.
         */
        fun showDialog(dialog: android.app.Dialog): android.app.Dialog?
        fun finishFragment()
        fun addToPulledDialogsMyself()

        val chatListView: ChatListRecyclerView?
        val chatLayoutManager: androidx.recyclerview.widget.GridLayoutManagerFixed?
        val chatAdapter: ChatActivityAdapter?
        val chatListViewPaddingTop: Float
        /**
         * The collection, paging and selection members below are handed out by reference: the
         * adapter returns the activity's own objects, so changes a caller makes to them are seen
         * by the activity.
         */
        val messages: java.util.ArrayList<org.sylelin.messenger.MessageObject>?
        val messagesDict: Array<out android.util.SparseArray<org.sylelin.messenger.MessageObject>>?
        val groupedMessagesMap: androidx.collection.LongSparseArray<org.sylelin.messenger.MessageObject.GroupedMessages>?
        val messagesByDays: HashMap<Int, java.util.ArrayList<org.sylelin.messenger.MessageObject>>?
        val messagesByDaysSorted: android.util.SparseArray<java.util.ArrayList<org.sylelin.messenger.MessageObject>>?
        val waitingForLoad: java.util.ArrayList<Int>?
        val maxMessageId: IntArray?
        val minMessageId: IntArray?
        val maxDate: IntArray?
        val minDate: IntArray?
        val forwardEndReached: BooleanArray?
        val selectedMessagesIds: Array<out android.util.SparseArray<org.sylelin.messenger.MessageObject>>?
        val selectedMessagesCanCopyIds: Array<out android.util.SparseArray<org.sylelin.messenger.MessageObject>>?
        val selectedMessagesCanStarIds: Array<out android.util.SparseArray<org.sylelin.messenger.MessageObject>>?

        val currentChat: org.sylelin.tgnet.TLRPC.Chat?
        val currentUser: org.sylelin.tgnet.TLRPC.User?
        val chatInfo: org.sylelin.tgnet.TLRPC.ChatFull?

        val chatActivityEnterView: ChatActivityEnterView?
        val contentView: ChatActivityFragmentView?
        val messagePreviewParams: org.sylelin.messenger.MessagePreviewParams?
        val replyingMessageObject: org.sylelin.messenger.MessageObject?
        val undoView: UndoView?
        val themeDelegate: ThemeDelegate?
        val sideControlsButtonsLayout: org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout?
        val progressView: android.widget.FrameLayout?
        val emptyViewContainer: android.widget.FrameLayout?

        val visibleDialog: android.app.Dialog?
        val paused: Boolean
        val openAnimationEnded: Boolean

        /**
         * Writes to these properties go straight back into the host activity through the adapter.
         */
        var voiceChatHash: String?
        var openVideoChat: Boolean
        /**
         * The set functions are write-only here, so the value they store cannot be read back
         * through this interface.
         */
        fun setLastCallCheckFromServer(value: Boolean)
        fun setCreateUnreadMessageAfterId(id: Int)
        fun setHideForwardEndReached(hide: Boolean)
        /**
         * No bounds are checked by the adapter for these counters, so a negative value reaches the
         * activity unchanged.
         */
        var newUnreadMessageCount: Int
        var newMentionsCount: Int
        var prevSetUnreadCount: Int
        fun setHasAllMentionsLocal(value: Boolean)
        fun setThreadMessageAdded(value: Boolean)
        var botButtons: org.sylelin.messenger.MessageObject?
        var botUser: String?
        var inlineReturn: Long
        var sendAsPeersObj: org.sylelin.tgnet.TLRPC.TL_channels_sendAsPeers?
        val groupCall: org.sylelin.messenger.ChatObject.Call?
        val createGroupCall: Boolean
        val waitingForReplies: android.util.SparseArray<java.util.ArrayList<org.sylelin.messenger.MessageObject>>?
        val replyMessageOwners: android.util.SparseArray<org.sylelin.messenger.MessageObject>?
        val firstLoading: Boolean

        fun openForwardingPreview(type: Int)

        fun hideFieldPanel(hide: Boolean)
        fun hideActionMode()
        fun updatePinnedMessageView(show: Boolean)
        fun showProgressView(show: Boolean)
        /**
         * With the adapter, passing false does nothing: it neither hides nor removes an empty view
         * that already exists.
         */
        fun createEmptyView(show: Boolean)
        fun updateBottomOverlay()
        fun updatePagedownButtonVisibility(show: Boolean)
        fun showMentionDownButton(show: Boolean, animated: Boolean)
        fun checkScrollForLoad(scroll: Boolean)
        fun createUndoView()

    }
