/*
 * Declares, without implementing, the views, values and callbacks that a chat fragment view gets
 * from the screen hosting it. These cover child views and overlays, the message list and its
 * adapter, scroll and padding values, window insets, scrim and blur drawing resources, pull-down
 * transition progress, and callbacks that recompute padding, system bar colors or the visible part
 * of the message list. Most view properties are nullable, so any caller has to cope with an absent
 * view. A few members are vars, such as fixPaddingsInLayout, pullingDownDrawable and the blur
 * offsets, which lets the consumer write state back into the implementation instead of only
 * reading it. The interface holds no state of its own; every value comes from the implementing
 * class.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManagerFixed

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

import java.util.ArrayList

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.utils.OnPostDrawView
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.ChatPullingDownDrawable
import org.sylelin.ui.Components.BluredView
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChatSearchTabs
import org.sylelin.ui.Components.ClippingImageView
import org.sylelin.ui.Components.FireworksOverlay
import org.sylelin.ui.Components.FragmentContextView
import org.sylelin.ui.Components.HintView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.InstantCameraView
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.MessagePreviewView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.ThanosEffect
import org.sylelin.ui.Components.TopicSeparator
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.ViewPagerFixed
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.blur3.DownscaleScrollableNoiseSuppressor
import org.sylelin.ui.Components.blur3.drawable.color.BlurredBackgroundColorProviderThemed
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceBitmap
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceWrapped
import org.sylelin.ui.Components.chat.ChatActivityMessageMetricsView
import org.sylelin.ui.Components.chat.ChatActivitySearchContainer
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.WallpaperBitmapProvider
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder
import org.sylelin.ui.Components.poll.PollAddOptionFieldLayout
import org.sylelin.ui.Components.quickforward.QuickShareSelectorOverlayLayout
import org.sylelin.ui.EmojiAnimationsOverlay
import org.sylelin.ui.MessageEnterTransitionContainer
import org.sylelin.ui.PinchToZoomHelper
import org.sylelin.ui.recyclerview.ChatListItemAnimator

interface ChatActivityFragmentViewHost {
    val aspectRatioFrameLayout: AspectRatioFrameLayout?
    val videoPlayerContainer: FrameLayout?
    val instantCameraView: InstantCameraView?
    val chatListView: ChatListRecyclerView?
    val chatLayoutManager: GridLayoutManagerFixed?
    val emptyViewContainer: FrameLayout?
    val progressView: FrameLayout?
    val undoView: UndoView?
    val topUndoView: UndoView?
    val chatAdapter: ChatActivityAdapter?
    val chatListItemAnimator: ChatListItemAnimator?
    val emojiAnimationsOverlay: EmojiAnimationsOverlay?
    val fireworksOverlay: FireworksOverlay?
    val invalidateBlurredSourcesView: OnPostDrawView?
    val overlayView: View?
    val messagesSearchListView: RecyclerListView?
    val messagesSearchListContainer: ChatActivitySearchContainer?
    val searchViewPager: ViewPagerFixed?
    val animatingImageView: ClippingImageView?
    val fragmentContextView: FragmentContextView?
    val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?
    val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout?
    val navbarContentSourceWallpaper: BlurredBackgroundSourceWrapped
    val chatListThanosEffect: ThanosEffect?
    val fixedKeyboardHeight: Int
    /**
     * Non-null, unlike the views around it, so an implementation must have the helper ready from
     * the first read.
     */
    val textSelectionHelper: ChatActivityTextSelectionHelper
    val blurredView: BluredView?
    val dialog_id: Long
    val topicsTabs: TopicsTabsView?
    val hashtagSearchTabs: ChatSearchTabs?
    /**
     * While true, layout requests from the chat views are expected to be ignored, so calls that
     * change layout should restore it by setting globalIgnoreLayout.
     */
    var globalIgnoreLayout: Boolean
    val voiceHintTextView: HintView?
    val audioCallIconItem: ActionBarMenu.LazyItem?
    val showAudioCallAsIcon: Boolean
    val scheduledOrNoSoundHint: HintView?
    val mediaBanTooltip: HintView?
    val scrimPaintAlpha: Float
    /**
     * A nullable var, so callers may install, replace or clear the drawable through this host.
     */
    var pullingDownDrawable: ChatPullingDownDrawable?
    val fragmentView: View?
    val emojiHintTextView: HintView?
    val switchingFromTopicsProgress: Float
    val switchingFromTopics: Boolean
    val actionBar: ActionBar?
    val wallpaperBitmapProvider: WallpaperBitmapProvider
    val parentChatActivity: ChatActivity?
    val gifHintTextView: HintView?
    fun getThemedColor(key: Int): Int
    /**
     * Takes a nullable child with a rectangle and returns a Boolean, so implementations must also
     * give an answer for a null child.
     */
    fun quickRejectChild(child: View?, rect: RectF): Boolean
    fun setWasManualScroll(was: Boolean)
    fun getTopicTabsSideSize(position: TopicsTabsView.Position): Float
    fun updateChatListViewTopPadding()
    fun checkSystemBarColors()
    /**
     * Only readable, while its partner scrollToPositionOnRecreate below is writable, so a caller
     * can reset the position without touching the offset.
     */
    val scrollToOffsetOnRecreate: Int
    var fixPaddingsInLayout: Boolean
    val call: Int
    val search: Int
    fun removeSelfFromStack(include: Boolean)
    /**
     * A Boolean var with the same name is declared further down; Kotlin keeps the function and the
     * property apart, so an implementation must provide both.
     */
    fun invalidateMessagesVisiblePart()
    fun updateMessagesVisiblePart(total: Boolean)
    val isPaused: Boolean
    val activityResumeTime: Long
    val scheduledHint: HintView?
    val forwardingPreviewView: MessagePreviewView?
    val mentionContainer: MentionsContainerView?
    val savedMessagesHint: HintView2?
    val savedMessagesSearchHint: HintView2?
    val savedMessagesTagHint: HintView2?
    val factCheckHint: HintView2?
    val videoConversionTimeHint: HintView2?
    val floatingDateView: ChatActionCell?
    val floatingTopicSeparator: TopicSeparator.Cell?
    val infoTopView: ChatActionCell?
    fun updateTextureViewPosition(animated: Boolean, force: Boolean)
    /**
     * Read together with scrollToOffsetOnRecreate; a negative value is treated as nothing to
     * restore.
     */
    var scrollToPositionOnRecreate: Int
    val chatAttachAlert: ChatAttachAlert?
    val paddingTopHeight: Float
    val parentLayout: INavigationLayout?
    fun setLastTouchY(y: Float)
    /**
     * Non-null factory, so glass backgrounds can be requested at any time without a null check.
     */
    val glassBackgroundDrawableFactory: BlurredBackgroundDrawableViewFactory
    fun checkInsets()
    val inBubbleMode: Boolean
    fun updateBulletinLayout()
    /**
     * Two separate preview-mode properties are declared, inPreviewMode here and isInPreviewMode
     * next, and each must be implemented on its own.
     */
    val inPreviewMode: Boolean
    val isInPreviewMode: Boolean
    val isSideMenued: Boolean
    var showSearchAsIcon: Boolean
    val searchingHashtag: String?
    var chatEmojiViewPadding: Int
    val blurredBackgroundColorProviderWhite: BlurredBackgroundColorProviderThemed
    val currentUserInfo: TLRPC.UserFull?
    val currentUser: TLRPC.User?
    val emojiButtonRed: View?
    val recommendedAdditionalSizeY: Int
    val roundVideoRecordBackground: View?
    var blurredViewBottomOffset: Int
    val contentView: ChatActivityFragmentView?
    val isInsideContainer: Boolean
    val sideMenuWidth: Int
    fun setContentPanTranslation(value: Float)
    fun checkUi_topFade()
    val chatListViewPaddingTop: Float
    fun updatePagedownButtonsPosition()
    val chatListViewPaddingVisibleOffset: Int
    /**
     * Exposed as a mutable ArrayList rather than a read-only List, so callers can add or remove
     * cells in place and the implementation sees the change.
     */
    val animateSendingViews: ArrayList<ChatMessageCell>
    fun setContentPanTranslationT(value: Float)
    val scrimPaint: Paint?
    val scrimViewTask: Int?
    val windowInsetsStateHolder: WindowInsetsStateHolder
    val allowExpandPreviewByClick: Boolean
    fun setFragmentPanTranslationOffset(value: Int)
    /**
     * Pull-down state is split over two offsets, a transition flag, a target ChatActivity and a
     * progress Float; the target is nullable, so readers must handle the case with no target.
     */
    val pullingBottomOffset: Float
    val pullingDownOffset: Float
    val toPullingDownTransition: Boolean
    val pullingDownAnimateToActivity: ChatActivity?
    var blurredViewTopOffset: Int
    val pullingDownAnimateProgress: Float
    /**
     * Scrim state is spread over progress, alpha, reaction, reaction offset and an animation flag;
     * scrimViewReaction is nullable, so a reader must handle its absence.
     */
    val scrimViewProgress: Float
    val actionBarBackgroundPaint: Paint
    val scrimViewAlpha: Float
    val scrimViewReaction: Int?
    val scrimViewReactionOffset: Int
    val scrimViewReactionAnimated: Boolean
    /**
     * Each array entry is a SparseArray keyed by an Int, so a lookup first picks an index into the
     * array and then a key inside that SparseArray.
     */
    val selectedMessagesIds: Array<SparseArray<MessageObject>>
    var invalidateMessagesVisiblePart: Boolean
    val animatorSearchResultAsListVisibility: BoolAnimator
    val messageEnterTransitionContainer: MessageEnterTransitionContainer
    val openAnimationEnded: Boolean
    val drawLaterRoundProgressCell: ChatMessageCell?
    val chatInputViewsContainer: ChatInputViewsContainer?
    fun invalidateAllGlassAttachedViews()
    val pinchToZoomHelper: PinchToZoomHelper?
    val scrimView: View?
    fun createTextureView(value: Boolean): TextureView?
    fun setContentPaddingTop(paddingTop: Int)
    val pollAddOptionFieldLayout: PollAddOptionFieldLayout?
    val chatActivityEnterView: ChatActivityEnterView?
    val chatActivityFadeView: ChatActivityFadeView?
    val activity: ChatActivity
    val avatarContainer: ChatAvatarContainer?
    val chatMode: Int
    val headerItem: ActionBarMenuItem?
    val inputIslandHeightCurrent: Float
    val inputIslandHeightTarget: Float
    val insetSystemLeft: Int
    val insetSystemRight: Int
    val messageMetricsView: ChatActivityMessageMetricsView?
    val parentActivity: Activity?
    val quickShareSelectorOverlay: QuickShareSelectorOverlayLayout?
    val scrimBlur3Factory: BlurredBackgroundDrawableViewFactory
    /**
     * The scrim blur parts are separate values: the factory above and this source bitmap are
     * non-null, while the bitmap, paint, shader and matrix below are nullable and must each be
     * checked.
     */
    val scrimBlur3SourceBitmap: BlurredBackgroundSourceBitmap
    val scrimBlurBitmap: Bitmap?
    val scrimBlurBitmapPaint: Paint?
    val scrimBlurBitmapShader: BitmapShader?
    val scrimBlurMatrix: Matrix?
    val scrimProgressDirection: Boolean
    val scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor
    val searchIconItem: ActionBarMenuItem?
    val webBotTitle: TextView?
    fun invalidateChatListViewTopPadding()
    fun setShouldHaveLightNavigationBarIcons(value: Boolean)
    fun setShouldHaveLightStatusBarIcons(value: Boolean)
    /**
     * Both wallpaper accessors return a nullable Drawable, so callers need a fallback when either
     * returns null.
     */
    fun themeDelegateWallpaper(): Drawable?
    fun themeDelegateWallpaperDrawable(): Drawable?
}
