/*
 * Serves as the attach sheet's action bar and, through the ContainerLayoutsHost interface, as a
 * pass-through to the host that owns the sheet's shared state. Nearly every interface member is
 * forwarded to `host`. Each `by host::name` property reads and writes the host's own property on
 * every access, so this view keeps no copy. The getter-only members and forwarding functions call
 * the host directly. The only behaviour of its own is in setVisibility and setAlpha, which keep
 * the selected-text view, the bottom button strip and `frameLayout2` in step with the bar's
 * opacity and then ask the host to refresh the top fade.
 */
package org.sylelin.ui.Components.chatattach

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAttachAlert.AttachAlertLayout
import org.sylelin.ui.Components.ChatAttachAlertAudioLayout
import org.sylelin.ui.Components.ChatAttachAlertContactsLayout
import org.sylelin.ui.Components.ChatAttachAlertLocationLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayoutPreview
import org.sylelin.ui.Components.ChatAttachAlertPollLayout
import org.sylelin.ui.Components.EditTextEmoji
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.blur3.BlurredBackgroundWithFadeDrawable
import org.sylelin.ui.Components.blur3.DownscaleScrollableNoiseSuppressor
import org.sylelin.ui.Components.blur3.drawable.BlurredBackgroundDrawable
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceRenderNode
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView
import org.sylelin.ui.MessageSendPreview

/**
 * `host` is bound at construction and never replaced. Because all delegated state lives there,
 * setting a property on this bar changes it on the host, and the reverse is also true.
 */
class ChatAttachAlertActionBarContainer(
    private val host: ContainerLayoutsHost,
    context: Context,
    resourcesProvider: Theme.ResourcesProvider?,
) : ActionBar(context, resourcesProvider), ContainerLayoutsHost {

    /**
     * Visibility changes the top fade just as alpha does, so the host is asked to recompute it
     * after the new value is applied.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        checkUi_fadeTopAlpha()
    }

    // Cross-fades the selected-text view and the bottom buttons against the action bar.
    override fun setAlpha(alpha: Float) {
        // Compared before `super.setAlpha` overwrites the old value, so repeated calls with the
        // same alpha do none of the layout work below.
        val changed = alpha != getAlpha()
        super.setAlpha(alpha)
        if (!changed) return
        // Has the opposite opacity to the bar. At bar alpha 1 the text view gets alpha 0 and is
        // set GONE. At bar alpha 0.3 it gets 0.7 and is VISIBLE.
        sheetSelectedTextView?.apply {
            setAlpha(1.0f - alpha)
            setVisibility(if (getAlpha() > 0.0f) VISIBLE else GONE)
        }
        checkUi_fadeTopAlpha()
        // `containerView` must already be set on the host before the first real alpha change,
        // because the `!!` throws on null.
        containerView!!.invalidate()

        // Neither view is required. If either is missing, the button and `frameLayout2`
        // adjustments are skipped, but the text view, fade and invalidate above have already run.
        val frameLayout2 = frameLayout2 ?: return
        val buttonsRecyclerViewWrapper = buttonsRecyclerViewWrapper ?: return
        // A non-null tag on `frameLayout2` selects snapping instead of following the alpha. With
        // no current attach layout, the button strip is fully shown only while the bar is fully
        // transparent (alpha 0), and is hidden at any other alpha.
        if (frameLayout2.tag != null) {
            if (sheetCurrentAttachLayout == null) {
                val visible = alpha == 0.0f
                // Returns early when the strip already has the target alpha, so the value is not
                // set again.
                if (buttonsRecyclerViewWrapper.alpha == if (visible) 1.0f else 0.0f) return
                buttonsRecyclerViewWrapper.alpha = if (visible) 1.0f else 0.0f
            }
        } else {
            // Without the tag, the strip tracks the bar continuously when there is no current
            // layout. For example, alpha 0.5 gives the strip alpha 0.5 and a downward shift of
            // 22dp (44 × 0.5).
            if (sheetCurrentAttachLayout == null) {
                buttonsRecyclerViewWrapper.alpha = 1.0f - alpha
                buttonsRecyclerViewWrapper.translationY = AndroidUtilities.dp(44).toFloat() * alpha
            } else if (sheetCurrentAttachLayout?.shouldHideBottomButtons() == true) {
                buttonsRecyclerViewWrapper.alpha = 1.0f - alpha
                buttonsRecyclerViewWrapper.translationY = AndroidUtilities.dp(44).toFloat() * alpha
            }
            // Applied in the untagged case whatever the current layout is. At alpha 1 it is
            // shifted the full 48dp, and at alpha 0 it is back at 0.
            frameLayout2.translationY = AndroidUtilities.dp(48).toFloat() * alpha
        }
    }

    /**
     * From here on, members satisfy ContainerLayoutsHost by forwarding to `host`. Read-only ones
     * use plain getters, mutable ones use property-reference delegation.
     */
    override fun blur3_InvalidateBlur() = host.blur3_InvalidateBlur()
    override fun checkUi_fadeTopAlpha() = host.checkUi_fadeTopAlpha()
    override val actionBarDrawableColor: Int
        get() = host.actionBarDrawableColor
    /**
     * A `val` delegated to a property reference reads through on each access, so it follows any
     * later change the host makes.
     */
    override val attachAlert: ChatAttachAlert? by host::attachAlert
    override var attachItemSize: Int by host::attachItemSize
    override var audioLayout: ChatAttachAlertAudioLayout? by host::audioLayout
    override var avatarPicker: Int by host::avatarPicker
    override var baseSelectedTextViewTranslationY: Float by host::baseSelectedTextViewTranslationY
    override val botAttachLayouts: LongSparseArray<*>?
        get() = host.botAttachLayouts
    override var botButtonWasVisible: Boolean by host::botButtonWasVisible
    override var bottomFadeDrawable: BlurredBackgroundWithFadeDrawable? by host::bottomFadeDrawable
    override var bottomFadeView: View? by host::bottomFadeView
    override var buttonsAdapter: ButtonsAdapter? by host::buttonsAdapter

    override var buttonsRecyclerViewWrapper: FrameLayout? by host::buttonsRecyclerViewWrapper
    override var captionContainer: FrameLayout? by host::captionContainer
    override var captionContainerBg: BlurredBackgroundDrawable? by host::captionContainerBg
    override var captionEditTextTopOffset: Float by host::captionEditTextTopOffset
    override var chatActivityEnterViewAnimateFromTop: Float by host::chatActivityEnterViewAnimateFromTop
    /**
     * Unlike its neighbours, this resolves through the ActionBar superclass rather than the host.
     */
    override fun getColorKeys(): IntArray? = super.getColorKeys()
    override val commentView: EditTextEmoji?
        get() = host.commentView
    override var contactsLayout: ChatAttachAlertContactsLayout? by host::contactsLayout
    override var containerView: ViewGroup? by host::containerView
    /**
     * Pan translation is applied by the host. This bar does not move itself here.
     */
    override fun setCurrentPanTranslationY(translationY: Float) = host.setCurrentPanTranslationY(translationY)
    override var doneItem: TextView? by host::doneItem
    override val emojiPadding: Int
        get() = host.emojiPadding
    override var emojiViewChildBg: BlurredBackgroundDrawable? by host::emojiViewChildBg
    override val exclusionRects: ArrayList<Rect>?
        get() = host.exclusionRects
    override val exclustionRect: Rect?
        get() = host.exclustionRect
    override var fadeView: ChatActivityFadeView? by host::fadeView
    override var frameLayout2: FrameLayout? by host::frameLayout2
    override var fromScrollY: Float by host::fromScrollY
    override var headerView: FrameLayout? by host::headerView
    override var iBlur3SourceGlass: BlurredBackgroundSourceRenderNode? by host::iBlur3SourceGlass
    override var iBlur3SourceGlassFrosted: BlurredBackgroundSourceRenderNode? by host::iBlur3SourceGlassFrosted
    override var inBubbleMode: Boolean by host::inBubbleMode
    override var mentionContainer: MentionsContainerView? by host::mentionContainer
    override var messageSendPreview: MessageSendPreview? by host::messageSendPreview
    override var motionHint: HintView2? by host::motionHint
    override var motionItem: ActionBarMenuItem? by host::motionItem
    override var nextAttachLayout: ChatAttachAlert.AttachAlertLayout? by host::nextAttachLayout
    override var openTransitionFinished: Boolean by host::openTransitionFinished
    override val paint: Paint?
        get() = host.paint
    override var pollAllowedLayouts: Int by host::pollAllowedLayouts
    override var pollLayout: ChatAttachAlertPollLayout? by host::pollLayout
    override var previousScrollOffsetY: Int by host::previousScrollOffsetY
    /**
     * The host decides the offset for a given position. The result is not cached here, and neither
     * is the `scrollOffsetY` array below.
     */
    override fun getScrollOffsetY(position: Int): Int = host.getScrollOffsetY(position)
    override var scrollOffsetY: IntArray? by host::scrollOffsetY

    override var scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor? by host::scrollableViewNoiseSuppressor
    override var searchItem: ActionBarMenuItem? by host::searchItem
    override var selectedMenuItem: ActionBarMenuItem? by host::selectedMenuItem
    override val sendButtonEnabledProgress: Float
        get() = host.sendButtonEnabledProgress
    override var sheetActionBar: ActionBar? by host::sheetActionBar
    override var sheetBackgroundPaddingLeft: Int by host::sheetBackgroundPaddingLeft
    override val sheetBackgroundPaddingTop: Int
        get() = host.sheetBackgroundPaddingTop
    override var sheetCaptionAbove: Boolean by host::sheetCaptionAbove
    override var sheetCommentTextView: EditTextEmoji? by host::sheetCommentTextView
    /**
     * Read by setAlpha above. Whether it is null, and what its shouldHideBottomButtons returns,
     * decides how the button strip responds to opacity.
     */
    override var sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout? by host::sheetCurrentAttachLayout
    override var sheetCurrentPanTranslationY: Float by host::sheetCurrentPanTranslationY
    override var sheetCurrentSheetAnimationType: Int by host::sheetCurrentSheetAnimationType
    override var sheetKeyboardVisible: Boolean by host::sheetKeyboardVisible
    override var sheetLocationLayout: ChatAttachAlertLocationLayout? by host::sheetLocationLayout
    override var sheetPhotoLayout: ChatAttachAlertPhotoLayout? by host::sheetPhotoLayout
    override var sheetPhotoPreviewLayout: ChatAttachAlertPhotoLayoutPreview? by host::sheetPhotoPreviewLayout
    override var sheetSelectedTextView: TextView? by host::sheetSelectedTextView
    override val sheetShadowDrawable: Drawable?
        get() = host.sheetShadowDrawable
    override var storyMediaPicker: Boolean by host::storyMediaPicker
    override val textPaint: TextPaint?
        get() = host.textPaint
    /**
     * Theme colours come from the host rather than from the `resourcesProvider` passed to the
     * ActionBar constructor, so callers going through the interface get the host's colours.
     */
    override fun getThemedColor(key: Int): Int = host.getThemedColor(key)
    override var toScrollY: Float by host::toScrollY
    override var todoLayout: ChatAttachAlertPollLayout? by host::todoLayout
    override var topBackgroundAnimator: ValueAnimator? by host::topBackgroundAnimator
    override var topCommentContainer: FrameLayout? by host::topCommentContainer
    override var topCommentTextView: EditTextEmoji? by host::topCommentTextView
    /**
     * Typed as Any, so any animator object the host stores passes through unchanged.
     */
    override var viewChangeAnimator: Any? by host::viewChangeAnimator
    override val isDismissed: Boolean
        get() = host.isDismissed
    override fun isPollAttach(): Boolean = host.isPollAttach()
    override fun setPollAttach(value: Boolean) = host.setPollAttach(value)
    override fun onDismissWithTouchOutside() = host.onDismissWithTouchOutside()
    override fun updateCommentTextViewPosition() = host.updateCommentTextViewPosition()
    /**
     * Layout switching, including the animation flag and `diff`, is handled entirely by the host.
     * This call only forwards the arguments.
     */
    override fun updateLayout(layout: AttachAlertLayout?, animated: Boolean, diff: Int) = host.updateLayout(layout, animated, diff)
    override fun updateSelectedPosition(position: Int) = host.updateSelectedPosition(position)
}
