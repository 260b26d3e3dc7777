/*
 * Declares the single interface through which a chat list view reads and changes the state of the
 * chat screen that hosts it, without depending on that screen's concrete class. Its members fall
 * into three groups: read-only properties, state exposed as a read-only property paired with a
 * separate setter function, and operations the host performs. These cover scrolling, placeholder
 * skeleton drawing, the pull-down move to another chat, sliding-view tracking and theming. The
 * interface holds no state and fixes no call order, so every value and effect comes from the
 * implementing host.
 */
package org.sylelin.ui.chat

import android.animation.Animator
import android.animation.AnimatorSet
import android.graphics.ColorMatrix
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManagerFixed

import java.util.ArrayList

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.MessageDrawable
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.ChatPullingDownDrawable
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.SizeNotifierFrameLayout
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.chat.ChatActivityDraftMessageMeasureController
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder
import org.sylelin.ui.Components.quickforward.QuickShareSelectorOverlayLayout
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.recyclerview.ChatListItemAnimator

// Contract through which the chat list view reaches the state and methods of its hosting chat screen.
interface ChatListViewHost {
    // read-only state
    val actionBar: ActionBar?
    val animateSendingViews: ArrayList<*>?
    val animatorPullingDownContainerVisibility: BoolAnimator?
    val blurredViewBottomOffset: Int
    /**
     * Top and bottom offsets are separate members. An implementer must supply each one, because
     * neither is derived from the other here.
     */
    val blurredViewTopOffset: Int
    val botDraftHeightController: ChatActivityDraftMessageMeasureController?
    fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout?
    fun getBottomOverlayChatWaitsReply(): Boolean
    fun getChatInputViewsContainer(): ChatInputViewsContainer?
    val chatLayoutManager: GridLayoutManagerFixed?
    val chatListItemAnimator: ChatListItemAnimator?
    val chatListViewPaddingTop: Float
    /**
     * This is a plain integer mode with no enum or named constants declared here. Callers compare
     * it against values that the host defines.
     */
    val chatMode: Int
    val chatScrollHelper: RecyclerAnimationScrollHelper?
    val contentPanTranslation: Float
    val contentView: ChatActivityFragmentView?
    val currentAccount: Int
    /**
     * The chat, encrypted chat and user are each nullable and independent. The interface does not
     * say which one is set for a given dialog, so callers must null-check each of them.
     */
    val currentChat: TLRPC.Chat?
    val currentEncryptedChat: TLRPC.EncryptedChat?
    val currentUser: TLRPC.User?
    val dialogFilterId: Int
    val dialogFolderId: Int
    /**
     * Both dialogId and dialog_id are declared as separate members. Nothing here ties them
     * together, so an implementer must return a value for each.
     */
    val dialogId: Long
    val dialog_id: Long
    /**
     * fragmentBeginToShow is also accepted as a parameter by checkDispatchHideSkeletons, so a
     * caller can pass this property straight through.
     */
    val fragmentBeginToShow: Boolean
    val fragmentTransition: AnimatorSet?
    val fragmentView: View?
    val fromPullingDownTransition: Boolean
    val inPreviewMode: Boolean
    val mergeDialogId: Long
    /**
     * The list and its elements are both nullable, so a caller must check the list and each
     * skeleton in it.
     */
    val messageSkeletons: MutableList<MessageSkeleton?>?
    fun getMessages(): ArrayList<MessageObject>?
    val nextChannels: ArrayList<*>
    val pullingDownAnimateProgress: Float
    fun getPullingDownAnimateToActivity(): ChatActivity?
    fun getQuickShareSelectorOverlay(): QuickShareSelectorOverlayLayout?
    val scrimPopupWindow: org.sylelin.ui.ActionBar.ActionBarPopupWindow?
    val scrimView: View?
    /**
     * Null while no scrim task runs. Callers must handle null before using the value.
     */
    val scrimViewTask: Int?
    val selectedMessagesIds: Array<SparseArray<MessageObject>>
    fun getSideMenuAlpha(): Float
    fun getSideMenuWidth(): Int
    fun getSkeletonBackgroundCacheParams(): MessageDrawable.PathDrawParams?
    fun getSkeletonBackgroundDrawable(): MessageDrawable?
    fun getSkeletonColorMatrix(): ColorMatrix?
    fun getSkeletonMatrix(): Matrix?
    fun getSkeletonOutlineMatrix(): Matrix?
    fun getSkeletonOutlinePaint(): Paint?
    fun getSkeletonPaint(): Paint?
    fun getSkeletonServicePaint(): Paint?
    val slidingMessageObject: MessageObject?
    val startMessageAppearTransitionMs: Long
    /**
     * This member is non-null, unlike most state here, so callers can use it without a null check
     * and implementers must always return an instance.
     */
    val textSelectionHelper: ChatActivityTextSelectionHelper
    val themeDelegate: ThemeDelegate?
    val threadMessageId: Long
    val threadMessageObjects: ArrayList<MessageObject?>?
    val toPullingDownTransition: Boolean
    val topicId: Long
    val userConfig: UserConfig?
    val videoPlayerContainer: FrameLayout?
    val windowInsetsStateHolder: WindowInsetsStateHolder?
    // writable state (read as a property, written through its setter)
    val maybeStartTrackingSlidingView: Boolean
    /**
     * A val in an interface has no setter, so each writable value gets a separate set function.
     * The property alone gives read access.
     */
    fun setMaybeStartTrackingSlidingView(value: Boolean)
    val pullingDownDrawable: ChatPullingDownDrawable?
    fun setPullingDownDrawable(pullingDownDrawable: ChatPullingDownDrawable?)
    /**
     * This is the only writable value declared as a var, so it is assigned directly rather than
     * through a set function.
     */
    var pullingDownOffset: Float
    /**
     * The two skeleton colours and the two gradients each have their own setter, so a caller that
     * changes colours must also set any gradient it wants rebuilt. Nothing here links them.
     */
    val skeletonColor0: Int
    fun setSkeletonColor0(color: Int)
    val skeletonColor1: Int
    fun setSkeletonColor1(color: Int)
    val skeletonGradient: LinearGradient?
    fun setSkeletonGradient(value: LinearGradient?)
    val skeletonGradientWidth: Int
    fun setSkeletonGradientWidth(value: Int)
    /**
     * The last update time is a Long that the caller writes back, which lets the list measure
     * elapsed time between its own skeleton draws.
     */
    val skeletonLastUpdateTime: Long
    fun setSkeletonLastUpdateTime(value: Long)
    val skeletonOutlineGradient: LinearGradient?
    fun setSkeletonOutlineGradient(value: LinearGradient?)
    val skeletonTotalTranslation: Int
    fun setSkeletonTotalTranslation(value: Int)
    val slidingView: View?
    fun setSlidingView(value: View?)
    val startedTrackingSlidingView: Boolean
    fun setStartedTrackingSlidingView(value: Boolean)

    // methods of the host
    fun animateToNextChat()
    /**
     * The message argument is nullable, so an implementation must answer for a null message.
     */
    fun canSendMessageToTopic(messageObject: MessageObject?): Boolean
    fun chatAdapterIsBot(): Boolean
    /**
     * This takes a different ChatActivity and returns that screen's list view. It is used
     * alongside pullingBottomOffsetOf and getPullingDownAnimateToActivity, and the result is
     * nullable.
     */
    fun chatListViewOf(chatActivity: ChatActivity?): View?
    fun checkDispatchHideSkeletons(fragmentBeginToShow: Boolean)
    /**
     * The delegate is returned as non-null, so callers can hand it on without checking it.
     */
    fun dialogsActivityDelegate(): DialogsActivity.DialogsActivityDelegate
    /**
     * A group is looked up here by its id, while getValidGroupedMessage starts from a message.
     * Either lookup can return null.
     */
    fun getGroup(groupId: Long): MessageObject.GroupedMessages?
    fun getMessageType(messageObject: MessageObject?): Int
    /**
     * The outgoing flag picks the kind of skeleton wanted, and the result may be null.
     */
    fun getNewSkeleton(outgoing: Boolean): MessageSkeleton?
    fun getSlidingNonAnimationTranslationX(animated: Boolean): Float
    /**
     * Colours are keyed by an Int, while drawables and paints are keyed by nullable Strings, so
     * the two sets of keys are not interchangeable.
     */
    fun getThemedColor(key: Int): Int
    fun getThemedDrawable(key: String?): Drawable?
    fun getThemedPaint(paintKey: String?): Paint?
    fun getTopicTabsSideSize(position: TopicsTabsView.Position?): Float
    fun getValidGroupedMessage(messageObject: MessageObject?): MessageObject.GroupedMessages?
    fun hasTextSelection(): Boolean
    fun hideHints(animated: Boolean)
    fun invalidateChatListViewTopPadding()
    fun invalidateClipRectForBackgroundAndChatList()
    fun invalidateMessagesVisiblePart()
    val isComments: Boolean
    val isInsideContainer: Boolean
    val isKeyboardVisible: Boolean
    val isReport: Boolean
    fun isSideMenued(): Boolean
    fun isSkeletonVisible(): Boolean
    val isThreadChat: Boolean
    val isTopic: Boolean
    fun presentFragment(fragment: BaseFragment?)
    fun pullingBottomOffsetOf(chatActivity: ChatActivity?): Float
    /**
     * The rect is non-null and passed in by the caller. A true result means the child is left out.
     */
    fun quickRejectChild(child: View?, rect: RectF): Boolean
    fun setDrawLaterRoundProgressCell(cell: ChatMessageCell?)
    fun setDrawingChatListViewYoffset(offset: Float)
    fun setForceScrollToTop(force: Boolean)
    /**
     * The skeleton count and the message count are stored through separate setters, so a caller
     * must update both.
     */
    fun setLastSkeletonCount(count: Int)
    fun setLastSkeletonMessageCount(count: Int)
    fun setPullingDownBackAnimator(animator: Animator?)
    fun setReplyingMessageObject(messageObject: MessageObject?)
    fun setScrollByTouch(scrollByTouch: Boolean)
    fun setWasManualScroll(wasManualScroll: Boolean)
    fun showFieldPanelForReply(messageObject: MessageObject?)
    /**
     * These three values tune skeleton drawing: a duration in milliseconds as an Int, an alpha as
     * an Int, and a saturation as a Float.
     */
    fun skeletonDisappearMs(): Int
    fun skeletonLightOverlayAlpha(): Int
    fun skeletonSaturation(): Float
    /**
     * This getter and slidingViewSetOffset form a read/write pair for the horizontal offset of the
     * sliding view.
     */
    fun slidingViewGetOffsetX(): Float
    fun slidingViewSetOffset(offset: Float)
    /**
     * The two flags are independent, so callers choose any combination of scroll and move.
     */
    fun updateTextureViewPosition(needScroll: Boolean, needMove: Boolean)
}
