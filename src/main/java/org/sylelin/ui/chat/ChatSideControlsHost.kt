/*
 * Declares what the chat side controls need from the screen that hosts them. That covers theming
 * and context, account-level controllers, the scrim popup and dimming, and the ids of the current
 * dialog, topic and thread. It also covers search state, the message list and its layout manager,
 * the input and bottom button layouts, mention counters, and a few navigation actions. The
 * interface has no behavior of its own; the implementer supplies every value. Members declared var
 * can be written by callers, so they are state shared with the host, while val members are
 * read-only through this interface.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManagerFixed

import java.util.ArrayList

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

interface ChatSideControlsHost {
    val resourceProvider: Theme.ResourcesProvider?
    val context: Context?
    val parentActivity: Activity?
    val contentView: ChatActivityFragmentView?
    val fragmentView: View?
    val classGuid: Int
    fun getThemedColor(key: Int): Int
    val connectionsManager: ConnectionsManager?
    val messagesController: MessagesController?
    val messagesStorage: MessagesStorage?
    val mediaDataController: MediaDataController?
    val parentLayout: INavigationLayout?
    var scrimPopupWindow: ActionBarPopupWindow?
    fun setMenuDeleteItem(item: ActionBarMenuSubItem?)
    /**
     * Takes a nullable array whose entries may themselves be null.
     */
    fun setScrimPopupWindowItems(items: Array<ActionBarMenuSubItem?>?)
    val glassAttachedViews: ReferenceList<View>?
    fun dimBehindView(view: View?, show: Boolean)
    /**
     * One overload names the view to dim behind; this one takes only the show flag.
     */
    fun dimBehindView(show: Boolean)
    val currentAccount: Int
    val dialog_id: Long
    val topicId: Long
    val threadMessageId: Long
    val inputIslandHeightCurrent: Float
    /**
     * Paired with inputIslandHeightCurrent above. The interface does not say whether this call
     * changes that value, so read the value again after calling rather than relying on an earlier
     * read.
     */
    fun checkUi_inputIslandHeight()
    val chatActivity: ChatActivity?
    val searchingUserMessages: TLRPC.User?
    val searchingChatMessages: TLRPC.Chat?
    val searchingReaction: ReactionsLayoutInBubble.VisibleReaction?
    fun setWasManualScroll(wasManualScroll: Boolean)
    fun showMessagesSearchListView(show: Boolean)
    val chatLayoutManager: GridLayoutManagerFixed?
    val isTopic: Boolean
    val currentChat: TLRPC.Chat?
    val userInfo: TLRPC.UserFull?
    val chatListView: ChatListRecyclerView?
    val messagesDict: Array<SparseArray<MessageObject>>?
    val messages: ArrayList<MessageObject>?
    val searchType: Int
    val hashtagSearchSelectedIndex: Int
    val pullingDownDrawable: ChatPullingDownDrawable?
    val chatMode: Int
    val reversed: Boolean
    val chatActivityEnterView: ChatActivityEnterView?
    val chatInputViewsContainer: ChatInputViewsContainer?
    val actionsButtonsLayout: ChatActivityActionsButtonsLayout?
    val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout?
    val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?
    var pollAddOptionFieldLayout: PollAddOptionFieldLayout?
    val animatorPollAddAnswerVisibility: BoolAnimator?
    val searchContainer: FrameLayout?
    val animatorPullingDownContainerVisibility: BoolAnimator?
    val chatAttachAlert: ChatAttachAlert?
    var newMentionsCount: Int
    /**
     * This flag and the counters beside it are vars, so side-controls code can change them
     * directly. The update and show methods below are separate calls that take an animated flag,
     * and setting a count here does not call them.
     */
    var hasAllMentionsLocal: Boolean
    var pollVotesMentionCount: Int
    var reactionsMentionCount: Int
    fun updatePollVotesMentionButton(animated: Boolean)
    fun updateReactionsMentionButton(animated: Boolean)
    fun showMentionDownButton(show: Boolean, animated: Boolean)
    val mergeDialogId: Long
    val bottomViewsVisibilityController: ChatActivityBottomViewsVisibilityController?
    fun openAttachMenu()
    val bottomOverlay: FrameLayout?
    fun onPageDownClicked()
    /**
     * Takes six positional arguments: the target and source message ids, a forward flag, a load
     * index, a scrolled flag and a part id. Arguments of the same type are easy to swap, so check
     * the order at each call site.
     */
    fun scrollToMessageId(messageId: Int, fromMessageId: Int, forward: Boolean, loadIndex: Int, scrolled: Boolean, partId: Int)
}
