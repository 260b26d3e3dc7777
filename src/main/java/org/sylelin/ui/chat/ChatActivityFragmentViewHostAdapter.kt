/*
 * Exposes a ChatActivity through the ChatActivityFragmentViewHost interface, so host-side code can
 * reach the fragment's views, flags and layout calls without holding the fragment directly. Almost
 * every member is a custom getter or a one-line call on the wrapped fragment, so each read returns
 * the fragment's value at that moment and nothing is cached here. Read-write properties pass
 * writes straight back to the fragment's fields. Several non-null members wrap nullable fragment
 * fields in checkNotNull, so reading them before the fragment assigns them throws instead of
 * returning null. A few members add logic of their own: fixed constants, a null guard, an activity
 * type check and safe calls into the theme delegate.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.SparseArray
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManagerFixed
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import me.vkryl.android.animator.BoolAnimator
import org.sylelin.messenger.MessageObject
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
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.MessageEnterTransitionContainer
import org.sylelin.ui.PinchToZoomHelper
import org.sylelin.ui.recyclerview.ChatListItemAnimator

/**
 * Holds only the wrapped fragment and the activity reference set from it, so the host's state is
 * always the fragment's own. The same adapter stays valid for the fragment's whole lifetime, but
 * members backed by views only give usable values once the fragment has created them.
 */
class ChatActivityFragmentViewHostAdapter(
    private val fragment: ChatActivity
) : ChatActivityFragmentViewHost {
    /**
     * Set once at construction rather than read through a getter, so activity is always the same
     * instance passed to the constructor, with the ChatActivity type.
     */
    override val activity: ChatActivity = fragment
    /**
     * A nullable getter, so callers must handle a missing action bar themselves; the adapter
     * substitutes no fallback.
     */
    override val actionBar: ActionBar? get() = fragment.actionBar
    /**
     * checkNotNull throws IllegalStateException with the quoted message when the fragment field is
     * null. Callers get a non-null Paint, but must not read this before the fragment has set up
     * the paint.
     */
    override val actionBarBackgroundPaint: Paint get() = checkNotNull(fragment.actionBarBackgroundPaint) { "actionBarBackgroundPaint is null" }
    override val activityResumeTime: Long get() = fragment.activityResumeTime
    /**
     * Same non-null contract as actionBarBackgroundPaint. The list is handed back from the
     * fragment without a wrapper, so host code and the fragment work on whatever list the fragment
     * returns.
     */
    override val animateSendingViews: ArrayList<ChatMessageCell> get() = checkNotNull(fragment.animateSendingViews) { "animateSendingViews is null" }
    override val animatingImageView: ClippingImageView? get() = fragment.animatingImageView
    /**
     * Non-null by checkNotNull, so any read before the fragment creates the animator fails
     * immediately with a message naming the field.
     */
    override val animatorSearchResultAsListVisibility: BoolAnimator get() = checkNotNull(fragment.animatorSearchResultAsListVisibility) { "animatorSearchResultAsListVisibility is null" }
    override val aspectRatioFrameLayout: AspectRatioFrameLayout? get() = fragment.aspectRatioFrameLayout
    override val audioCallIconItem: ActionBarMenu.LazyItem? get() = fragment.audioCallIconItem
    override val avatarContainer: ChatAvatarContainer? get() = fragment.avatarContainer

    /**
     * Read and write both go to the fragment field without clamping or validation, so a value set
     * here is what the fragment sees on its next read, and the reverse.
     */
    override var blurredViewBottomOffset: Int
        get() = fragment.blurredViewBottomOffset
        set(value) { fragment.blurredViewBottomOffset = value }

    override var blurredViewTopOffset: Int
        get() = fragment.blurredViewTopOffset
        set(value) { fragment.blurredViewTopOffset = value }

    override val blurredBackgroundColorProviderWhite: BlurredBackgroundColorProviderThemed get() = fragment.blurredBackgroundColorProviderWhite
    override val blurredView: BluredView? get() = fragment.blurredView
    override val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout? get() = fragment.bottomChannelButtonsLayout
    override val allowExpandPreviewByClick: Boolean get() = fragment.allowExpandPreviewByClick
    /**
     * A fixed constant, not read from the fragment, so it stays the same in every chat mode and
     * state.
     */
    override val call: Int get() = 32
    override val chatActivityEnterView: ChatActivityEnterView? get() = fragment.chatActivityEnterView
    override val chatActivityFadeView: ChatActivityFadeView? get() = fragment.chatActivityFadeView
    override val chatAdapter: ChatActivityAdapter? get() = fragment.chatAdapter
    override val chatAttachAlert: ChatAttachAlert? get() = fragment.chatAttachAlert

    /**
     * Read-write pass-through; the fragment and host share one stored padding value.
     */
    override var chatEmojiViewPadding: Int
        get() = fragment.chatEmojiViewPadding
        set(value) { fragment.chatEmojiViewPadding = value }

    override val chatInputViewsContainer: ChatInputViewsContainer? get() = fragment.chatInputViewsContainer
    override val chatLayoutManager: GridLayoutManagerFixed? get() = fragment.chatLayoutManager
    override val chatListItemAnimator: ChatListItemAnimator? get() = fragment.chatListItemAnimator
    override val chatListThanosEffect: ThanosEffect? get() = fragment.chatListThanosEffect
    override val chatListView: ChatListRecyclerView? get() = fragment.chatListView
    override val chatListViewPaddingTop: Float get() = fragment.chatListViewPaddingTop
    override val chatListViewPaddingVisibleOffset: Int get() = fragment.chatListViewPaddingVisibleOffset
    override val chatMode: Int get() = fragment.chatMode
    /**
     * setContentPaddingTop, setContentPanTranslation and setContentPanTranslationT only forward
     * their arguments. Any ordering or side effects belong to the fragment's methods of the same
     * names.
     */
    override fun setContentPaddingTop(value: Int) = fragment.setContentPaddingTop(value)
    override fun setContentPanTranslation(value: Float) = fragment.setContentPanTranslation(value)
    override fun setContentPanTranslationT(value: Float) = fragment.setContentPanTranslationT(value)
    override val contentView: ChatActivityFragmentView? get() = fragment.contentView
    override val currentUser: TLRPC.User? get() = fragment.currentUser
    override val currentUserInfo: TLRPC.UserFull? get() = fragment.currentUserInfo
    override val dialog_id: Long get() = fragment.dialog_id
    override val drawLaterRoundProgressCell: ChatMessageCell? get() = fragment.drawLaterRoundProgressCell
    override val emojiAnimationsOverlay: EmojiAnimationsOverlay? get() = fragment.emojiAnimationsOverlay
    override val emojiButtonRed: View? get() = fragment.emojiButtonRed

    override val emojiHintTextView: HintView? get() = fragment.emojiHintTextView
    override val emptyViewContainer: FrameLayout? get() = fragment.emptyViewContainer
    override val factCheckHint: HintView2? get() = fragment.factCheckHint
    override val fireworksOverlay: FireworksOverlay? get() = fragment.fireworksOverlay

    override fun getThemedColor(key: Int): Int = fragment.getThemedColor(key)

    /**
     * Read-write flag stored in the fragment, so host layout code and the fragment see the same
     * value during a layout pass.
     */
    override var fixPaddingsInLayout: Boolean
        get() = fragment.fixPaddingsInLayout
        set(value) { fragment.fixPaddingsInLayout = value }

    override val fixedKeyboardHeight: Int get() = fragment.fixedKeyboardHeight
    override val floatingDateView: ChatActionCell? get() = fragment.floatingDateView
    override val floatingTopicSeparator: TopicSeparator.Cell? get() = fragment.floatingTopicSeparator
    override val forwardingPreviewView: MessagePreviewView? get() = fragment.forwardingPreviewView

    override fun setFragmentPanTranslationOffset(value: Int) = fragment.setFragmentPanTranslationOffset(value)

    override val fragmentContextView: FragmentContextView? get() = fragment.fragmentContextView
    /**
     * Nullable, so it can be null whenever the fragment has no view, as contentView is before the
     * fragment builds it.
     */
    override val fragmentView: View? get() = fragment.fragmentView
    override val gifHintTextView: HintView? get() = fragment.gifHintTextView

    /**
     * Shared with the fragment like fixPaddingsInLayout. Because reads are live, a layout check
     * must read it again after any code that may set it.
     */
    override var globalIgnoreLayout: Boolean
        get() = fragment.globalIgnoreLayout
        set(value) { fragment.globalIgnoreLayout = value }

    /**
     * Non-null by checkNotNull; reading it before the fragment creates the factory throws
     * IllegalStateException with the quoted message.
     */
    override val glassBackgroundDrawableFactory: BlurredBackgroundDrawableViewFactory get() = checkNotNull(fragment.glassBackgroundDrawableFactory) { "glassBackgroundDrawableFactory is null" }
    override val hashtagSearchTabs: ChatSearchTabs? get() = fragment.hashtagSearchTabs
    override val headerItem: ActionBarMenuItem? get() = fragment.headerItem

    override fun invalidateAllGlassAttachedViews() = fragment.invalidateAllGlassAttachedViews()
    /**
     * A null child returns false without calling the fragment. A non-null child is passed on
     * together with the rect. For example, a missing child is never rejected, while an existing
     * one gets the fragment's answer.
     */
    override fun quickRejectChild(child: View?, rect: RectF): Boolean = child?.let { fragment.quickRejectChild(it, rect) } ?: false

    override val infoTopView: ChatActionCell? get() = fragment.infoTopView
    override fun setShouldHaveLightStatusBarIcons(shouldHaveLightStatusBarIcons: Boolean) = fragment.setShouldHaveLightStatusBarIcons(shouldHaveLightStatusBarIcons)
    override val inputIslandHeightCurrent: Float get() = fragment.inputIslandHeightCurrent
    override val inputIslandHeightTarget: Float get() = fragment.inputIslandHeightTarget
    override fun getTopicTabsSideSize(position: TopicsTabsView.Position): Float = fragment.getTopicTabsSideSize(position)
    override val insetSystemLeft: Int get() = fragment.insetSystemLeft
    override val insetSystemRight: Int get() = fragment.insetSystemRight
    /**
     * The type is inferred from the fragment's field, so changing that field's type changes this
     * property's type as well.
     */
    override val invalidateBlurredSourcesView get() = fragment.invalidateBlurredSourcesView
    override fun invalidateChatListViewTopPadding() = fragment.invalidateChatListViewTopPadding()

    /**
     * The flag and the function below share the name invalidateMessagesVisiblePart, which Kotlin
     * permits because properties and functions live in separate namespaces. Assigning the property
     * only writes the fragment's flag; calling the function runs the fragment's method.
     */
    override var invalidateMessagesVisiblePart: Boolean
        get() = fragment.invalidateMessagesVisiblePart
        set(value) { fragment.invalidateMessagesVisiblePart = value }

    override fun invalidateMessagesVisiblePart() = fragment.invalidateMessagesVisiblePart()
    override val isInsideContainer: Boolean get() = fragment.isInsideContainer
    override fun removeSelfFromStack(animated: Boolean) = fragment.removeSelfFromStack()
    override val isInPreviewMode: Boolean get() = fragment.isInPreviewMode

    /**
     * Write-only access: the interface lets the host set the fragment's lastTouchY field but
     * offers no way to read it back.
     */
    override fun setLastTouchY(value: Float) { fragment.lastTouchY = value }

    override val isSideMenued: Boolean get() = fragment.isSideMenued
    override val sideMenuWidth: Int get() = fragment.sideMenuWidth

    override fun checkInsets() = fragment.checkInsets()
    /**
     * Reads parentActivity once into a local so the type check can smart-cast it. The property
     * getter could return a different value on each call, so checking it directly would not allow
     * the cast.
     */
    override fun checkSystemBarColors() {
        val activity = parentActivity
        // Only a LaunchActivity parent gets its system bar colors rechecked, with all three flags
        // true. A null parent or any other activity type makes the call a no-op.
        if (activity is LaunchActivity) {
            activity.checkSystemBarColors(true, true, true)
        }
    }
    override fun checkUi_topFade() = fragment.checkUi_topFade()
    /**
     * The create flag is only forwarded; whether a TextureView is built or null is returned is
     * decided by the fragment.
     */
    override fun createTextureView(create: Boolean): TextureView? = fragment.createTextureView(create)
    override val instantCameraView: InstantCameraView? get() = fragment.instantCameraView
    override val isPaused: Boolean get() = fragment.isPaused
    /**
     * Declared non-null with no checkNotNull, so this relies on the fragment's own property type
     * for nullness.
     */
    override val messageEnterTransitionContainer: MessageEnterTransitionContainer get() = fragment.messageEnterTransitionContainer
    override val messageMetricsView: ChatActivityMessageMetricsView? get() = fragment.messageMetricsView
    /**
     * Backed by the fragment's getMediaBanTooltip method rather than a field, so any lazy creation
     * the fragment does runs on each read.
     */
    override val mediaBanTooltip: HintView? get() = fragment.getMediaBanTooltip()
    override val mentionContainer: MentionsContainerView? get() = fragment.mentionContainer
    override val messagesSearchListContainer: ChatActivitySearchContainer? get() = fragment.messagesSearchListContainer
    override val messagesSearchListView: RecyclerListView? get() = fragment.messagesSearchListView
    override val openAnimationEnded: Boolean get() = fragment.openAnimationEnded
    override val overlayView: View? get() = fragment.overlayView
    /**
     * A nullable pass-through that checkSystemBarColors also reads, so a null parent activity
     * there simply means no system bar update.
     */
    override val parentActivity: Activity? get() = fragment.parentActivity
    override val parentChatActivity: ChatActivity? get() = fragment.parentChatActivity
    override val parentLayout: INavigationLayout? get() = fragment.parentLayout
    /**
     * The type is inferred from the fragment's paddingTopHeight, as with
     * invalidateBlurredSourcesView.
     */
    override val paddingTopHeight get() = fragment.paddingTopHeight
    override val quickShareSelectorOverlay: QuickShareSelectorOverlayLayout? get() = fragment.quickShareSelectorOverlay
    /**
     * Reads the same fragment property as isInPreviewMode, so the two members always return the
     * same value.
     */
    override val inPreviewMode: Boolean get() = fragment.isInPreviewMode
    /**
     * Calls the fragment's isInBubbleMode method on each read instead of reading a stored flag.
     */
    override val inBubbleMode: Boolean get() = fragment.isInBubbleMode()
    override val pinchToZoomHelper: PinchToZoomHelper? get() = fragment.pinchToZoomHelper
    override val pollAddOptionFieldLayout: PollAddOptionFieldLayout? get() = fragment.pollAddOptionFieldLayout
    override val progressView: FrameLayout? get() = fragment.progressView
    override val pullingBottomOffset: Float get() = fragment.pullingBottomOffset
    override val pullingDownAnimateProgress: Float get() = fragment.pullingDownAnimateProgress
    override val pullingDownAnimateToActivity: ChatActivity? get() = fragment.pullingDownAnimateToActivity
    override val pullingDownOffset: Float get() = fragment.pullingDownOffset

    /**
     * Read-write; replacing the drawable here replaces the fragment's own reference, since there
     * is no separate copy in the adapter.
     */
    override var pullingDownDrawable: ChatPullingDownDrawable?
        get() = fragment.pullingDownDrawable
        set(value) { fragment.pullingDownDrawable = value }

    override val recommendedAdditionalSizeY: Int get() = fragment.recommendedAdditionalSizeY
    override val roundVideoRecordBackground: View? get() = fragment.roundVideoRecordBackground
    override fun setShouldHaveLightNavigationBarIcons(lightIcons: Boolean) = fragment.setShouldHaveLightNavigationBarIcons(lightIcons)
    override val savedMessagesHint: HintView2? get() = fragment.savedMessagesHint
    override val savedMessagesSearchHint: HintView2? get() = fragment.savedMessagesSearchHint
    override val savedMessagesTagHint: HintView2? get() = fragment.savedMessagesTagHint
    override val scheduledHint: HintView? get() = fragment.scheduledHint
    override val scheduledOrNoSoundHint: HintView? get() = fragment.scheduledOrNoSoundHint
    override val scrimBlurBitmap: Bitmap? get() = fragment.scrimBlurBitmap
    override val scrimBlurBitmapPaint: Paint? get() = fragment.scrimBlurBitmapPaint
    override val scrimBlurBitmapShader: BitmapShader? get() = fragment.scrimBlurBitmapShader
    override val scrimBlurMatrix: Matrix? get() = fragment.scrimBlurMatrix
    /**
     * Both scrim blur3 members are non-null via checkNotNull and throw with their quoted messages
     * if the fragment has not created them yet.
     */
    override val scrimBlur3SourceBitmap: BlurredBackgroundSourceBitmap get() = checkNotNull(fragment.scrimBlur3SourceBitmap) { "scrimBlur3SourceBitmap is null" }
    override val scrimBlur3Factory: BlurredBackgroundDrawableViewFactory get() = checkNotNull(fragment.scrimBlur3Factory) { "scrimBlur3Factory is null" }
    override val scrimPaint: Paint? get() = fragment.scrimPaint
    override val scrimPaintAlpha: Float get() = fragment.scrimPaintAlpha
    override val scrimProgressDirection: Boolean get() = fragment.scrimProgressDirection
    override val scrimView: View? get() = fragment.scrimView
    override val scrimViewAlpha: Float get() = fragment.scrimViewAlpha
    override val scrimViewProgress: Float get() = fragment.scrimViewProgress
    /**
     * scrimViewReaction and scrimViewTask are nullable Ints, so null passes through unchanged and
     * callers must treat it as a distinct case from any number.
     */
    override val scrimViewReaction: Int? get() = fragment.scrimViewReaction
    override val scrimViewReactionAnimated: Boolean get() = fragment.scrimViewReactionAnimated
    override val scrimViewReactionOffset: Int get() = fragment.scrimViewReactionOffset
    override val scrimViewTask: Int? get() = fragment.scrimViewTask
    /**
     * Non-null with no checkNotNull, relying on the fragment's declared type.
     */
    override val scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor get() = fragment.scrollableViewNoiseSuppressor
    /**
     * Read-only here, while scrollToPositionOnRecreate below can also be written, so the host can
     * reset the position but not the offset.
     */
    override val scrollToOffsetOnRecreate: Int get() = fragment.scrollToOffsetOnRecreate

    override var scrollToPositionOnRecreate: Int
        get() = fragment.scrollToPositionOnRecreate
        set(value) { fragment.scrollToPositionOnRecreate = value }

    override fun setWasManualScroll(wasManualScroll: Boolean) = fragment.setWasManualScroll(wasManualScroll)
    /**
     * A fixed constant like call, not taken from the fragment.
     */
    override val search: Int get() = 40
    override val searchIconItem: ActionBarMenuItem? get() = fragment.searchIconItem
    override val searchViewPager: ViewPagerFixed? get() = fragment.searchViewPager
    override val searchingHashtag: String? get() = fragment.searchingHashtag
    /**
     * Non-null by checkNotNull. The result is indexed as an array of SparseArray maps of message
     * objects, keyed as the fragment keys them.
     */
    override val selectedMessagesIds: Array<SparseArray<MessageObject>> get() = checkNotNull(fragment.selectedMessagesIds) { "selectedMessagesIds is null" }
    override val showAudioCallAsIcon: Boolean get() = fragment.showAudioCallAsIcon

    /**
     * Read-write; setting it changes the fragment's own flag, which its menu code then reads.
     */
    override var showSearchAsIcon: Boolean
        get() = fragment.showSearchAsIcon
        set(value) { fragment.showSearchAsIcon = value }

    override val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout? get() = fragment.sideControlsButtonsLayout
    override val switchingFromTopics: Boolean get() = fragment.switchingFromTopics
    override val switchingFromTopicsProgress: Float get() = fragment.switchingFromTopicsProgress
    /**
     * Non-null without checkNotNull; any null value depends on the fragment's declared type.
     */
    override val textSelectionHelper: ChatActivityTextSelectionHelper get() = fragment.textSelectionHelper
    override val toPullingDownTransition: Boolean get() = fragment.toPullingDownTransition
    override val topUndoView: UndoView? get() = fragment.topUndoView
    override val topicsTabs: TopicsTabsView? get() = fragment.topicsTabs
    override val undoView: UndoView? get() = fragment.undoView
    override fun updateBulletinLayout() = fragment.updateBulletinLayout()
    override fun updateChatListViewTopPadding() = fragment.updateChatListViewTopPadding()
    /**
     * Forwards the animated flag unchanged to the fragment's updateMessagesVisiblePart.
     */
    override fun updateMessagesVisiblePart(animated: Boolean) = fragment.updateMessagesVisiblePart(animated)
    override fun updatePagedownButtonsPosition() = fragment.updatePagedownButtonsPosition()
    /**
     * Both flags are forwarded unchanged; their meaning and any ordering are set by the fragment's
     * updateTextureViewPosition.
     */
    override fun updateTextureViewPosition(create: Boolean, checkCameraTransition: Boolean) = fragment.updateTextureViewPosition(create, checkCameraTransition)
    override val videoConversionTimeHint: HintView2? get() = fragment.videoConversionTimeHint
    override val videoPlayerContainer: FrameLayout? get() = fragment.videoPlayerContainer
    override val voiceHintTextView: HintView? get() = fragment.voiceHintTextView
    /**
     * Non-null by checkNotNull, throwing with the quoted message if the fragment has no provider
     * yet.
     */
    override val wallpaperBitmapProvider: WallpaperBitmapProvider get() = checkNotNull(fragment.wallpaperBitmapProvider) { "wallpaperBitmapProvider is null" }

    /**
     * Safe calls on themeDelegate, so both wallpaper helpers return null when the fragment has no
     * theme delegate instead of throwing. Their return types are inferred from the delegate's
     * properties.
     */
    override fun themeDelegateWallpaper() = fragment.themeDelegate?.wallpaper
    override fun themeDelegateWallpaperDrawable() = fragment.themeDelegate?.wallpaperDrawable

    /**
     * windowInsetsStateHolder and navbarContentSourceWallpaper are non-null via checkNotNull, so
     * reading either before the fragment creates it throws IllegalStateException naming the field.
     */
    override val windowInsetsStateHolder: WindowInsetsStateHolder get() = checkNotNull(fragment.windowInsetsStateHolder) { "windowInsetsStateHolder is null" }
    override val navbarContentSourceWallpaper: BlurredBackgroundSourceWrapped get() = checkNotNull(fragment.navbarContentSourceWallpaper) { "navbarContentSourceWallpaper is null" }
    override val webBotTitle: TextView? get() = fragment.webBotTitle
}
