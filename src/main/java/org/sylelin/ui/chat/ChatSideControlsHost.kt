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

/**
 * What side controls need from the chat screen: views, controllers, counters and actions. Most
 * getters may return null, and callers must check each one.
 */
interface ChatSideControlsHost {
    fun getResourceProvider(): Theme.ResourcesProvider?
    fun getContext(): Context?
    fun getParentActivity(): Activity?
    fun getContentView(): ChatActivityFragmentView?
    fun getFragmentView(): View?
    fun getClassGuid(): Int
    /**
     * Resolves a theme color key to a color, presumably through the resource provider returned by
     * getResourceProvider.
     */
    fun getThemedColor(key: Int): Int
    fun getConnectionsManager(): ConnectionsManager?
    fun getMessagesController(): MessagesController?
    fun getMessagesStorage(): MessagesStorage?
    fun getMediaDataController(): MediaDataController?
    fun getParentLayout(): INavigationLayout?
    fun getScrimPopupWindow(): ActionBarPopupWindow?
    fun setScrimPopupWindow(scrimPopupWindow: ActionBarPopupWindow?)
    /**
     * Stores the delete item for the popup currently set with setScrimPopupWindow.
     */
    fun setMenuDeleteItem(item: ActionBarMenuSubItem?)
    fun setScrimPopupWindowItems(items: Array<ActionBarMenuSubItem?>?)
    fun getGlassAttachedViews(): ReferenceList<Any?>?
    fun dimBehindView(view: View?, show: Boolean)
    /**
     * Overload without a target view, unlike the one above that takes a view to dim behind.
     */
    fun dimBehindView(show: Boolean)
    fun getCurrentAccount(): Int
    /**
     * Name kept as declared, with the underscore.
     */
    fun getDialog_id(): Long
    fun getTopicId(): Long
    fun getThreadMessageId(): Long
    fun getInputIslandHeightCurrent(): Float
    /**
     * Name kept as declared. Its caller invokes it when the height from
     * getInputIslandHeightCurrent may have changed.
     */
    fun checkUi_inputIslandHeight()
    fun getChatActivity(): ChatActivity?
    fun getSearchingUserMessages(): TLRPC.User?
    fun getSearchingChatMessages(): TLRPC.Chat?
    fun getSearchingReaction(): ReactionsLayoutInBubble.VisibleReaction?
    fun setWasManualScroll(wasManualScroll: Boolean)
    /**
     * Shows or hides the search results list.
     */
    fun showMessagesSearchListView(show: Boolean)
    fun getChatLayoutManager(): GridLayoutManagerFixed?
    fun isTopic(): Boolean
    fun getCurrentChat(): TLRPC.Chat?
    fun getUserInfo(): TLRPC.UserFull?
    fun getChatListView(): ChatListRecyclerView?
    fun getMessagesDict(): Array<SparseArray<Any?>?>?
    fun getMessages(): ArrayList<Any?>?
    fun getSearchType(): Int
    fun getHashtagSearchSelectedIndex(): Int
    fun getPullingDownDrawable(): ChatPullingDownDrawable?
    fun getChatMode(): Int
    fun getReversed(): Boolean
    fun getChatActivityEnterView(): ChatActivityEnterView?
    fun getChatInputViewsContainer(): ChatInputViewsContainer?
    fun getActionsButtonsLayout(): ChatActivityActionsButtonsLayout?
    fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout?
    fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout?
    fun getPollAddOptionFieldLayout(): PollAddOptionFieldLayout?
    fun setPollAddOptionFieldLayout(pollAddOptionFieldLayout: PollAddOptionFieldLayout?)
    fun getAnimatorPollAddAnswerVisibility(): BoolAnimator?
    fun getSearchContainer(): FrameLayout?
    fun getAnimatorPullingDownContainerVisibility(): BoolAnimator?
    fun getChatAttachAlert(): ChatAttachAlert?
    fun getNewMentionsCount(): Int
    /**
     * Setters for the mention, poll-vote and reaction counters only store the counts. Call
     * updatePollVotesMentionButton, updateReactionsMentionButton or showMentionDownButton to
     * change what is drawn.
     */
    fun setNewMentionsCount(newMentionsCount: Int)
    fun getHasAllMentionsLocal(): Boolean
    fun setHasAllMentionsLocal(hasAllMentionsLocal: Boolean)
    fun getPollVotesMentionCount(): Int
    fun setPollVotesMentionCount(pollVotesMentionCount: Int)
    fun getReactionsMentionCount(): Int
    fun setReactionsMentionCount(reactionsMentionCount: Int)
    fun updatePollVotesMentionButton(animated: Boolean)
    fun updateReactionsMentionButton(animated: Boolean)
    fun showMentionDownButton(show: Boolean, animated: Boolean)
    fun getMergeDialogId(): Long
    fun getBottomViewsVisibilityController(): ChatActivityBottomViewsVisibilityController?
    fun openAttachMenu()
    fun getBottomOverlay(): FrameLayout?
    fun onPageDownClicked()
    /**
     * messageId is the scroll target, and fromMessageId is the message the jump starts from.
     * loadIndex picks which dialog to load, and partId picks the part of a message.
     */
    fun scrollToMessageId(messageId: Int, fromMessageId: Int, forward: Boolean, loadIndex: Int, scrolled: Boolean, partId: Int)
}
