/*
 * Implements ChatListSetupHost over a single ChatActivity by forwarding. Each property getter
 * reads the matching member of the wrapped activity, each setter or setX call assigns it, and most
 * other methods call through with the same arguments. The adapter keeps no state of its own, so
 * values read here are whatever the activity holds at that moment, and writes take effect on the
 * activity at once. Members that the interface declares non-null are fetched with an elvis to
 * error, so a missing value becomes an IllegalStateException. A few members do not use the facade
 * instance: the two hide calls go through its floatingZone, one overload reads from the activity
 * it is given, and setScrolling and allowedNotificationsDuringChatListAnimations use the
 * ChatActivity class.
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

/**
 * The facade is fixed at construction, so one adapter always serves the same screen; a different
 * ChatActivity needs a new adapter.
 */
class ChatListSetupHostAdapter(private val facade: ChatActivity) : ChatListSetupHost {
    /**
     * Returns the wrapped instance itself, which lets callers reach members that the interface
     * does not expose.
     */
    override fun chatActivity(): ChatActivity = facade

    override fun checkTranslation(animatableReplace: Boolean) {
        facade.checkTranslation(animatableReplace)
    }

    override val parentActivity: Activity?
        get() = facade.parentActivity

    override val notificationCenter: NotificationCenter?
        get() = facade.notificationCenter

    override val chatListView: ChatListRecyclerView?
        get() = facade.chatListView

    override val contentView: ChatActivityFragmentView?
        get() = facade.contentView

    /**
     * The interface type is non-null, so a null factory on the activity raises
     * IllegalStateException with this message instead of passing null on; read it only after the
     * activity has the factory.
     */
    override val navbarContentDrawableFactory: BlurredBackgroundDrawableViewFactory
        get() = facade.navbarContentDrawableFactory ?: error("navbarContentDrawableFactory is null")

    override val themeDelegate: ThemeDelegate?
        get() = facade.themeDelegate

    override val currentChat: TLRPC.Chat?
        get() = facade.currentChat

    override val currentUser: TLRPC.User?
        get() = facade.currentUser

    override fun setChatAdapter(chatActivityAdapter: ChatActivityAdapter?) {
        // Assigns the activity's chatAdapter field. There is no getter here, so afterwards the
        // adapter created by the list code is reachable only through the activity.
        facade.chatAdapter = chatActivityAdapter
    }

    override var chatLayoutManager: GridLayoutManagerFixed?
        get() = facade.chatLayoutManager
        set(value) {
            facade.chatLayoutManager = value
        }

    override fun setChatListViewPaddingsAnimator(chatListViewPaddingsAnimator: ChatListViewPaddingsAnimator?) {
        facade.chatListViewPaddingsAnimator = chatListViewPaddingsAnimator
    }

    override val botDraftHeightController: ChatActivityDraftMessageMeasureController
        get() = facade.botDraftHeightController ?: error("botDraftHeightController is null")

    override val emojiAnimationsOverlay: EmojiAnimationsOverlay?
        get() = facade.emojiAnimationsOverlay

    override val textSelectionHelper: ChatActivityTextSelectionHelper?
        get() = facade.textSelectionHelper

    override val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout?
        get() = facade.sideControlsButtonsLayout

    override val selectionReactionsOverlay: ChatSelectionReactionMenuOverlay?
        get() = facade.selectionReactionsOverlay

    override val chatListThanosEffect: ThanosEffect?
        get() = facade.chatListThanosEffect

    /**
     * Both click listeners follow the same non-null rule: a listener missing on the activity
     * throws rather than returning null to the caller.
     */
    override val onItemLongClickListener: RecyclerListView.OnItemLongClickListenerExtended
        get() = facade.onItemLongClickListener ?: error("onItemLongClickListener is null")

    override val onItemClickListener: RecyclerListView.OnItemClickListenerExtended
        get() = facade.onItemClickListener ?: error("onItemClickListener is null")

    /**
     * Reads the activity's isKeyboardVisible as a property and exposes it as a function, as the
     * interface declares it.
     */
    override fun isKeyboardVisible(): Boolean = facade.isKeyboardVisible

    override val chatMode: Int
        get() = facade.chatMode

    override fun isAllChats(): Boolean = facade.isAllChats

    override fun hasSelectedMessages(): Boolean = facade.hasSelectedMessages()

    override val reversed: Boolean
        get() = facade.reversed

    override fun supportsThanosEffect(): Boolean = facade.supportsThanosEffect()

    override val chatThanosEffect: ThanosEffect?
        get() = facade.chatThanosEffect

    override fun getValidGroupedMessage(message: MessageObject?): MessageObject.GroupedMessages? {
        return facade.getValidGroupedMessage(message)
    }

    override fun invalidateChatListViewTopPadding() {
        facade.invalidateChatListViewTopPadding()
    }

    override fun invalidateMessagesVisiblePart() {
        facade.invalidateMessagesVisiblePart()
    }

    override fun invalidateMergedVisibleBlurredPositionsAndSources(blurredViewTopOffset: Int) {
        facade.invalidateMergedVisibleBlurredPositionsAndSources(blurredViewTopOffset)
    }

    override fun setScrollingForEffects(scrolling: Boolean) {
        facade.setScrollingForEffects(scrolling)
    }

    override fun updateVisibleRows() {
        facade.updateVisibleRows()
    }

    override fun hideHints(animated: Boolean) {
        facade.hideHints(animated)
    }

    override fun updatePagedownButtonVisibility(animated: Boolean) {
        facade.updatePagedownButtonVisibility(animated)
    }

    override fun showFloatingDateView(forward: Boolean) {
        facade.showFloatingDateView(forward)
    }

    /**
     * Hiding goes through the activity's floatingZone, while showFloatingDateView above calls the
     * activity directly, so the show and hide paths run through different objects.
     */
    override fun hideFloatingDateView(animated: Boolean) {
        facade.floatingZone.hideFloatingDateView(animated)
    }

    override fun showFloatingTopicView(animated: Boolean) {
        facade.showFloatingTopicView(animated)
    }

    /**
     * Same split as for the date view: hiding goes through floatingZone, while showing goes
     * through the activity.
     */
    override fun hideFloatingTopicView(animated: Boolean) {
        facade.floatingZone.hideFloatingTopicView(animated)
    }

    override fun removeSelectedMessageHighlight() {
        facade.removeSelectedMessageHighlight()
    }

    override fun checkScrollForLoad(scroll: Boolean) {
        facade.checkScrollForLoad(scroll)
    }

    override fun setChatListViewPool(roundVideosPool: RecyclerView.RecycledViewPool?) {
        facade.chatListViewPool = roundVideosPool
    }

    override var chatListViewPaddingTop: Float
        get() = facade.chatListViewPaddingTop
        set(value) {
            facade.chatListViewPaddingTop = value
        }

    /**
     * Read from the ChatActivity class rather than from facade, so the result does not depend on
     * which activity this adapter wraps.
     */
    override val allowedNotificationsDuringChatListAnimations: IntArray
        get() = ChatActivity.allowedNotificationsDuringChatListAnimations

    override fun setChatListItemAnimator(chatListItemAnimator: ChatListItemAnimator?) {
        facade.chatListItemAnimator = chatListItemAnimator
    }

    override fun setChatActivityFadeView(chatActivityFadeView: ChatActivityFadeView?) {
        facade.chatActivityFadeView = chatActivityFadeView
    }

    override fun setAnimatingImageView(view: ClippingImageView?) {
        facade.animatingImageView = view
    }

    override var scrollAnimationIndex: Int
        get() = facade.scrollAnimationIndex
        set(value) {
            facade.scrollAnimationIndex = value
        }

    override fun setPaddingTopHeight(paddingTopHeight: Float) {
        facade.paddingTopHeight = paddingTopHeight
    }

    override val chatActivityEnterView: ChatActivityEnterView?
        get() = facade.chatActivityEnterView

    override var scrollByTouch: Boolean
        get() = facade.scrollByTouch
        set(value) {
            facade.scrollByTouch = value
        }

    override var pullingDownOffset: Float
        get() = facade.pullingDownOffset
        set(value) {
            facade.pullingDownOffset = value
        }

    override val pullingDownDrawable: ChatPullingDownDrawable?
        get() = facade.pullingDownDrawable

    override val pullingDownBackAnimator: Animator?
        get() = facade.pullingDownBackAnimator

    override val nextChannels: ArrayList<*>?
        get() = facade.nextChannels

    /**
     * Non-null like the other elvis-guarded members; throws if the activity has no visibility
     * animator at the time of reading.
     */
    override val animatorPullingDownContainerVisibility: BoolAnimator
        get() = facade.animatorPullingDownContainerVisibility
            ?: error("animatorPullingDownContainerVisibility is null")

    override val scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor?
        get() = facade.scrollableViewNoiseSuppressor

    /**
     * Unlike the property above, this overload does not use facade and reads the suppressor from
     * the activity it is given, so passing another ChatActivity returns that screen's suppressor.
     */
    override fun scrollableViewNoiseSuppressor(activity: ChatActivity): DownscaleScrollableNoiseSuppressor? =
        activity.scrollableViewNoiseSuppressor

    /**
     * Read-write so the list code can both read and replace the poll hint cell on the activity;
     * pollHintView, pollHintX and pollHintY below are read-only.
     */
    override var pollHintCell: ChatMessageCell?
        get() = facade.pollHintCell
        set(value) {
            facade.pollHintCell = value
        }

    override val pollHintView: HintView?
        get() = facade.pollHintView

    override val pollHintX: Int
        get() = facade.pollHintX

    override val pollHintY: Int
        get() = facade.pollHintY

    override var scrollingFloatingDate: Boolean
        get() = facade.scrollingFloatingDate
        set(value) {
            facade.scrollingFloatingDate = value
        }

    override var scrollingFloatingTopic: Boolean
        get() = facade.scrollingFloatingTopic
        set(value) {
            facade.scrollingFloatingTopic = value
        }

    override fun setScrollingChatListView(scrollingChatListView: Boolean) {
        facade.scrollingChatListView = scrollingChatListView
    }

    override fun setCheckTextureViewPosition(checkTextureViewPosition: Boolean) {
        facade.checkTextureViewPosition = checkTextureViewPosition
    }

    /**
     * Assigns a field on the ChatActivity class, not on facade, so the value set here is shared by
     * every ChatActivity rather than tied to this screen.
     */
    override fun setScrolling(scrolling: Boolean) {
        ChatActivity.scrolling = scrolling
    }

    override val groupEmojiPackHint: HintView2?
        get() = facade.groupEmojiPackHint

    override val searchOtherButton: AnimatedTextView?
        get() = facade.searchOtherButton

    override var wasManualScroll: Boolean
        get() = facade.wasManualScroll
        set(value) {
            facade.wasManualScroll = value
        }

    override var forceNextPinnedMessageId: Int
        get() = facade.forceNextPinnedMessageId
        set(value) {
            facade.forceNextPinnedMessageId = value
        }

    override var forceScrollToFirst: Boolean
        get() = facade.forceScrollToFirst
        set(value) {
            facade.forceScrollToFirst = value
        }

    override val currentFloatingTopIsNotMessage: Boolean
        get() = facade.currentFloatingTopIsNotMessage

    override val highlightMessageId: Int
        get() = facade.highlightMessageId

    /**
     * Throws IllegalStateException when the activity has no array, to match the interface's
     * non-null type.
     */
    override val forwardEndReached: BooleanArray
        get() = facade.forwardEndReached ?: error("forwardEndReached is null")

    override fun setCanShowPagedownButton(canShowPagedownButton: Boolean) {
        facade.canShowPagedownButton = canShowPagedownButton
    }

    override var pagedownButtonShowedByScroll: Boolean
        get() = facade.pagedownButtonShowedByScroll
        set(value) {
            facade.pagedownButtonShowedByScroll = value
        }

    override val isInPollAddOptionMode: Boolean
        get() = facade.isInPollAddOptionMode

    override val isTopic: Boolean
        get() = facade.isTopic

    override val isReport: Boolean
        get() = facade.isReport

    override val savedMessagesTagHint: HintView2?
        get() = facade.savedMessagesTagHint

    override val videoConversionTimeHint: HintView2?
        get() = facade.videoConversionTimeHint

    override val factCheckHint: HintView2?
        get() = facade.factCheckHint

    /**
     * Forwards the activity's own parentChatActivity, which may be null; this differs from
     * chatActivity(), which returns facade itself.
     */
    override val parentChatActivity: ChatActivity?
        get() = facade.parentChatActivity
}
