package org.sylelin.ui.chat

import android.app.Activity
import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManagerFixed

import me.vkryl.android.animator.BoolAnimator
import me.vkryl.core.reference.ReferenceList

import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.ChatPullingDownDrawable
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble
import org.sylelin.ui.Components.chat.ChatActivityBottomViewsVisibilityController
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.layouts.ChatActivityActionsButtonsLayout
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.Components.poll.PollAddOptionFieldLayout
import org.sylelin.ui.NullCheckReporter

// Adapter implementing ChatSideControlsHost by forwarding to the ChatActivity fragment.
class ChatSideControlsHostAdapter(private val facade: ChatActivity) : ChatSideControlsHost {

    /**
     * Hands back the wrapped fragment itself, so callers can reach members this interface does not
     * forward.
     */
    override val chatActivity: ChatActivity?
        get() = facade

    /**
     * Reads and writes go straight to the fragment's field, so a popup set here is the same one
     * the fragment dismisses and checks.
     */
    override var scrimPopupWindow: ActionBarPopupWindow?
        get() = facade.scrimPopupWindow
        set(value) { facade.scrimPopupWindow = value }

    /**
     * Forwarded unchanged; a null item is passed through to the fragment as is.
     */
    override fun setMenuDeleteItem(item: ActionBarMenuSubItem?) = facade.setMenuDeleteItem(item)
    override fun setScrimPopupWindowItems(items: Array<ActionBarMenuSubItem?>?) = facade.setScrimPopupWindowItems(items)

    /**
     * The mention counters are held only on the fragment; this adapter keeps no copy, so every
     * read reflects the latest write from either side.
     */
    override var reactionsMentionCount: Int
        get() = facade.reactionsMentionCount
        set(value) { facade.reactionsMentionCount = value }

    override var pollVotesMentionCount: Int
        get() = facade.pollVotesMentionCount
        set(value) { facade.pollVotesMentionCount = value }

    override var newMentionsCount: Int
        get() = facade.newMentionsCount
        set(value) { facade.newMentionsCount = value }

    /**
     * Forwards the fragment's flag in both directions, so a value set here is what the fragment
     * itself sees.
     */
    override var hasAllMentionsLocal: Boolean
        get() = facade.hasAllMentionsLocal
        set(value) { facade.hasAllMentionsLocal = value }

    override fun setWasManualScroll(value: Boolean) = facade.setWasManualScroll(value)

    override var pollAddOptionFieldLayout: PollAddOptionFieldLayout?
        get() = facade.pollAddOptionFieldLayout
        set(value) { facade.pollAddOptionFieldLayout = value }

    override val actionsButtonsLayout: ChatActivityActionsButtonsLayout?
        get() = facade.actionsButtonsLayout
    override val searchContainer: FrameLayout?
        get() = facade.searchContainer
    override val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?
        get() = facade.bottomChannelButtonsLayout
    override val bottomOverlay: FrameLayout?
        get() = facade.bottomOverlay
    override val pullingDownDrawable: ChatPullingDownDrawable?
        get() = facade.pullingDownDrawable
    /**
     * When the fragment has no list yet, the miss is reported and null is returned rather than
     * thrown, so callers must handle null.
     */
    override val glassAttachedViews: ReferenceList<View>?
        get() = facade.glassAttachedViews ?: run {
            NullCheckReporter.report("glassAttachedViews is null")
            null
        }
    override val chatLayoutManager: GridLayoutManagerFixed?
        get() = facade.chatLayoutManager
    override val hashtagSearchSelectedIndex: Int
        get() = facade.hashtagSearchSelectedIndex
    override val searchType: Int
        get() = facade.searchType
    override val mergeDialogId: Long
        get() = facade.mergeDialogId
    override val threadMessageId: Long
        get() = facade.threadMessageId
    override val searchingUserMessages: TLRPC.User?
        get() = facade.getSearchingUserMessages()
    override val searchingChatMessages: TLRPC.Chat?
        get() = facade.getSearchingChatMessages()
    override val searchingReaction: ReactionsLayoutInBubble.VisibleReaction?
        get() = facade.searchingReaction
    /**
     * Null is reported, then returned; callers must check before iterating or indexing.
     */
    override val messages: ArrayList<MessageObject>?
        get() = facade.messages ?: run {
            NullCheckReporter.report("messages is null")
            null
        }
    /**
     * Same report-then-null rule as messages: one array of per-load-index maps, or null if not yet
     * created.
     */
    override val messagesDict: Array<SparseArray<MessageObject>>?
        get() = facade.messagesDict ?: run {
            NullCheckReporter.report("messagesDict is null")
            null
        }
    override val chatMode: Int
        get() = facade.chatMode
    override val inputIslandHeightCurrent: Float
        get() = facade.inputIslandHeightCurrent
    override val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout?
        get() = facade.sideControlsButtonsLayout
    override val chatListView: ChatListRecyclerView?
        get() = facade.chatListView
    /**
     * A null controller is reported and returned, so bottom-view updates must be skipped by the
     * caller in that case.
     */
    override val bottomViewsVisibilityController: ChatActivityBottomViewsVisibilityController?
        get() = facade.bottomViewsVisibilityController ?: run {
            NullCheckReporter.report("bottomViewsVisibilityController is null")
            null
        }
    /**
     * Reported when null; callers must not assume the animator exists.
     */
    override val animatorPullingDownContainerVisibility: BoolAnimator?
        get() = facade.animatorPullingDownContainerVisibility ?: run {
            NullCheckReporter.report("animatorPullingDownContainerVisibility is null")
            null
        }
    /**
     * Same report-then-null behaviour as the pulling-down animator.
     */
    override val animatorPollAddAnswerVisibility: BoolAnimator?
        get() = facade.animatorPollAddAnswerVisibility ?: run {
            NullCheckReporter.report("animatorPollAddAnswerVisibility is null")
            null
        }
    /**
     * Read on every access, never cached, so it follows the fragment's current layout direction.
     */
    override val reversed: Boolean
        get() = facade.reversed
    override val dialog_id: Long
        get() = facade.dialog_id
    override val currentChat: TLRPC.Chat?
        get() = facade.currentChat
    override val userInfo: TLRPC.UserFull?
        get() = facade.userInfo
    override val isTopic: Boolean
        get() = facade.isTopic
    override val chatActivityEnterView: ChatActivityEnterView?
        get() = facade.chatActivityEnterView
    override val contentView: ChatActivityFragmentView?
        get() = facade.contentView
    override val chatInputViewsContainer: ChatInputViewsContainer?
        get() = facade.chatInputViewsContainer
    override val chatAttachAlert: ChatAttachAlert?
        get() = facade.chatAttachAlert
    override val classGuid: Int
        get() = facade.classGuid
    override val currentAccount: Int
        get() = facade.currentAccount
    override val fragmentView: View?
        get() = facade.fragmentView
    override val messagesController: MessagesController?
        get() = facade.messagesController
    override val connectionsManager: ConnectionsManager?
        get() = facade.connectionsManager
    override val messagesStorage: MessagesStorage?
        get() = facade.messagesStorage
    override val mediaDataController: MediaDataController?
        get() = facade.mediaDataController
    override val parentActivity: Activity?
        get() = facade.parentActivity
    override val parentLayout: INavigationLayout?
        get() = facade.parentLayout
    override val context: Context?
        get() = facade.context
    override val resourceProvider: Theme.ResourcesProvider?
        get() = facade.resourceProvider
    override fun getThemedColor(colorId: Int): Int = facade.getThemedColor(colorId)
    override val topicId: Long
        get() = facade.topicId

    /**
     * Each of these calls forwards unchanged to the fragment with the same arguments.
     */
    override fun onPageDownClicked() = facade.onPageDownClicked()
    override fun updateReactionsMentionButton(hasMentions: Boolean) = facade.updateReactionsMentionButton(hasMentions)
    override fun updatePollVotesMentionButton(hasMentions: Boolean) = facade.updatePollVotesMentionButton(hasMentions)
    /**
     * All six arguments pass through in the same order; the fragment decides how flags and
     * loadIndex are used.
     */
    override fun scrollToMessageId(
        id: Int,
        fromId: Int,
        select: Boolean,
        loadIndex: Int,
        moveToTop: Boolean,
        flags: Int,
    ) = facade.scrollToMessageId(id, fromId, select, loadIndex, moveToTop, flags)

    override fun openAttachMenu() = facade.openAttachMenu()
    override fun showMessagesSearchListView(show: Boolean) = facade.showMessagesSearchListView(show)
    override fun showMentionDownButton(show: Boolean, animated: Boolean) = facade.showMentionDownButton(show, animated)
    /**
     * The one-argument form dims without a target view, forwarded as is.
     */
    override fun dimBehindView(show: Boolean) = facade.dimBehindView(show)
    /**
     * The middle argument is always false here; only the view and show flag come from the caller.
     */
    override fun dimBehindView(view: View?, show: Boolean) = facade.dimBehindView(view, false, show)
    override fun checkUi_inputIslandHeight() = facade.checkUi_inputIslandHeight()
}
