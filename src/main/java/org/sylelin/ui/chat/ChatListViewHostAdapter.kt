/*
 * Adapts a ChatActivity to the ChatListViewHost contract by forwarding its members to the wrapped
 * activity, so chat list code can read and change the screen's state without holding the activity
 * itself. Each getter reads the activity again on every access, so callers see the activity's
 * current value and the adapter keeps no state of its own. Setters write straight into activity
 * fields, so state such as sliding-view tracking, the pulling-down transition and skeleton
 * animation values is shared with the activity's own code. Some nullable members call
 * NullCheckReporter.report with a message naming the field before returning null, while the rest
 * pass null through without any call. A few methods handle a null argument themselves instead of
 * passing it on.
 */
package org.sylelin.ui.chat

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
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
import org.sylelin.ui.NullCheckReporter
import org.sylelin.ui.recyclerview.ChatListItemAnimator
import java.util.ArrayList

/**
 * The wrapped activity is fixed at construction and cannot be swapped later. One adapter therefore
 * serves exactly one ChatActivity for its whole life.
 */
class ChatListViewHostAdapter(private val facade: ChatActivity) : ChatListViewHost {
    override val actionBar: ActionBar? get() = facade.actionBar
    override val currentAccount: Int get() = facade.currentAccount
    override val fragmentView: View? get() = facade.fragmentView
    /**
     * A null UserConfig goes through NullCheckReporter.report before null is returned. The caller
     * still gets null and must handle it, as with every member below that uses the same `?: run {
     * report; null }` form.
     */
    override val userConfig: UserConfig? get() = facade.userConfigProperty() ?: run { NullCheckReporter.report("userConfig is null"); null }
    override val inPreviewMode: Boolean get() = facade.isInPreviewMode
    override val fragmentBeginToShow: Boolean get() = facade.fragmentBeginToShow
    override fun getThemedColor(key: Int): Int = facade.getThemedColor(key)
    override fun getThemedPaint(paintKey: String?): Paint? = facade.getThemedPaint(paintKey)
    override fun getThemedDrawable(drawableKey: String?): Drawable? = facade.getThemedDrawable(drawableKey)
    /**
     * A null fragment is dropped here, so the activity's presentFragment is only ever called with
     * a non-null fragment.
     */
    override fun presentFragment(fragment: BaseFragment?) { fragment?.let { facade.presentFragment(it) } }
    /**
     * Returns the activity itself rather than a separate object, which requires ChatActivity to
     * implement DialogsActivityDelegate.
     */
    override fun dialogsActivityDelegate(): DialogsActivity.DialogsActivityDelegate = facade
    override val chatListItemAnimator: ChatListItemAnimator? get() = facade.chatListItemAnimator
    override val chatLayoutManager: GridLayoutManagerFixed? get() = facade.chatLayoutManager
    override val chatScrollHelper: RecyclerAnimationScrollHelper? get() = facade.chatScrollHelper
    /**
     * Writes the activity field directly with no check, so the activity's own code reads whatever
     * value was set here last.
     */
    override fun setForceScrollToTop(value: Boolean) { facade.forceScrollToTop = value }
    /**
     * Passing null clears the cell the activity keeps for later round-progress drawing.
     */
    override fun setDrawLaterRoundProgressCell(cell: ChatMessageCell?) { facade.drawLaterRoundProgressCell = cell }
    override val videoPlayerContainer: FrameLayout? get() = facade.videoPlayerContainer
    /**
     * The list returned is the facade's own instance, not a copy, so callers that add or clear
     * the sending cells change the facade's list.
     */
    override val animateSendingViews: java.util.ArrayList<*>? get() = facade.animateSendingViews ?: run { NullCheckReporter.report("animateSendingViews is null"); null }
    override val botDraftHeightController: ChatActivityDraftMessageMeasureController? get() = facade.botDraftHeightController ?: run { NullCheckReporter.report("botDraftHeightController is null"); null }
    override val slidingView: View? get() = facade.slidingView
    /**
     * The sliding view, its two tracking flags and its offset all live on the activity. The
     * adapter writes them without validation, so keeping the flags consistent with each other is
     * left to the callers.
     */
    override fun setSlidingView(value: View?) { facade.slidingView = value }
    override val textSelectionHelper: ChatActivityTextSelectionHelper get() = facade.textSelectionHelper
    override val maybeStartTrackingSlidingView: Boolean get() = facade.maybeStartTrackingSlidingView
    override fun setMaybeStartTrackingSlidingView(value: Boolean) { facade.maybeStartTrackingSlidingView = value }
    override val startedTrackingSlidingView: Boolean get() = facade.startedTrackingSlidingView
    override fun setStartedTrackingSlidingView(value: Boolean) { facade.startedTrackingSlidingView = value }
    override val slidingMessageObject: MessageObject? get() = facade.slidingMessageObject
    /**
     * The flag is handed to the activity unchanged; the translation itself is computed there.
     */
    override fun getSlidingNonAnimationTranslationX(searchInScheduled: Boolean): Float = facade.getSlidingNonAnimationTranslationX(searchInScheduled)
    override fun slidingViewSetOffset(v: Float) { facade.slidingViewSetOffset(v) }
    override fun slidingViewGetOffsetX(): Float = facade.slidingViewGetOffsetX()
    override val scrimView: View? get() = facade.scrimView
    /**
     * Nullable boxed Int, so "no task" is null rather than a sentinel number.
     */
    override val scrimViewTask: Int? get() = facade.scrimViewTask
    override val scrimPopupWindow: ActionBarPopupWindow? get() = facade.scrimPopupWindow
    /**
     * The facade's own arrays (this chat's and the merged chat's selection), never null.
     */
    override val selectedMessagesIds: Array<SparseArray<MessageObject>> get() = facade.selectedMessagesIds
    override val chatMode: Int get() = facade.chatMode
    override val isComments: Boolean get() = facade.isComments
    override val isTopic: Boolean get() = facade.isTopic
    override val isInsideContainer: Boolean get() = facade.isInsideContainer
    override val mergeDialogId: Long get() = facade.mergeDialogId
    /**
     * dialog_id and dialogId read two separate activity members, and this adapter does not check
     * that they agree.
     */
    override val dialog_id: Long get() = facade.dialog_id
    override val dialogFolderId: Int get() = facade.dialogFolderId
    override val dialogFilterId: Int get() = facade.dialogFilterId
    override val threadMessageId: Long get() = facade.threadMessageId
    override val threadMessageObjects: java.util.ArrayList<MessageObject?>? get() = facade.threadMessageObjects
    override val currentChat: TLRPC.Chat? get() = facade.currentChat
    override val currentUser: TLRPC.User? get() = facade.currentUser
    override val currentEncryptedChat: TLRPC.EncryptedChat? get() = facade.currentEncryptedChat
    /**
     * Goes through the activity's setter method rather than a field write, so any side effects of
     * that method apply.
     */
    override fun setWasManualScroll(value: Boolean) { facade.setWasManualScroll(value) }
    override fun setReplyingMessageObject(messageObject: MessageObject?) { facade.replyingMessageObject = messageObject }
    override val isReport: Boolean get() = facade.isReport
    override val isThreadChat: Boolean get() = facade.isThreadChat
    override val isKeyboardVisible: Boolean get() = facade.isKeyboardVisible
    override fun hasTextSelection(): Boolean = facade.hasTextSelection()
    override val dialogId: Long get() = facade.dialogId
    override val topicId: Long get() = facade.topicId
    override fun canSendMessageToTopic(message: MessageObject?): Boolean = facade.canSendMessageToTopic(message)
    /**
     * A null message returns -1 without calling the activity, so the activity's getMessageType
     * only ever receives non-null messages from here.
     */
    override fun getMessageType(messageObject: MessageObject?): Int = if (messageObject == null) -1 else facade.getMessageType(messageObject)
    override fun getValidGroupedMessage(message: MessageObject?): MessageObject.GroupedMessages? = facade.getValidGroupedMessage(message)
    override fun getGroup(groupedId: Long): MessageObject.GroupedMessages? = facade.getGroup(groupedId)
    override fun showFieldPanelForReply(messageObject: MessageObject?) { facade.showFieldPanelForReply(messageObject) }
    /**
     * A null child yields false (not rejected) without consulting the activity. Otherwise the
     * child and pinnedRect are passed through unchanged.
     */
    override fun quickRejectChild(child: View?, pinnedRect: RectF): Boolean = child != null && facade.quickRejectChild(child, pinnedRect)
    override fun isSkeletonVisible(): Boolean = facade.isSkeletonVisible()
    override fun checkDispatchHideSkeletons(firstScreenLoad: Boolean) { facade.checkDispatchHideSkeletons(firstScreenLoad) }
    override fun invalidateClipRectForBackgroundAndChatList() { facade.invalidateClipRectForBackgroundAndChatList() }
    override fun updateTextureViewPosition(updateChat: Boolean, updateStory: Boolean) { facade.updateTextureViewPosition(updateChat, updateStory) }
    override fun invalidateChatListViewTopPadding() { facade.invalidateChatListViewTopPadding() }
    override fun invalidateMessagesVisiblePart() { facade.invalidateMessagesVisiblePart() }
    /**
     * Plain field write; the activity decides elsewhere how a touch-driven scroll is treated.
     */
    override fun setScrollByTouch(value: Boolean) { facade.scrollByTouch = value }
    override val chatListViewPaddingTop: Float get() = facade.chatListViewPaddingTop
    override val blurredViewTopOffset: Int get() = facade.blurredViewTopOffset
    override val blurredViewBottomOffset: Int get() = facade.blurredViewBottomOffset
    override val contentPanTranslation: Float get() = facade.contentPanTranslation
    /**
     * The Y offset is stored on the activity for its drawing code to read; nothing is returned.
     */
    override fun setDrawingChatListViewYoffset(v: Float) { facade.drawingChatListViewYoffset = v }
    override val contentView: ChatActivityFragmentView? get() = facade.contentView
    override val themeDelegate: ThemeDelegate? get() = facade.themeDelegate
    override val fragmentTransition: AnimatorSet? get() = facade.fragmentTransition
    override val fromPullingDownTransition: Boolean get() = facade.fromPullingDownTransition
    override val toPullingDownTransition: Boolean get() = facade.toPullingDownTransition
    override val pullingDownDrawable: ChatPullingDownDrawable? get() = facade.pullingDownDrawable
    override fun setPullingDownDrawable(pullingDownDrawable: ChatPullingDownDrawable?) { facade.pullingDownDrawable = pullingDownDrawable }
    /**
     * This is the one read-write property here. Both the getter and the setter go to the
     * activity's pullingDownOffset, so a value set here is exactly what the activity reads next.
     */
    override var pullingDownOffset: Float get() = facade.pullingDownOffset; set(v) { facade.pullingDownOffset = v }
    override val pullingDownAnimateProgress: Float get() = facade.pullingDownAnimateProgress
    /**
     * Exposes a property of the activity as a function; it is null when no target activity is set.
     */
    override fun getPullingDownAnimateToActivity(): ChatActivity? = facade.pullingDownAnimateToActivity
    /**
     * Stores the animator on the activity; passing null clears the stored reference.
     */
    override fun setPullingDownBackAnimator(animator: Animator?) { facade.pullingDownBackAnimator = animator }
    /**
     * Reports and returns null when the activity has no visibility animator for the pulling-down
     * container.
     */
    override val animatorPullingDownContainerVisibility: BoolAnimator? get() = facade.animatorPullingDownContainerVisibility ?: run { NullCheckReporter.report("animatorPullingDownContainerVisibility is null"); null }
    override val nextChannels: java.util.ArrayList<*> get() = facade.nextChannels
    /**
     * The ChatActivity argument may be null and is passed on unchanged; the activity decides the
     * result for it.
     */
    override fun pullingBottomOffsetOf(c: ChatActivity?): Float = facade.pullingBottomOffsetOf(c)
    override fun chatListViewOf(c: ChatActivity?): View? = facade.chatListViewOf(c)
    override fun animateToNextChat() { facade.animateToNextChat() }
    /**
     * These three function-style members map onto activity properties: the flag, the alpha and the
     * width of the side menu.
     */
    override fun isSideMenued(): Boolean = facade.isSideMenued
    override fun getSideMenuAlpha(): Float = facade.sideMenuAlpha
    override fun getSideMenuWidth(): Int = facade.sideMenuWidth
    override fun getTopicTabsSideSize(position: TopicsTabsView.Position?): Float = facade.getTopicTabsSideSize(position)
    override val windowInsetsStateHolder: WindowInsetsStateHolder? get() = facade.windowInsetsStateHolder ?: run { NullCheckReporter.report("windowInsetsStateHolder is null"); null }
    override fun getChatInputViewsContainer(): ChatInputViewsContainer? = facade.chatInputViewsContainer
    override fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout? = facade.bottomChannelButtonsLayout
    override fun getBottomOverlayChatWaitsReply(): Boolean = facade.bottomOverlayChatWaitsReply
    override fun getQuickShareSelectorOverlay(): QuickShareSelectorOverlayLayout? = facade.quickShareSelectorOverlay
    override fun hideHints(hide: Boolean) { facade.hideHints(hide) }
    override fun chatAdapterIsBot(): Boolean = facade.chatAdapterIsBot()
    /**
     * The list comes back as the activity holds it, with a report through NullCheckReporter first
     * when it is null.
     */
    override fun getMessages(): ArrayList<MessageObject>? = facade.messages ?: run { NullCheckReporter.report("messages is null"); null }
    override val startMessageAppearTransitionMs: Long get() = facade.startMessageAppearTransitionMs
    /**
     * A null skeleton list is reported before null is returned, like the other skeleton resources
     * below.
     */
    override val messageSkeletons: MutableList<MessageSkeleton?>? get() = facade.messageSkeletons ?: run { NullCheckReporter.report("messageSkeletons is null"); null }
    /**
     * The two skeleton counters are write-only through this adapter and go straight into activity
     * fields.
     */
    override fun setLastSkeletonCount(count: Int) { facade.lastSkeletonCount = count }
    override fun setLastSkeletonMessageCount(count: Int) { facade.lastSkeletonMessageCount = count }
    /**
     * Each skeleton paint, matrix, color matrix and background drawable getter reports its own
     * field name when the value is null, so a report identifies which resource was missing.
     */
    override fun getSkeletonPaint(): Paint? = facade.skeletonPaint ?: run { NullCheckReporter.report("skeletonPaint is null"); null }
    override fun getSkeletonServicePaint(): Paint? = facade.skeletonServicePaint ?: run { NullCheckReporter.report("skeletonServicePaint is null"); null }
    override fun getSkeletonOutlinePaint(): Paint? = facade.skeletonOutlinePaint ?: run { NullCheckReporter.report("skeletonOutlinePaint is null"); null }
    override fun getSkeletonColorMatrix(): ColorMatrix? = facade.skeletonColorMatrix ?: run { NullCheckReporter.report("skeletonColorMatrix is null"); null }
    override fun getSkeletonBackgroundDrawable(): MessageDrawable? = facade.skeletonBackgroundDrawable ?: run { NullCheckReporter.report("skeletonBackgroundDrawable is null"); null }
    override fun getSkeletonBackgroundCacheParams(): MessageDrawable.PathDrawParams? = facade.skeletonBackgroundCacheParams ?: run { NullCheckReporter.report("skeletonBackgroundCacheParams is null"); null }
    override fun getSkeletonMatrix(): Matrix? = facade.skeletonMatrix ?: run { NullCheckReporter.report("skeletonMatrix is null"); null }
    override fun getSkeletonOutlineMatrix(): Matrix? = facade.skeletonOutlineMatrix ?: run { NullCheckReporter.report("skeletonOutlineMatrix is null"); null }
    /**
     * Update time, gradient width and total translation each come as a getter and setter pair over
     * one activity field. Drawing code reads the values and writes them back with no adapter-side
     * state in between.
     */
    override val skeletonLastUpdateTime: Long get() = facade.skeletonLastUpdateTime
    override fun setSkeletonLastUpdateTime(value: Long) { facade.skeletonLastUpdateTime = value }
    override val skeletonGradientWidth: Int get() = facade.skeletonGradientWidth
    override fun setSkeletonGradientWidth(value: Int) { facade.skeletonGradientWidth = value }
    override val skeletonTotalTranslation: Int get() = facade.skeletonTotalTranslation
    override fun setSkeletonTotalTranslation(value: Int) { facade.skeletonTotalTranslation = value }
    /**
     * The gradients are null until the first skeleton frame makes them; the setters may clear them.
     */
    override val skeletonGradient: LinearGradient? get() = facade.skeletonGradient
    /**
     * Passing null clears the activity's gradient; the getter then returns null until a new
     * gradient is set.
     */
    override fun setSkeletonGradient(value: LinearGradient?) { facade.skeletonGradient = value }
    override val skeletonOutlineGradient: LinearGradient? get() = facade.skeletonOutlineGradient
    override fun setSkeletonOutlineGradient(value: LinearGradient?) { facade.skeletonOutlineGradient = value }
    /**
     * The two skeleton colors are plain Int fields on the activity, read and written with no
     * conversion.
     */
    override val skeletonColor0: Int get() = facade.skeletonColor0
    override fun setSkeletonColor0(color: Int) { facade.skeletonColor0 = color }
    override val skeletonColor1: Int get() = facade.skeletonColor1
    override fun setSkeletonColor1(color: Int) { facade.skeletonColor1 = color }
    /**
     * The fromTop flag is passed through unchanged, and the returned skeleton may be null.
     */
    override fun getNewSkeleton(fromTop: Boolean): MessageSkeleton? = facade.getNewSkeleton(fromTop)
    /**
     * Duration, saturation and light overlay alpha are computed by the activity on each call;
     * nothing here caches them.
     */
    override fun skeletonDisappearMs(): Int = facade.skeletonDisappearMs()
    override fun skeletonSaturation(): Float = facade.skeletonSaturation()
    override fun skeletonLightOverlayAlpha(): Int = facade.skeletonLightOverlayAlpha()
}
