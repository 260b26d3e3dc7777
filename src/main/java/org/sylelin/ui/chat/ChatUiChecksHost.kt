package org.sylelin.ui.chat

import android.view.View
import android.widget.FrameLayout

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.FlickerLoadingView
import org.sylelin.ui.Components.HashtagHistoryView
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.StickerEmptyView
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.ViewPagerFixed
import org.sylelin.ui.Components.chat.ChatActivityBottomViewsVisibilityController
import org.sylelin.ui.Components.chat.ChatActivitySearchContainer
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder
import org.sylelin.ui.Components.poll.PollAddOptionFieldLayout

/**
 * What [ChatUiChecks] reads and asks of the chat screen: the views whose layout depends on one
 * another (input island, search, topic tabs, top panel) and the screen's own layout steps.
 */
interface ChatUiChecksHost {
    fun getChatActivity(): ChatActivity
    fun getChatMode(): Int
    val topicsTabs: TopicsTabsView?
    val chatActivityEnterView: ChatActivityEnterView?
    val mentionContainer: MentionsContainerView?
    val contentView: ChatActivityFragmentView?
    val chatListView: ChatListRecyclerView?
    val blurredViewTopOffset: Int
    val blurredViewBottomOffset: Int
    val chatActivityFadeView: ChatActivityFadeView?
    val chatInputViewsContainer: ChatInputViewsContainer?
    val hashtagHistoryView: HashtagHistoryView?
    val hashtagLoadingView: FlickerLoadingView?
    val hashtagSearchEmptyView: StickerEmptyView?
    val parentChatActivity: ChatActivity?
    val messagesSearchListContainer: ChatActivitySearchContainer?
    val messagesSearchListView: RecyclerListView?
    val roundVideoRecordBackground: View?
    val searchViewPager: ViewPagerFixed?
    val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout?
    val topPanelLayout: ChatActivityTopPanelLayout?
    val emptyViewContainer: FrameLayout?
    fun isInsideContainer(): Boolean
    val avatarContainer: ChatAvatarContainer?
    fun getInputIslandHeightCurrent(): Float
    fun setInputIslandHeightCurrent(value: Float)
    fun setInputIslandHeightTarget(value: Float)
    val pollAddOptionFieldLayout: PollAddOptionFieldLayout?
    val windowInsetsStateHolder: WindowInsetsStateHolder?
    val bottomViewsVisibilityController: ChatActivityBottomViewsVisibilityController?
    val animatorPollAddAnswerVisibility: BoolAnimator?
    val animatorHideTopPanelByEmojiKeyboardExpanded: BoolAnimator?
    val animatorSearchResultAsListVisibility: BoolAnimator?
    val animatorSearchFieldVisibility: BoolAnimator?
    val animatorSearchHashtagHistoryVisibility: BoolAnimator?
    val actionBar: ActionBar?
    val isInPreviewMode: Boolean
    fun getHashtagTabsShownT(): Float
    val sideMenuWidth: Int
    fun getTopicTabsSideSize(position: TopicsTabsView.Position): Float
    fun checkUi_topPanelPositions()
    fun updatePagedownButtonsPosition()
    fun checkUi_chatListViewPaddings()
    fun invalidateMergedVisibleBlurredPositionsAndSources(mbpCount: Int)
    fun onBottomItemsVisibilityChanged()
    fun pollAddOptionModeDestroy()
    fun checkUi_topFade(update: ChatActivity?)
    fun checkUi_messagesSearchListPadding(update: ChatActivity?)
    fun topPanelLayout(update: ChatActivity?): ChatActivityTopPanelLayout
}
