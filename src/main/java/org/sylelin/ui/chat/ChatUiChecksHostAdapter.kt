/*
 * Exposes a ChatActivity's views, layout offsets, animators and UI refresh calls through
 * ChatUiChecksHost, so code that positions chat UI can rely on the interface alone. Every member
 * forwards to the wrapped activity on each call and caches nothing. Values therefore track the
 * activity's current state, and a view created later shows up on the next read. The adapter keeps
 * no state beyond the activity reference. Seven properties send a report when the activity returns
 * null, but they still hand that null back to the caller.
 */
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
import org.sylelin.ui.NullCheckReporter

/**
 * Adapts [ChatActivity] to the [ChatUiChecksHost] interface by delegating each member to it.
 * Missing late-initialized components are reported through [NullCheckReporter].
 */
internal class ChatUiChecksHostAdapter(
    private val chat: ChatActivity,
) : ChatUiChecksHost {

    /**
     * Returns the same instance given to the constructor, so callers can reach activity members
     * that the interface does not cover.
     */
    override fun getChatActivity(): ChatActivity = chat

    override fun getChatMode(): Int = chat.chatMode

    /**
     * Like most members here, this is a get()-only property with no backing field. Each read asks
     * the activity again, so a null only means the tabs do not exist at that moment, and a later
     * read may return them.
     */
    override val topicsTabs: TopicsTabsView? get() = chat.topicsTabs

    override val chatActivityEnterView: ChatActivityEnterView? get() = chat.chatActivityEnterView

    override val mentionContainer: MentionsContainerView? get() = chat.mentionContainer

    override val contentView: ChatActivityFragmentView? get() = chat.contentView

    override val chatListView: ChatListRecyclerView? get() = chat.chatListView

    /**
     * Both offsets are read fresh on each access, so a caller comparing them sees whatever the
     * activity holds at the moment of each read.
     */
    override val blurredViewTopOffset: Int get() = chat.blurredViewTopOffset

    override val blurredViewBottomOffset: Int get() = chat.blurredViewBottomOffset

    override val chatActivityFadeView: ChatActivityFadeView? get() = chat.chatActivityFadeView

    override val chatInputViewsContainer: ChatInputViewsContainer? get() = chat.chatInputViewsContainer

    override val hashtagHistoryView: HashtagHistoryView? get() = chat.hashtagHistoryView

    override val hashtagLoadingView: FlickerLoadingView? get() = chat.hashtagLoadingView

    override val hashtagSearchEmptyView: StickerEmptyView? get() = chat.hashtagSearchEmptyView

    override val parentChatActivity: ChatActivity? get() = chat.parentChatActivity

    override val messagesSearchListContainer: ChatActivitySearchContainer? get() = chat.messagesSearchListContainer

    override val messagesSearchListView: RecyclerListView? get() = chat.messagesSearchListView

    override val roundVideoRecordBackground: View? get() = chat.roundVideoRecordBackground

    override val searchViewPager: ViewPagerFixed? get() = chat.searchViewPager

    override val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout? get() = chat.sideControlsButtonsLayout

    override val topPanelLayout: ChatActivityTopPanelLayout? get() = chat.topPanelLayout

    override val emptyViewContainer: FrameLayout? get() = chat.emptyViewContainer

    override fun isInsideContainer(): Boolean = chat.isInsideContainer

    override val avatarContainer: ChatAvatarContainer? get() = chat.avatarContainer

    /**
     * The activity keeps both a current and a target island height. Here the current one can be
     * read and written, but the target can only be written. Code stepping toward the target must
     * therefore keep its own copy of it.
     */
    override fun getInputIslandHeightCurrent(): Float = chat.inputIslandHeightCurrent

    override fun setInputIslandHeightCurrent(value: Float) { chat.inputIslandHeightCurrent = value }

    override fun setInputIslandHeightTarget(value: Float) { chat.inputIslandHeightTarget = value }

    override val pollAddOptionFieldLayout: PollAddOptionFieldLayout? get() = chat.pollAddOptionFieldLayout

    /**
     * `also` runs the check and then returns the same value, so a null still reaches the caller,
     * who must handle it; the report is only a side effect. Because the getter has no cache, every
     * read of a missing holder sends another report.
     */
    override val windowInsetsStateHolder: WindowInsetsStateHolder?
        get() = chat.windowInsetsStateHolder.also {
            if (it == null) NullCheckReporter.report("windowInsetsStateHolder is null")
        }

    /**
     * Same pattern as windowInsetsStateHolder: a null is reported on each read and still returned.
     */
    override val bottomViewsVisibilityController: ChatActivityBottomViewsVisibilityController?
        get() = chat.bottomViewsVisibilityController.also {
            if (it == null) NullCheckReporter.report("bottomViewsVisibilityController is null")
        }

    /**
     * The next five BoolAnimator properties follow this pattern. Each report names its own
     * property, and that message is the only thing telling the reports apart.
     */
    override val animatorPollAddAnswerVisibility: BoolAnimator?
        get() = chat.animatorPollAddAnswerVisibility.also {
            if (it == null) NullCheckReporter.report("animatorPollAddAnswerVisibility is null")
        }

    override val animatorHideTopPanelByEmojiKeyboardExpanded: BoolAnimator?
        get() = chat.animatorHideTopPanelByEmojiKeyboardExpanded.also {
            if (it == null) NullCheckReporter.report("animatorHideTopPanelByEmojiKeyboardExpanded is null")
        }

    override val animatorSearchResultAsListVisibility: BoolAnimator?
        get() = chat.animatorSearchResultAsListVisibility.also {
            if (it == null) NullCheckReporter.report("animatorSearchResultAsListVisibility is null")
        }

    override val animatorSearchFieldVisibility: BoolAnimator?
        get() = chat.animatorSearchFieldVisibility.also {
            if (it == null) NullCheckReporter.report("animatorSearchFieldVisibility is null")
        }

    override val animatorSearchHashtagHistoryVisibility: BoolAnimator?
        get() = chat.animatorSearchHashtagHistoryVisibility.also {
            if (it == null) NullCheckReporter.report("animatorSearchHashtagHistoryVisibility is null")
        }

    override val actionBar: ActionBar? get() = chat.actionBar

    override val isInPreviewMode: Boolean get() = chat.isInPreviewMode

    override fun getHashtagTabsShownT(): Float = chat.hashtagTabsShownT

    override val sideMenuWidth: Int get() = chat.sideMenuWidth

    /**
     * The position is forwarded as given, and the activity computes the side size.
     */
    override fun getTopicTabsSideSize(position: TopicsTabsView.Position): Float = chat.getTopicTabsSideSize(position)

    /**
     * Expression bodies pass the activity's result straight through. The adapter imposes no
     * ordering between these refresh calls.
     */
    override fun checkUi_topPanelPositions() = chat.checkUi_topPanelPositions()

    override fun updatePagedownButtonsPosition() = chat.updatePagedownButtonsPosition()

    override fun checkUi_chatListViewPaddings() = chat.checkUi_chatListViewPaddings()

    /**
     * mbpCount is passed unchanged, with no range check at this level.
     */
    override fun invalidateMergedVisibleBlurredPositionsAndSources(mbpCount: Int) = chat.invalidateMergedVisibleBlurredPositionsAndSources(mbpCount)

    override fun onBottomItemsVisibilityChanged() = chat.onBottomItemsVisibilityChanged()

    override fun pollAddOptionModeDestroy() = chat.pollAddOptionModeDestroy()

    /**
     * A null update is forwarded as null; the adapter supplies no default.
     */
    override fun checkUi_topFade(update: ChatActivity?) = chat.checkUi_topFade(update)

    override fun checkUi_messagesSearchListPadding(update: ChatActivity?) = chat.checkUi_messagesSearchListPadding(update)

    /**
     * Unlike the nullable topPanelLayout property, this overload declares a non-null return type,
     * so the activity must produce a layout for any update value passed.
     */
    override fun topPanelLayout(update: ChatActivity?): ChatActivityTopPanelLayout = chat.topPanelLayout(update)
}
