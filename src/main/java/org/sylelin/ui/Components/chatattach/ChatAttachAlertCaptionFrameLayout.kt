/*
 * A FrameLayout that clips its children so they start below an animated top offset. When the host
 * has recorded a starting position for the chat input, it slides the caption from there back to
 * rest over 200 ms. Apart from those draw hooks, each member comes from the ContainerLayoutsHost
 * interface and reads or writes the wrapped host, so the view keeps no state of its own. onDraw
 * starts the slide from chatActivityEnterViewAnimateFromTop and stores the running animator and
 * the current offset in the host. dispatchDraw reads that offset on every frame to set the clip.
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

import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAttachAlertAudioLayout
import org.sylelin.ui.Components.ChatAttachAlertContactsLayout
import org.sylelin.ui.Components.ChatAttachAlertLocationLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayoutPreview
import org.sylelin.ui.Components.ChatAttachAlertPollLayout
import org.sylelin.ui.Components.CubicBezierInterpolator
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
 * Implements ContainerLayoutsHost itself, so it can be handed to code that expects a host while
 * every read or write still lands on the host passed in; two instances built on the same host
 * share all values.
 */
class ChatAttachAlertCaptionFrameLayout(private val host: ContainerLayoutsHost, context: Context) :
    FrameLayout(context), ContainerLayoutsHost {
    /**
     * Invalidating after the alpha change schedules a redraw, which gives onDraw another chance to
     * start a pending slide.
     */
    override fun setAlpha(value: Float) {
        super.setAlpha(value)
        invalidate()
    }

    /**
     * Draws nothing of its own; it only starts the caption slide when the host has set a starting
     * position, then clears that position.
     */
    override fun onDraw(canvas: Canvas) {
        // A null caption container counts as alpha 0, so the method returns before touching the
        // animator.
        val captionContainer = captionContainer
        if ((captionContainer?.alpha ?: 0f) <= 0f) {
            return
        }
        val frame = frameLayout2
        // Zero means no slide is pending; onDraw writes 0 itself after starting one, so each
        // nonzero value starts at most one animation.
        if (chatActivityEnterViewAnimateFromTop == 0f) {
            return
        }
        // Adding the frame's top leaves the pending value unchanged when that top is 0 or
        // frameLayout2 is null, so the slide is skipped then; the pending value is not cleared on
        // this path, so later draws check it again.
        if (chatActivityEnterViewAnimateFromTop == (frame?.top
                ?: 0) + chatActivityEnterViewAnimateFromTop
        ) {
            return
        }
        // Cancelling the stored animator first keeps an earlier slide from writing
        // captionEditTextTopOffset alongside the new one.
        if (topBackgroundAnimator != null) {
            topBackgroundAnimator!!.cancel()
        }
        // Slide the caption from its previous position back to zero offset
        captionEditTextTopOffset =
            chatActivityEnterViewAnimateFromTop - ((frame?.top ?: 0) + captionEditTextTopOffset)
        // The start offset is the pending position minus the frame's top plus the current offset:
        // pending 500, frame top 400 and offset 0 give 100, which then eases to 0; if a slide was
        // mid-way at 30, the same numbers give 70.
        val animator = ValueAnimator.ofFloat(captionEditTextTopOffset, 0f)
        // Each frame writes the offset into the host and invalidates the caption container,
        // frameLayout2 and this view, because dispatchDraw's clip reads that value on the next
        // draw.
        animator.addUpdateListener { animation: ValueAnimator ->
            captionEditTextTopOffset = animation.animatedValue as Float
            this.captionContainer?.invalidate()
            frame?.invalidate()
            invalidate()
        }
        animator.setInterpolator(CubicBezierInterpolator.DEFAULT)
        animator.setDuration(200)
        // Stored in the host so the next slide can cancel this one.
        topBackgroundAnimator = animator
        animator.start()
        // Clears the pending position; the running animator no longer reads it.
        chatActivityEnterViewAnimateFromTop = 0f
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The save is paired with the restore after super.dispatchDraw, so the clip below limits
        // only this view's children.
        if (canvas != null) {
            canvas.save()
        }
        // Hides the top captionEditTextTopOffset pixels of the children: with offset 100 only y
        // from 100 to measuredHeight is drawn, and as the offset eases to 0 the full height shows
        // again; a negative offset clips nothing at the top.
        canvas.clipRect(
            0f,
            captionEditTextTopOffset,
            measuredWidth.toFloat(),
            measuredHeight.toFloat()
        )
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    /**
     * Every member from here to the end only forwards to host, reading or writing its value with
     * no checks, conversion or caching, so behaviour and null handling are whatever the host
     * provides.
     */
    override var iBlur3SourceGlass: BlurredBackgroundSourceRenderNode?
        get() = host.iBlur3SourceGlass
        set(node) { host.iBlur3SourceGlass = node }

    override var iBlur3SourceGlassFrosted: BlurredBackgroundSourceRenderNode?
        get() = host.iBlur3SourceGlassFrosted
        set(node) { host.iBlur3SourceGlassFrosted = node }

    override var bottomFadeDrawable: BlurredBackgroundWithFadeDrawable?
        get() = host.bottomFadeDrawable
        set(bottomFadeDrawable) { host.bottomFadeDrawable = bottomFadeDrawable }

    override var emojiViewChildBg: BlurredBackgroundDrawable?
        get() = host.emojiViewChildBg
        set(emojiViewChildBg) { host.emojiViewChildBg = emojiViewChildBg }

    /**
     * The key reaches the host unchanged.
     */
    override fun getThemedColor(key: Int): Int {
        return host.getThemedColor(key)
    }

    override var inBubbleMode: Boolean
        get() = host.inBubbleMode
        set(inBubbleMode) { host.inBubbleMode = inBubbleMode }

    /**
     * Read-only here because the overridden member is a val, so there is no setter to forward.
     */
    override val actionBarDrawableColor: Int
        get() = host.actionBarDrawableColor

    override val attachAlert: ChatAttachAlert?
        get() = host.attachAlert

    /**
     * onDraw treats a null value or an alpha of 0 or less as nothing to animate, and the slide
     * animator invalidates this container on each frame.
     */
    override var captionContainer: FrameLayout?
        get() = host.captionContainer
        set(captionContainer) { host.captionContainer = captionContainer }

    override var topCommentContainer: FrameLayout?
        get() = host.topCommentContainer
        set(topCommentContainer) { host.topCommentContainer = topCommentContainer }

    override var topCommentTextView: EditTextEmoji?
        get() = host.topCommentTextView
        set(topCommentTextView) { host.topCommentTextView = topCommentTextView }

    override var sheetCommentTextView: EditTextEmoji?
        get() = host.sheetCommentTextView
        set(sheetCommentTextView) { host.sheetCommentTextView = sheetCommentTextView }

    override val commentView: EditTextEmoji?
        get() = host.commentView

    override var mentionContainer: MentionsContainerView?
        get() = host.mentionContainer
        set(mentionContainer) { host.mentionContainer = mentionContainer }

    override var fadeView: ChatActivityFadeView?
        get() = host.fadeView
        set(fadeView) { host.fadeView = fadeView }

    override fun checkUi_fadeTopAlpha() {
        host.checkUi_fadeTopAlpha()
    }

    /**
     * Its top is subtracted in onDraw's offset computation; a null value is read as top 0, which
     * makes onDraw skip the slide.
     */
    override var frameLayout2: FrameLayout?
        get() = host.frameLayout2
        set(frameLayout2) { host.frameLayout2 = frameLayout2 }

    override var scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor?
        get() = host.scrollableViewNoiseSuppressor
        set(scrollableViewNoiseSuppressor) { host.scrollableViewNoiseSuppressor = scrollableViewNoiseSuppressor }

    override var openTransitionFinished: Boolean
        get() = host.openTransitionFinished
        set(openTransitionFinished) { host.openTransitionFinished = openTransitionFinished }

    /**
     * A nonzero value makes onDraw start one slide; onDraw resets it to 0 once the animator
     * starts.
     */
    override var chatActivityEnterViewAnimateFromTop: Float
        get() = host.chatActivityEnterViewAnimateFromTop
        set(chatActivityEnterViewAnimateFromTop) { host.chatActivityEnterViewAnimateFromTop = chatActivityEnterViewAnimateFromTop }

    override var fromScrollY: Float
        get() = host.fromScrollY
        set(fromScrollY) { host.fromScrollY = fromScrollY }

    override var toScrollY: Float
        get() = host.toScrollY
        set(toScrollY) { host.toScrollY = toScrollY }

    /**
     * Written by onDraw's animator and read by dispatchDraw as the clip's top edge; because it
     * lives in the host, any code reading the host sees the in-progress value.
     */
    override var captionEditTextTopOffset: Float
        get() = host.captionEditTextTopOffset
        set(captionEditTextTopOffset) { host.captionEditTextTopOffset = captionEditTextTopOffset }

    override val paint: Paint?
        get() = host.paint

    override val exclusionRects: ArrayList<Rect>?
        get() = host.exclusionRects

    override val exclustionRect: Rect?
        get() = host.exclustionRect

    override val textPaint: TextPaint?
        get() = host.textPaint

    override var messageSendPreview: MessageSendPreview?
        get() = host.messageSendPreview
        set(messageSendPreview) { host.messageSendPreview = messageSendPreview }

    /**
     * onDraw cancels whatever animator is stored here before starting a new slide, then replaces
     * it.
     */
    override var topBackgroundAnimator: ValueAnimator?
        get() = host.topBackgroundAnimator
        set(topBackgroundAnimator) { host.topBackgroundAnimator = topBackgroundAnimator }

    override val sendButtonEnabledProgress: Float
        get() = host.sendButtonEnabledProgress

    override var containerView: ViewGroup?
        get() = host.containerView
        set(containerView) { host.containerView = containerView }

    override fun updateCommentTextViewPosition() {
        host.updateCommentTextViewPosition()
    }

    override var buttonsRecyclerViewWrapper: FrameLayout?
        get() = host.buttonsRecyclerViewWrapper
        set(buttonsRecyclerViewWrapper) { host.buttonsRecyclerViewWrapper = buttonsRecyclerViewWrapper }

    override var buttonsAdapter: ButtonsAdapter?
        get() = host.buttonsAdapter
        set(buttonsAdapter) { host.buttonsAdapter = buttonsAdapter }

    override var headerView: FrameLayout?
        get() = host.headerView
        set(headerView) { host.headerView = headerView }

    override var bottomFadeView: View?
        get() = host.bottomFadeView
        set(bottomFadeView) { host.bottomFadeView = bottomFadeView }

    override val sheetBackgroundPaddingTop: Int
        get() = host.sheetBackgroundPaddingTop

    override var sheetBackgroundPaddingLeft: Int
        get() = host.sheetBackgroundPaddingLeft
        set(sheetBackgroundPaddingLeft) { host.sheetBackgroundPaddingLeft = sheetBackgroundPaddingLeft }

    override var motionHint: HintView2?
        get() = host.motionHint
        set(motionHint) { host.motionHint = motionHint }

    override var motionItem: ActionBarMenuItem?
        get() = host.motionItem
        set(item) { host.motionItem = item }

    override var searchItem: ActionBarMenuItem?
        get() = host.searchItem
        set(item) { host.searchItem = item }

    /**
     * Typed as Any?, so callers must cast it before using it as an animator.
     */
    override var viewChangeAnimator: Any?
        get() = host.viewChangeAnimator
        set(viewChangeAnimator) { host.viewChangeAnimator = viewChangeAnimator }

    override val emojiPadding: Int
        get() = host.emojiPadding

    override var selectedMenuItem: ActionBarMenuItem?
        get() = host.selectedMenuItem
        set(selectedMenuItem) { host.selectedMenuItem = selectedMenuItem }

    override var captionContainerBg: BlurredBackgroundDrawable?
        get() = host.captionContainerBg
        set(captionContainerBg) { host.captionContainerBg = captionContainerBg }

    override var nextAttachLayout: ChatAttachAlert.AttachAlertLayout?
        get() = host.nextAttachLayout
        set(nextAttachLayout) { host.nextAttachLayout = nextAttachLayout }

    /**
     * Both this array and getScrollOffsetY(num) below go to the host; the function asks the host
     * rather than indexing this array here.
     */
    override var scrollOffsetY: IntArray?
        get() = host.scrollOffsetY
        set(scrollOffsetY) { host.scrollOffsetY = scrollOffsetY }

    override var previousScrollOffsetY: Int
        get() = host.previousScrollOffsetY
        set(previousScrollOffsetY) { host.previousScrollOffsetY = previousScrollOffsetY }

    /**
     * All three arguments reach the host unchanged.
     */
    override fun updateLayout(
        layout: ChatAttachAlert.AttachAlertLayout?,
        avatarPicker: Boolean,
        top: Int
    ) {
        host.updateLayout(layout, avatarPicker, top)
    }

    override fun getScrollOffsetY(num: Int): Int {
        return host.getScrollOffsetY(num)
    }

    override var doneItem: TextView?
        get() = host.doneItem
        set(doneItem) { host.doneItem = doneItem }

    /**
     * Star-projected, so values read through this property come out as Any? and must be cast.
     */
    override val botAttachLayouts: LongSparseArray<*>?
        get() = host.botAttachLayouts

    override var sheetSelectedTextView: TextView?
        get() = host.sheetSelectedTextView
        set(selectedTextView) { host.sheetSelectedTextView = selectedTextView }

    override var baseSelectedTextViewTranslationY: Float
        get() = host.baseSelectedTextViewTranslationY
        set(baseSelectedTextViewTranslationY) { host.baseSelectedTextViewTranslationY = baseSelectedTextViewTranslationY }

    override var sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout?
        get() = host.sheetCurrentAttachLayout
        set(currentAttachLayout) { host.sheetCurrentAttachLayout = currentAttachLayout }

    override var audioLayout: ChatAttachAlertAudioLayout?
        get() = host.audioLayout
        set(audioLayout) { host.audioLayout = audioLayout }

    override var botButtonWasVisible: Boolean
        get() = host.botButtonWasVisible
        set(botButtonWasVisible) { host.botButtonWasVisible = botButtonWasVisible }

    override var sheetActionBar: ActionBar?
        get() = host.sheetActionBar
        set(sheetActionBar) { host.sheetActionBar = sheetActionBar }

    override var sheetCurrentSheetAnimationType: Int
        get() = host.sheetCurrentSheetAnimationType
        set(currentSheetAnimationType) { host.sheetCurrentSheetAnimationType = currentSheetAnimationType }

    override var sheetCaptionAbove: Boolean
        get() = host.sheetCaptionAbove
        set(captionAbove) { host.sheetCaptionAbove = captionAbove }

    override var sheetKeyboardVisible: Boolean
        get() = host.sheetKeyboardVisible
        set(keyboardVisible) { host.sheetKeyboardVisible = keyboardVisible }

    override var sheetCurrentPanTranslationY: Float
        get() = host.sheetCurrentPanTranslationY
        set(currentPanTranslationY) { host.sheetCurrentPanTranslationY = currentPanTranslationY }

    /**
     * Calls the host's method, which is separate from the sheetCurrentPanTranslationY setter just
     * above.
     */
    override fun setCurrentPanTranslationY(currentPanTranslationY: Float) {
        host.setCurrentPanTranslationY(currentPanTranslationY)
    }

    override fun onDismissWithTouchOutside() {
        host.onDismissWithTouchOutside()
    }

    override fun updateSelectedPosition(newPosition: Int) {
        host.updateSelectedPosition(newPosition)
    }

    override val isDismissed: Boolean
        get() = host.isDismissed

    /**
     * Poll mode is exposed as a pair of getter and setter functions rather than a property; both
     * go straight to the host.
     */
    override fun isPollAttach(): Boolean {
        return host.isPollAttach()
    }

    override fun setPollAttach(isPoll: Boolean) {
        host.setPollAttach(isPoll)
    }

    override var pollAllowedLayouts: Int
        get() = host.pollAllowedLayouts
        set(allowedLayouts) { host.pollAllowedLayouts = allowedLayouts }

    override var todoLayout: ChatAttachAlertPollLayout?
        get() = host.todoLayout
        set(todoLayout) { host.todoLayout = todoLayout }

    override var pollLayout: ChatAttachAlertPollLayout?
        get() = host.pollLayout
        set(pollLayout) { host.pollLayout = pollLayout }

    override var avatarPicker: Int
        get() = host.avatarPicker
        set(avatarPicker) { host.avatarPicker = avatarPicker }

    override var storyMediaPicker: Boolean
        get() = host.storyMediaPicker
        set(storyMediaPicker) { host.storyMediaPicker = storyMediaPicker }

    override var sheetPhotoLayout: ChatAttachAlertPhotoLayout?
        get() = host.sheetPhotoLayout
        set(photoLayout) { host.sheetPhotoLayout = photoLayout }

    override var contactsLayout: ChatAttachAlertContactsLayout?
        get() = host.contactsLayout
        set(contactsLayout) { host.contactsLayout = contactsLayout }

    override var sheetLocationLayout: ChatAttachAlertLocationLayout?
        get() = host.sheetLocationLayout
        set(locationLayout) { host.sheetLocationLayout = locationLayout }

    override var sheetPhotoPreviewLayout: ChatAttachAlertPhotoLayoutPreview?
        get() = host.sheetPhotoPreviewLayout
        set(preview) { host.sheetPhotoPreviewLayout = preview }

    override val sheetShadowDrawable: Drawable?
        get() = host.sheetShadowDrawable

    override var attachItemSize: Int
        get() = host.attachItemSize
        set(attachItemSize) { host.attachItemSize = attachItemSize }

    /**
     * Forwards the blur invalidation to the host; this view does not redraw itself here.
     */
    override fun blur3_InvalidateBlur() {
        host.blur3_InvalidateBlur()
    }
}
