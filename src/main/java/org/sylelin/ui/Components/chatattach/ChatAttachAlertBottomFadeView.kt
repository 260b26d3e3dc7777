/*
 * Acts as a plain View that satisfies ContainerLayoutsHost by handing each property read, property
 * write and method call shown here straight to the wrapped host, so all the state lives in host
 * and this view keeps none of its own. Callers can use this view as a host and reach the same
 * fields as the real one. Its own behaviour is limited to the bottom fade drawable, which it also
 * reads through host. When the view is resized it places that drawable along its bottom edge. Each
 * draw pass paints the drawable over the view's normal content.
 */
package org.sylelin.ui.Components.chatattach

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import java.util.ArrayList

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.Components.ChatAttachAlert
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
 * Draws the host's bottom fade drawable and forwards every host member to [host].
 */
class ChatAttachAlertBottomFadeView(
    private val host: ContainerLayoutsHost,
    context: Context
) : View(context),
    ContainerLayoutsHost {
    /**
     * Read-only members like this one pass through the host's current value. Nothing is cached
     * here, so each read reflects host at that moment.
     */
    override val isDismissed: Boolean
        get() = host.isDismissed
    /**
     * Mutable members have no backing field in this view. The setter writes straight into host, so
     * a value set through this view and one set on host directly are the same state.
     */
    override var attachItemSize: Int
        get() = host.attachItemSize
        set(value) {
            host.attachItemSize = value
        }
    override var todoLayout: ChatAttachAlertPollLayout?
        get() = host.todoLayout
        set(value) {
            host.todoLayout = value
        }
    override var pollLayout: ChatAttachAlertPollLayout?
        get() = host.pollLayout
        set(value) {
            host.pollLayout = value
        }
    /**
     * The poll-attach flag is a getter and setter function pair rather than a property. Both
     * halves go to host, so how the flag is stored and what it means belong to host alone.
     */
    override fun isPollAttach(): Boolean = host.isPollAttach()
    override fun setPollAttach(value: Boolean) {
            host.setPollAttach(value)
        }
    override val attachAlert: ChatAttachAlert?
        get() = host.attachAlert
    /**
     * This action method, and the ones that follow, return nothing and add no work of their own.
     * Every side effect happens inside host.
     */
    override fun blur3_InvalidateBlur() {
        host.blur3_InvalidateBlur()
    }
    override fun checkUi_fadeTopAlpha() {
        host.checkUi_fadeTopAlpha()
    }
    override fun updateCommentTextViewPosition() {
        host.updateCommentTextViewPosition()
    }
    override fun onDismissWithTouchOutside() {
        host.onDismissWithTouchOutside()
    }
    /**
     * Arguments are handed over unchanged, including a null layout. What null or show = false
     * means is decided by host.
     */
    override fun updateLayout(
        layout: ChatAttachAlert.AttachAlertLayout?,
        show: Boolean,
        previousItemCount: Int
    ) {
        host.updateLayout(layout, show, previousItemCount)
    }
    override fun updateSelectedPosition(position: Int) {
        host.updateSelectedPosition(position)
    }
    /**
     * The array may be null. The getScrollOffsetY function below is a separate entry point that
     * also forwards, so this view does no indexing of its own.
     */
    override var scrollOffsetY: IntArray?
        get() = host.scrollOffsetY
        set(value) {
            host.scrollOffsetY = value
        }
    /**
     * The index is passed as given, with no range check here, so bounds handling for these lookups
     * is up to host.
     */
    override fun getScrollOffsetY(
        index: Int
    ): Int {
        return host.getScrollOffsetY(index)
    }
    override var previousScrollOffsetY: Int
        get() = host.previousScrollOffsetY
        set(value) {
            host.previousScrollOffsetY = value
        }
    /**
     * The start and end scroll values pass through as floats, with no clamping or conversion in
     * this view.
     */
    override var fromScrollY: Float
        get() = host.fromScrollY
        set(value) {
            host.fromScrollY = value
        }
    override var toScrollY: Float
        get() = host.toScrollY
        set(value) {
            host.toScrollY = value
        }
    /**
     * The pan translation goes to host as given. This view neither stores it nor applies it to its
     * own translation.
     */
    override fun setCurrentPanTranslationY(value: Float) {
        host.setCurrentPanTranslationY(value)
    }
    override var viewChangeAnimator: Any?
        get() = host.viewChangeAnimator
        set(value) {
            host.viewChangeAnimator = value
        }
    /**
     * Storing an animator here does not start or cancel it. Any lifecycle handling is left to
     * host.
     */
    override var topBackgroundAnimator: ValueAnimator?
        get() = host.topBackgroundAnimator
        set(value) {
            host.topBackgroundAnimator = value
        }
    override var avatarPicker: Int
        get() = host.avatarPicker
        set(value) {
            host.avatarPicker = value
        }
    override var chatActivityEnterViewAnimateFromTop: Float
        get() = host.chatActivityEnterViewAnimateFromTop
        set(value) {
            host.chatActivityEnterViewAnimateFromTop = value
        }
    override var storyMediaPicker: Boolean
        get() = host.storyMediaPicker
        set(value) {
            host.storyMediaPicker = value
        }
    override var searchItem: ActionBarMenuItem?
        get() = host.searchItem
        set(value) {
            host.searchItem = value
        }
    override var doneItem: TextView?
        get() = host.doneItem
        set(value) {
            host.doneItem = value
        }
    override var selectedMenuItem: ActionBarMenuItem?
        get() = host.selectedMenuItem
        set(value) {
            host.selectedMenuItem = value
        }
    override var frameLayout2: FrameLayout?
        get() = host.frameLayout2
        set(value) {
            host.frameLayout2 = value
        }
    override var topCommentContainer: FrameLayout?
        get() = host.topCommentContainer
        set(value) {
            host.topCommentContainer = value
        }
    override var motionHint: HintView2?
        get() = host.motionHint
        set(value) {
            host.motionHint = value
        }
    override var pollAllowedLayouts: Int
        get() = host.pollAllowedLayouts
        set(value) {
            host.pollAllowedLayouts = value
        }
    override var iBlur3SourceGlass: BlurredBackgroundSourceRenderNode?
        get() = host.iBlur3SourceGlass
        set(value) {
            host.iBlur3SourceGlass = value
        }
    override var iBlur3SourceGlassFrosted: BlurredBackgroundSourceRenderNode?
        get() = host.iBlur3SourceGlassFrosted
        set(value) {
            host.iBlur3SourceGlassFrosted = value
        }
    override var emojiViewChildBg: BlurredBackgroundDrawable?
        get() = host.emojiViewChildBg
        set(value) {
            host.emojiViewChildBg = value
        }
    override var scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor?
        get() = host.scrollableViewNoiseSuppressor
        set(value) {
            host.scrollableViewNoiseSuppressor = value
        }
    override var fadeView: ChatActivityFadeView?
        get() = host.fadeView
        set(value) {
            host.fadeView = value
        }
    override var headerView: FrameLayout?
        get() = host.headerView
        set(value) {
            host.headerView = value
        }
    override var motionItem: ActionBarMenuItem?
        get() = host.motionItem
        set(value) {
            host.motionItem = value
        }
    override var topCommentTextView: EditTextEmoji?
        get() = host.topCommentTextView
        set(value) {
            host.topCommentTextView = value
        }
    override var sheetPhotoLayout: ChatAttachAlertPhotoLayout?
        get() = host.sheetPhotoLayout
        set(value) {
            host.sheetPhotoLayout = value
        }
    override var audioLayout: ChatAttachAlertAudioLayout?
        get() = host.audioLayout
        set(value) {
            host.audioLayout = value
        }
    /**
     * paint and textPaint are read-only here and may be null. Code that draws with them must check
     * for null, because this view supplies no fallback.
     */
    override val paint: Paint?
        get() = host.paint
    override val textPaint: TextPaint?
        get() = host.textPaint
    override var botButtonWasVisible: Boolean
        get() = host.botButtonWasVisible
        set(value) {
            host.botButtonWasVisible = value
        }
    override var captionContainerBg: BlurredBackgroundDrawable?
        get() = host.captionContainerBg
        set(value) {
            host.captionContainerBg = value
        }
    override var captionContainer: FrameLayout?
        get() = host.captionContainer
        set(value) {
            host.captionContainer = value
        }
    override var captionEditTextTopOffset: Float
        get() = host.captionEditTextTopOffset
        set(value) {
            host.captionEditTextTopOffset = value
        }
    override var inBubbleMode: Boolean
        get() = host.inBubbleMode
        set(value) {
            host.inBubbleMode = value
        }
    override var mentionContainer: MentionsContainerView?
        get() = host.mentionContainer
        set(value) {
            host.mentionContainer = value
        }
    override var messageSendPreview: MessageSendPreview?
        get() = host.messageSendPreview
        set(value) {
            host.messageSendPreview = value
        }
    /**
     * The comment view and the send-button progress can only be read through this interface. Their
     * values are whatever host currently reports.
     */
    override val commentView: EditTextEmoji?
        get() = host.commentView
    override val sendButtonEnabledProgress: Float
        get() = host.sendButtonEnabledProgress
    override var contactsLayout: ChatAttachAlertContactsLayout?
        get() = host.contactsLayout
        set(value) {
            host.contactsLayout = value
        }
    override var sheetLocationLayout: ChatAttachAlertLocationLayout?
        get() = host.sheetLocationLayout
        set(value) {
            host.sheetLocationLayout = value
        }
    override var openTransitionFinished: Boolean
        get() = host.openTransitionFinished
        set(value) {
            host.openTransitionFinished = value
        }
    override var sheetPhotoPreviewLayout: ChatAttachAlertPhotoLayoutPreview?
        get() = host.sheetPhotoPreviewLayout
        set(value) {
            host.sheetPhotoPreviewLayout = value
        }
    override val sheetShadowDrawable: Drawable?
        get() = host.sheetShadowDrawable
    override var sheetBackgroundPaddingLeft: Int
        get() = host.sheetBackgroundPaddingLeft
        set(value) {
            host.sheetBackgroundPaddingLeft = value
        }
    /**
     * Only the left padding can be set through this view. The top padding is exposed read-only.
     */
    override val sheetBackgroundPaddingTop: Int
        get() = host.sheetBackgroundPaddingTop
    override var sheetCurrentPanTranslationY: Float
        get() = host.sheetCurrentPanTranslationY
        set(value) {
            host.sheetCurrentPanTranslationY = value
        }
    override var sheetCommentTextView: EditTextEmoji?
        get() = host.sheetCommentTextView
        set(value) {
            host.sheetCommentTextView = value
        }
    override var sheetCaptionAbove: Boolean
        get() = host.sheetCaptionAbove
        set(value) {
            host.sheetCaptionAbove = value
        }
    override var sheetCurrentSheetAnimationType: Int
        get() = host.sheetCurrentSheetAnimationType
        set(value) {
            host.sheetCurrentSheetAnimationType = value
        }
    /**
     * Read-only here, so emoji padding can only change on the host side.
     */
    override val emojiPadding: Int
        get() = host.emojiPadding
    override var sheetKeyboardVisible: Boolean
        get() = host.sheetKeyboardVisible
        set(value) {
            host.sheetKeyboardVisible = value
        }
    /**
     * The current and next attach layouts are separate host fields. This view does not keep them
     * in sync or copy one into the other.
     */
    override var sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout?
        get() = host.sheetCurrentAttachLayout
        set(value) {
            host.sheetCurrentAttachLayout = value
        }
    override var nextAttachLayout: ChatAttachAlert.AttachAlertLayout?
        get() = host.nextAttachLayout
        set(value) {
            host.nextAttachLayout = value
        }
    override var sheetSelectedTextView: TextView?
        get() = host.sheetSelectedTextView
        set(value) {
            host.sheetSelectedTextView = value
        }
    override var sheetActionBar: ActionBar?
        get() = host.sheetActionBar
        set(value) {
            host.sheetActionBar = value
        }
    override var baseSelectedTextViewTranslationY: Float
        get() = host.baseSelectedTextViewTranslationY
        set(value) {
            host.baseSelectedTextViewTranslationY = value
        }
    /**
     * The list is returned exactly as host gives it. Any change a caller makes acts on that
     * returned object, not on anything held by this view.
     */
    override val exclusionRects: ArrayList<Rect>?
        get() = host.exclusionRects
    override val exclustionRect: Rect?
        get() = host.exclustionRect
    /**
     * The element type is star-projected, so callers reading values from botAttachLayouts must
     * cast them themselves.
     */
    override val botAttachLayouts: LongSparseArray<*>?
        get() = host.botAttachLayouts
    override var buttonsAdapter: ButtonsAdapter?
        get() = host.buttonsAdapter
        set(value) {
            host.buttonsAdapter = value
        }
    override var buttonsRecyclerViewWrapper: FrameLayout?
        get() = host.buttonsRecyclerViewWrapper
        set(value) {
            host.buttonsRecyclerViewWrapper = value
        }
    override var containerView: ViewGroup?
        get() = host.containerView
        set(value) {
            host.containerView = value
        }
    /**
     * Theme colour lookup belongs to host, and the key is forwarded unchanged.
     */
    override fun getThemedColor(key: Int): Int {
        return host.getThemedColor(key)
    }
    override val actionBarDrawableColor: Int
        get() = host.actionBarDrawableColor

    /**
     * This drawable is shared with host. onSizeChanged and draw below read it through this getter,
     * so they act on whatever drawable host holds at that moment. Setting it to null stops this
     * view from drawing any fade.
     */
    override var bottomFadeDrawable: BlurredBackgroundWithFadeDrawable?
        get() = host.bottomFadeDrawable
        set(value) {
            host.bottomFadeDrawable = value
        }
    /**
     * Setting bottomFadeView stores the value in host. This view never assigns itself there.
     */
    override var bottomFadeView: View?
        get() = host.bottomFadeView
        set(value) {
            host.bottomFadeView = value
        }

    /**
     * Bounds are set only when the size changes, so a drawable handed to host after the last
     * resize keeps its own bounds until the next resize. Example: with h = 1000 px, a navigation
     * bar of 48 px, and dp(48) = 96 px at density 2, top = 1000 - 48 - 96 = 856, so the drawable
     * covers y 856 to 1000 across the full width. If h is smaller than that band, top becomes
     * negative.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The super call runs first so View's own size handling completes before the drawable
        // bounds are recomputed.
        super.onSizeChanged(w, h, oldw, oldh)
        // The fade spans the navigation bar plus a strip above it.
        bottomFadeDrawable?.setBounds(
            0,
            h - AndroidUtilities.navigationBarHeight - AndroidUtilities.dp(40 + 8),
            w,
            h
        )
    }

    /**
     * super.draw runs first so the view's background and content are painted, and the fade then
     * goes on top. Reversing the order would leave the fade underneath them. With a null drawable,
     * only the default View drawing happens.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // The drawable draws on the canvas as given, with no clip or save and restore here, so its
        // bounds from onSizeChanged alone decide the painted area.
        bottomFadeDrawable?.draw(canvas)
    }


}
