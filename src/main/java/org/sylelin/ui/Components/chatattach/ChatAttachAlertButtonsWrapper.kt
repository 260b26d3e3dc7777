/*
 * A FrameLayout that holds the attach alert's buttons and implements ContainerLayoutsHost by
 * passing every member straight to the host given in its constructor. It keeps no state of its
 * own: each property read or write goes to the host, so the wrapper and the host always show the
 * same values. It adds two behaviours of its own. onMeasure caps the width from the poll settings
 * read through the host, and setTranslationY notifies the host's current attach layout after each
 * move. The host must be usable before the view is first measured or translated.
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
 * The host is needed by every member, because the overrides below hold no backing fields and read
 * or write through it. The context is only passed on to FrameLayout.
 */
class ChatAttachAlertButtonsWrapper(
    private val host: ContainerLayoutsHost,
    context: Context
) : FrameLayout(context), ContainerLayoutsHost {

    /**
     * Only the width spec can change here. The height spec always goes to super untouched. The
     * width is capped only when poll attach mode is on and the pollAllowedLayouts mask is
     * non-zero. With a zero mask the parent spec is kept, so a poll sheet with no allowed layouts
     * is not shrunk to the bare dp(36) margin.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // In poll attach mode the width only fits the allowed layout buttons
        if (isPollAttach() && pollAllowedLayouts != 0) {
            // Integer.bitCount counts the set bits of the mask, and each set bit reserves dp(80).
            // For example, mask 0b101 has 2 bits, giving 2*dp(80)+dp(36), which is 196 px at
            // density 1. With a 1080 px parent that becomes 196, and with a 150 px parent it stays
            // 150. The mode is forced to EXACTLY, so children are measured against the chosen
            // width whatever mode the parent used.
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(widthMeasureSpec), Integer.bitCount(
                pollAllowedLayouts) * AndroidUtilities.dp(80) + AndroidUtilities.dp(36)), MeasureSpec.EXACTLY), heightMeasureSpec)
        } else {
            // Outside poll mode, or with an empty mask, the parent's specs pass through unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * super runs first, so when the current attach layout reacts, getTranslationY on this view
     * already returns the new value.
     */
    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)
        // The property has a custom getter that reads through the host, so Kotlin cannot
        // smart-cast it. Copying it into a local lets the null check and the call use the same
        // object. When no layout is current, the move is applied and no one is notified.
        val sheetCurrentAttachLayout = sheetCurrentAttachLayout
        if (sheetCurrentAttachLayout != null) {
            sheetCurrentAttachLayout.onButtonsTranslationYUpdated()
        }
    }

    /**
     * Blur invalidation and the top fade check are done entirely by the host. This view draws no
     * blur itself.
     */
    override fun blur3_InvalidateBlur() {
        host.blur3_InvalidateBlur()
    }

    override fun checkUi_fadeTopAlpha() {
        host.checkUi_fadeTopAlpha()
    }

    /**
     * Read-only values like this one only have a getter here, so callers going through the wrapper
     * cannot change them.
     */
    override val actionBarDrawableColor: Int
        get() = host.actionBarDrawableColor

    override val attachAlert: ChatAttachAlert?
        get() = host.attachAlert

    /**
     * Each var from here on has no field of its own. The setter writes into the host, so a value
     * set through the wrapper is visible to anyone holding the host, and the other way round.
     */
    override var attachItemSize: Int
        get() = host.attachItemSize
        set(attachItemSize) { host.attachItemSize = attachItemSize }

    override var audioLayout: ChatAttachAlertAudioLayout?
        get() = host.audioLayout
        set(audioLayout) { host.audioLayout = audioLayout }

    override var avatarPicker: Int
        get() = host.avatarPicker
        set(avatarPicker) { host.avatarPicker = avatarPicker }

    override var baseSelectedTextViewTranslationY: Float
        get() = host.baseSelectedTextViewTranslationY
        set(baseSelectedTextViewTranslationY) { host.baseSelectedTextViewTranslationY = baseSelectedTextViewTranslationY }

    /**
     * The star projection means entries read through this property come back untyped. Callers must
     * cast them to the layout type they expect.
     */
    override val botAttachLayouts: LongSparseArray<*>?
        get() = host.botAttachLayouts

    override var botButtonWasVisible: Boolean
        get() = host.botButtonWasVisible
        set(botButtonWasVisible) { host.botButtonWasVisible = botButtonWasVisible }

    override var bottomFadeDrawable: BlurredBackgroundWithFadeDrawable?
        get() = host.bottomFadeDrawable
        set(bottomFadeDrawable) { host.bottomFadeDrawable = bottomFadeDrawable }

    override var bottomFadeView: View?
        get() = host.bottomFadeView
        set(bottomFadeView) { host.bottomFadeView = bottomFadeView }

    override var buttonsAdapter: ButtonsAdapter?
        get() = host.buttonsAdapter
        set(buttonsAdapter) { host.buttonsAdapter = buttonsAdapter }

    /**
     * Nullable. Callers must handle a host that has no wrapper for the
     * buttons list.
     */
    override var buttonsRecyclerViewWrapper: FrameLayout?
        get() = host.buttonsRecyclerViewWrapper
        set(buttonsRecyclerViewWrapper) { host.buttonsRecyclerViewWrapper = buttonsRecyclerViewWrapper }

    override var captionContainer: FrameLayout?
        get() = host.captionContainer
        set(captionContainer) { host.captionContainer = captionContainer }

    override var captionContainerBg: BlurredBackgroundDrawable?
        get() = host.captionContainerBg
        set(captionContainerBg) { host.captionContainerBg = captionContainerBg }

    override var captionEditTextTopOffset: Float
        get() = host.captionEditTextTopOffset
        set(captionEditTextTopOffset) { host.captionEditTextTopOffset = captionEditTextTopOffset }

    override var chatActivityEnterViewAnimateFromTop: Float
        get() = host.chatActivityEnterViewAnimateFromTop
        set(chatActivityEnterViewAnimateFromTop) { host.chatActivityEnterViewAnimateFromTop = chatActivityEnterViewAnimateFromTop }

    override val commentView: EditTextEmoji?
        get() = host.commentView

    override var contactsLayout: ChatAttachAlertContactsLayout?
        get() = host.contactsLayout
        set(contactsLayout) { host.contactsLayout = contactsLayout }

    override var containerView: ViewGroup?
        get() = host.containerView
        set(containerView) { host.containerView = containerView }

    /**
     * This is a method, not a property, so the wrapper passes the value on and keeps nothing. What
     * the host does with it is up to the host.
     */
    override fun setCurrentPanTranslationY(currentPanTranslationY: Float) {
        host.setCurrentPanTranslationY(currentPanTranslationY)
    }

    override var doneItem: TextView?
        get() = host.doneItem
        set(doneItem) { host.doneItem = doneItem }

    override val emojiPadding: Int
        get() = host.emojiPadding

    override var emojiViewChildBg: BlurredBackgroundDrawable?
        get() = host.emojiViewChildBg
        set(emojiViewChildBg) { host.emojiViewChildBg = emojiViewChildBg }

    /**
     * Both rect members are read-only here and return whatever the host returns, including null.
     */
    override val exclusionRects: ArrayList<Rect>?
        get() = host.exclusionRects

    override val exclustionRect: Rect?
        get() = host.exclustionRect

    override var fadeView: ChatActivityFadeView?
        get() = host.fadeView
        set(fadeView) { host.fadeView = fadeView }

    override var frameLayout2: FrameLayout?
        get() = host.frameLayout2
        set(frameLayout2) { host.frameLayout2 = frameLayout2 }

    override var fromScrollY: Float
        get() = host.fromScrollY
        set(fromScrollY) { host.fromScrollY = fromScrollY }

    override var headerView: FrameLayout?
        get() = host.headerView
        set(headerView) { host.headerView = headerView }

    override var iBlur3SourceGlass: BlurredBackgroundSourceRenderNode?
        get() = host.iBlur3SourceGlass
        set(iBlur3SourceGlass) { host.iBlur3SourceGlass = iBlur3SourceGlass }

    override var iBlur3SourceGlassFrosted: BlurredBackgroundSourceRenderNode?
        get() = host.iBlur3SourceGlassFrosted
        set(iBlur3SourceGlassFrosted) { host.iBlur3SourceGlassFrosted = iBlur3SourceGlassFrosted }

    override var inBubbleMode: Boolean
        get() = host.inBubbleMode
        set(inBubbleMode) { host.inBubbleMode = inBubbleMode }

    override var mentionContainer: MentionsContainerView?
        get() = host.mentionContainer
        set(mentionContainer) { host.mentionContainer = mentionContainer }

    override var messageSendPreview: MessageSendPreview?
        get() = host.messageSendPreview
        set(messageSendPreview) { host.messageSendPreview = messageSendPreview }

    override var motionHint: HintView2?
        get() = host.motionHint
        set(motionHint) { host.motionHint = motionHint }

    override var motionItem: ActionBarMenuItem?
        get() = host.motionItem
        set(motionItem) { host.motionItem = motionItem }

    /**
     * Like sheetCurrentAttachLayout, this layout reference is stored only on the host. Switching
     * layouts through the wrapper updates the host directly.
     */
    override var nextAttachLayout: ChatAttachAlert.AttachAlertLayout?
        get() = host.nextAttachLayout
        set(nextAttachLayout) { host.nextAttachLayout = nextAttachLayout }

    override var openTransitionFinished: Boolean
        get() = host.openTransitionFinished
        set(openTransitionFinished) { host.openTransitionFinished = openTransitionFinished }

    override val paint: Paint?
        get() = host.paint

    /**
     * This bitmask is read by onMeasure above. The setter only stores the value on the host and
     * does not call requestLayout, so a new mask takes effect at the next measure pass.
     */
    override var pollAllowedLayouts: Int
        get() = host.pollAllowedLayouts
        set(pollAllowedLayouts) { host.pollAllowedLayouts = pollAllowedLayouts }

    override var pollLayout: ChatAttachAlertPollLayout?
        get() = host.pollLayout
        set(pollLayout) { host.pollLayout = pollLayout }

    override var previousScrollOffsetY: Int
        get() = host.previousScrollOffsetY
        set(previousScrollOffsetY) { host.previousScrollOffsetY = previousScrollOffsetY }

    override var scrollOffsetY: IntArray?
        get() = host.scrollOffsetY
        set(scrollOffsetY) { host.scrollOffsetY = scrollOffsetY }

    override var scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor?
        get() = host.scrollableViewNoiseSuppressor
        set(scrollableViewNoiseSuppressor) { host.scrollableViewNoiseSuppressor = scrollableViewNoiseSuppressor }

    override var searchItem: ActionBarMenuItem?
        get() = host.searchItem
        set(searchItem) { host.searchItem = searchItem }

    override var selectedMenuItem: ActionBarMenuItem?
        get() = host.selectedMenuItem
        set(selectedMenuItem) { host.selectedMenuItem = selectedMenuItem }

    override val sendButtonEnabledProgress: Float
        get() = host.sendButtonEnabledProgress

    override var sheetActionBar: ActionBar?
        get() = host.sheetActionBar
        set(sheetActionBar) { host.sheetActionBar = sheetActionBar }

    override var sheetBackgroundPaddingLeft: Int
        get() = host.sheetBackgroundPaddingLeft
        set(sheetBackgroundPaddingLeft) { host.sheetBackgroundPaddingLeft = sheetBackgroundPaddingLeft }

    override val sheetBackgroundPaddingTop: Int
        get() = host.sheetBackgroundPaddingTop

    override var sheetCaptionAbove: Boolean
        get() = host.sheetCaptionAbove
        set(sheetCaptionAbove) { host.sheetCaptionAbove = sheetCaptionAbove }

    override var sheetCommentTextView: EditTextEmoji?
        get() = host.sheetCommentTextView
        set(sheetCommentTextView) { host.sheetCommentTextView = sheetCommentTextView }

    /**
     * setTranslationY reads this value on every translation change. Setting it to null stops the
     * button movement from being forwarded to any layout.
     */
    override var sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout?
        get() = host.sheetCurrentAttachLayout
        set(sheetCurrentAttachLayout) { host.sheetCurrentAttachLayout = sheetCurrentAttachLayout }

    override var sheetCurrentPanTranslationY: Float
        get() = host.sheetCurrentPanTranslationY
        set(sheetCurrentPanTranslationY) { host.sheetCurrentPanTranslationY = sheetCurrentPanTranslationY }

    override var sheetCurrentSheetAnimationType: Int
        get() = host.sheetCurrentSheetAnimationType
        set(sheetCurrentSheetAnimationType) { host.sheetCurrentSheetAnimationType = sheetCurrentSheetAnimationType }

    override var sheetKeyboardVisible: Boolean
        get() = host.sheetKeyboardVisible
        set(sheetKeyboardVisible) { host.sheetKeyboardVisible = sheetKeyboardVisible }

    override var sheetLocationLayout: ChatAttachAlertLocationLayout?
        get() = host.sheetLocationLayout
        set(sheetLocationLayout) { host.sheetLocationLayout = sheetLocationLayout }

    override var sheetPhotoLayout: ChatAttachAlertPhotoLayout?
        get() = host.sheetPhotoLayout
        set(sheetPhotoLayout) { host.sheetPhotoLayout = sheetPhotoLayout }

    override var sheetPhotoPreviewLayout: ChatAttachAlertPhotoLayoutPreview?
        get() = host.sheetPhotoPreviewLayout
        set(sheetPhotoPreviewLayout) { host.sheetPhotoPreviewLayout = sheetPhotoPreviewLayout }

    override var sheetSelectedTextView: TextView?
        get() = host.sheetSelectedTextView
        set(sheetSelectedTextView) { host.sheetSelectedTextView = sheetSelectedTextView }

    override val sheetShadowDrawable: Drawable?
        get() = host.sheetShadowDrawable

    override var storyMediaPicker: Boolean
        get() = host.storyMediaPicker
        set(storyMediaPicker) { host.storyMediaPicker = storyMediaPicker }

    override val textPaint: TextPaint?
        get() = host.textPaint

    /**
     * Colour lookups go to the host, so theme keys are resolved by whichever theme the host uses.
     */
    override fun getThemedColor(key: Int): Int {
        return host.getThemedColor(key)
    }

    override var toScrollY: Float
        get() = host.toScrollY
        set(toScrollY) { host.toScrollY = toScrollY }

    override var todoLayout: ChatAttachAlertPollLayout?
        get() = host.todoLayout
        set(todoLayout) { host.todoLayout = todoLayout }

    override var topBackgroundAnimator: ValueAnimator?
        get() = host.topBackgroundAnimator
        set(topBackgroundAnimator) { host.topBackgroundAnimator = topBackgroundAnimator }

    override var topCommentContainer: FrameLayout?
        get() = host.topCommentContainer
        set(topCommentContainer) { host.topCommentContainer = topCommentContainer }

    override var topCommentTextView: EditTextEmoji?
        get() = host.topCommentTextView
        set(topCommentTextView) { host.topCommentTextView = topCommentTextView }

    /**
     * The type is Any?, so code reading it through the wrapper must check and cast the value
     * before using it as a specific animator.
     */
    override var viewChangeAnimator: Any?
        get() = host.viewChangeAnimator
        set(viewChangeAnimator) { host.viewChangeAnimator = viewChangeAnimator }

    override val isDismissed: Boolean
        get() = host.isDismissed

    /**
     * onMeasure reads this flag together with pollAllowedLayouts. Both must be set for the width
     * cap to apply.
     */
    override fun isPollAttach(): Boolean {
        return host.isPollAttach()
    }

    /**
     * The flag is only stored on the host. Nothing here remeasures the view when it changes.
     */
    override fun setPollAttach(pollAttach: Boolean) {
        host.setPollAttach(pollAttach)
    }

    override fun onDismissWithTouchOutside() {
        host.onDismissWithTouchOutside()
    }

    override fun updateCommentTextViewPosition() {
        host.updateCommentTextViewPosition()
    }

    /**
     * All three arguments, including the delayed flag and the padding value, are forwarded
     * unchanged.
     */
    override fun updateLayout(layout: ChatAttachAlert.AttachAlertLayout?, delayed: Boolean, fixPaddingTop: Int) {
        host.updateLayout(layout, delayed, fixPaddingTop)
    }

    override fun updateSelectedPosition(position: Int) {
        host.updateSelectedPosition(position)
    }

    /**
     * The position argument is passed through as given. Any range checking is left to the host.
     */
    override fun getScrollOffsetY(pos: Int): Int {
        return host.getScrollOffsetY(pos)
    }
}
