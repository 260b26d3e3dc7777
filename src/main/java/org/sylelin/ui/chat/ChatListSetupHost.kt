/*
 * Declares what code that builds and drives the chat message list needs from its owning chat
 * screen. It has three kinds of members: view and helper references to read, setters that hand
 * back the adapter, layout manager, animators and view pool that the list code creates, and
 * mutable scroll, pull-down and hint state that it updates. Callers reach the screen only through
 * these members. ChatListSetupHostAdapter meets the contract by forwarding each member to a
 * ChatActivity. Nullable members may be absent when read, while non-null ones throw in that
 * adapter instead of returning null.
 */
package org.sylelin.ui.chat

import android.animation.Animator
import android.app.Activity

import androidx.recyclerview.widget.GridLayoutManagerFixed
import androidx.recyclerview.widget.RecyclerView

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.NotificationCenter
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.ChatPullingDownDrawable
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ClippingImageView
import org.sylelin.ui.Components.HintView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.Reactions.ChatSelectionReactionMenuOverlay
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.ThanosEffect
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.blur3.DownscaleScrollableNoiseSuppressor
import org.sylelin.ui.Components.chat.ChatActivityDraftMessageMeasureController
import org.sylelin.ui.Components.chat.ChatListViewPaddingsAnimator
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.EmojiAnimationsOverlay
import org.sylelin.ui.recyclerview.ChatListItemAnimator

interface ChatListSetupHost {
    /**
     * Gives direct access to the screen behind this host, for anything the narrower members below
     * do not cover; the adapter returns the ChatActivity it wraps.
     */
    fun chatActivity(): ChatActivity

    fun checkTranslation(animatableReplace: Boolean)

    val parentActivity: Activity?
    val notificationCenter: NotificationCenter?
    val chatListView: ChatListRecyclerView?
    val contentView: ChatActivityFragmentView?
    val navbarContentDrawableFactory: BlurredBackgroundDrawableViewFactory

    val themeDelegate: ThemeDelegate?
    val currentChat: TLRPC.Chat?
    val currentUser: TLRPC.User?
    fun setChatAdapter(chatActivityAdapter: ChatActivityAdapter?)
    var chatLayoutManager: GridLayoutManagerFixed?
    fun setChatListViewPaddingsAnimator(chatListViewPaddingsAnimator: ChatListViewPaddingsAnimator?)
    val botDraftHeightController: ChatActivityDraftMessageMeasureController
    val emojiAnimationsOverlay: EmojiAnimationsOverlay?
    val textSelectionHelper: ChatActivityTextSelectionHelper?

    val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout?
    val selectionReactionsOverlay: ChatSelectionReactionMenuOverlay?
    val chatListThanosEffect: ThanosEffect?
    val onItemLongClickListener: RecyclerListView.OnItemLongClickListenerExtended
    val onItemClickListener: RecyclerListView.OnItemClickListenerExtended

    val chatMode: Int
    fun isKeyboardVisible(): Boolean
    fun isAllChats(): Boolean
    fun hasSelectedMessages(): Boolean
    val reversed: Boolean

    fun supportsThanosEffect(): Boolean
    val chatThanosEffect: ThanosEffect?
    fun getValidGroupedMessage(message: MessageObject?): MessageObject.GroupedMessages?
    fun invalidateChatListViewTopPadding()
    fun invalidateMessagesVisiblePart()
    fun invalidateMergedVisibleBlurredPositionsAndSources(blurredViewTopOffset: Int)
    fun setScrollingForEffects(scrolling: Boolean)
    fun updateVisibleRows()
    fun hideHints(animated: Boolean)
    fun updatePagedownButtonVisibility(animated: Boolean)
    fun showFloatingDateView(forward: Boolean)
    fun hideFloatingDateView(animated: Boolean)
    fun showFloatingTopicView(animated: Boolean)
    fun hideFloatingTopicView(animated: Boolean)
    fun removeSelectedMessageHighlight()
    fun checkScrollForLoad(scroll: Boolean)
    fun setChatListViewPool(roundVideosPool: RecyclerView.RecycledViewPool?)
    var chatListViewPaddingTop: Float
    /**
     * The adapter reads this from the ChatActivity class rather than from the wrapped instance, so
     * the array returned does not depend on which screen is behind the host.
     */
    val allowedNotificationsDuringChatListAnimations: IntArray
    fun setChatListItemAnimator(chatListItemAnimator: ChatListItemAnimator?)
    fun setChatActivityFadeView(chatActivityFadeView: ChatActivityFadeView?)

    fun setAnimatingImageView(view: ClippingImageView?)

    var scrollAnimationIndex: Int

    fun setPaddingTopHeight(paddingTopHeight: Float)
    val chatActivityEnterView: ChatActivityEnterView?
    var scrollByTouch: Boolean
    var pullingDownOffset: Float
    val pullingDownDrawable: ChatPullingDownDrawable?
    val pullingDownBackAnimator: Animator?
    val nextChannels: ArrayList<*>?
    val animatorPullingDownContainerVisibility: BoolAnimator

    /**
     * There are two ways to reach the noise suppressor: this one reads it from the activity passed
     * in, which need not be the host's own, whereas the property of the same name reads the
     * host's.
     */
    fun scrollableViewNoiseSuppressor(activity: ChatActivity): DownscaleScrollableNoiseSuppressor?
    var pollHintCell: ChatMessageCell?
    val pollHintView: HintView?
    val pollHintX: Int
    val pollHintY: Int

    var scrollingFloatingDate: Boolean
    var scrollingFloatingTopic: Boolean
    fun setScrollingChatListView(scrollingChatListView: Boolean)
    fun setCheckTextureViewPosition(checkTextureViewPosition: Boolean)

    /**
     * In the adapter this writes a flag held on the ChatActivity class, not on the wrapped
     * instance, so the value is shared by every ChatActivity rather than tied to one screen.
     */
    fun setScrolling(scrolling: Boolean)
    val groupEmojiPackHint: HintView2?
    val searchOtherButton: AnimatedTextView?
    var wasManualScroll: Boolean
    var forceNextPinnedMessageId: Int
    var forceScrollToFirst: Boolean
    val scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor?
    val currentFloatingTopIsNotMessage: Boolean
    val highlightMessageId: Int
    val forwardEndReached: BooleanArray
    fun setCanShowPagedownButton(canShowPagedownButton: Boolean)
    var pagedownButtonShowedByScroll: Boolean
    val isInPollAddOptionMode: Boolean
    val isTopic: Boolean
    val isReport: Boolean
    val savedMessagesTagHint: HintView2?
    val videoConversionTimeHint: HintView2?
    val factCheckHint: HintView2?

    val parentChatActivity: ChatActivity?
}
