/*
 * Renders the attach sheet's selected-items counter badge as a custom view, and also serves as a
 * ContainerLayoutsHost by passing every member of that interface straight through to the host it
 * wraps. Drawing gets its inputs through those same pass-through members: the paints, the theme
 * colors, the current attach layout's selection count and the send button's enabled progress all
 * come from the host at draw time. Property setters write into the host, so the view keeps no
 * sheet state of its own. Any value set through this view is seen by the host and by anything else
 * that shares it.
 */
package org.sylelin.ui.Components.chatattach

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import java.util.ArrayList

import kotlin.math.ceil
import kotlin.math.max

import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.Theme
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
 * The host is kept for every delegated call, while the context only goes to View. Each interface
 * member resolves to host, so reading or writing through this view gives the same results as going
 * through host directly.
 */
class ChatAttachAlertSelectedCountView(
        private val host: ContainerLayoutsHost,
        context: Context) : View(context), ContainerLayoutsHost {
    // Draws a rounded badge with the number of selected items (at least 1)
    override fun onDraw(canvas: Canvas) {
        // The paints come from the host and may be absent. If either is null the method returns
        // before measuring or drawing, leaving the badge blank rather than creating new paints.
        // The colors assigned below are written into these host-owned objects and stay on them
        // after drawing.
        val textPaint = textPaint ?: return
        val paint = paint ?: return
        val rectF = RectF()
        // A missing current layout yields 0, and max raises both that and a real count of 0 to 1,
        // so the badge never shows a number below 1. For 3 selected items the string is "3".
        val count = String.format("%d", max(1, sheetCurrentAttachLayout?.getSelectedItemsCount() ?: 0))
        // The text width is rounded up so the pill covers the whole text. The pill is dp(16) wider
        // than the text, giving dp(8) of padding on each side, but never narrower than dp(24). At
        // density 1, a text width of 7 gives max(23, 24) = 24, and a width of 20 gives 36.
        val textWidth = ceil(textPaint.measureText(count).toDouble()).toInt()
        val width = max(dp(16) + textWidth, dp(24))
        // The pill is centred horizontally using integer halves. A measured width of 40 with a
        // pill width of 24 gives cx 20, left 8 and right 32. An odd pill width such as 25 loses
        // one pixel, because both halves round down to 12.
        val cx = measuredWidth / 2
        val color = getThemedColor(Theme.key_dialogRoundCheckBoxCheck)
        // The text alpha is scaled between 58% and 100% of the theme color's alpha by the send
        // button's enabled progress. Progress 0 with alpha 255 gives 147 (truncated from 147.9);
        // progress 1 keeps 255.
        val alpha = (Color.alpha(color) * (sendButtonEnabledProgress * 0.42 + 0.58)).toInt()
        textPaint.color = ColorUtils.setAlphaComponent(color, alpha)
        // The outer rounded rect fills the full height in the dialog background color. The inner
        // one drawn over it is inset by dp(2) on every side, so the outer rect shows only as a
        // dp(2) ring around the badge.
        paint.color = getThemedColor(Theme.key_dialogBackground)
        val left = cx - width / 2
        val right = cx + width / 2
        rectF.set(left.toFloat(), 0f, right.toFloat(), measuredHeight.toFloat())
        canvas?.drawRoundRect(rectF, dp(12).toFloat(), dp(12).toFloat(), paint)
        paint.color = getThemedColor(Theme.key_chat_attachCheckBoxBackground)
        rectF.set((
                left + dp(2)).toFloat(), dp(2).toFloat(), (
                right - dp(2)).toFloat(), measuredHeight.toFloat() - dp(2))
        // The inner corner radius dp(10) is the outer dp(12) minus the dp(2) inset, which keeps
        // the two outlines evenly spaced around the curves.
        canvas?.drawRoundRect(rectF, dp(10).toFloat(), dp(10).toFloat(), paint)
        // The baseline sits at a fixed dp(16.2f) from the top rather than being derived from
        // measuredHeight or the font metrics. Changing the view's height therefore changes the
        // pill but not the text position. The x position uses the integer half of the rounded text
        // width, matching the centring of the pill.
        canvas?.drawText(count, (cx - textWidth / 2).toFloat(), dp(16.2f).toFloat(), textPaint)
    }

    /**
     * Blur invalidation is passed on unchanged, since this view keeps no blur state of its own to
     * refresh.
     */
    override fun blur3_InvalidateBlur() {
        host.blur3_InvalidateBlur()
    }

    override fun checkUi_fadeTopAlpha() {
        host.checkUi_fadeTopAlpha()
    }

    override val actionBarDrawableColor: Int
        get() = host.actionBarDrawableColor

    override val attachAlert: ChatAttachAlert?
        get() = host.attachAlert

    /**
     * Writable properties like this one are stored only in host. A value assigned here replaces
     * the host's value immediately, and there is no local copy that could fall out of sync.
     */
    override var attachItemSize: Int
        get() = host.attachItemSize
        set(value) {
            host.attachItemSize = value
        }
    override var audioLayout: ChatAttachAlertAudioLayout?
        get() = host.audioLayout
        set(value) {
            host.audioLayout = value
        }
    override var avatarPicker: Int
        get() = host.avatarPicker
        set(value) {
            host.avatarPicker = value
        }
    override var baseSelectedTextViewTranslationY: Float
        get() = host.baseSelectedTextViewTranslationY
        set(value) {
            host.baseSelectedTextViewTranslationY = value
        }

    override val botAttachLayouts: LongSparseArray<*>?
        get() = host.botAttachLayouts

    override var botButtonWasVisible: Boolean
        get() = host.botButtonWasVisible
        set(value) {
            host.botButtonWasVisible = value
        }
    override var bottomFadeDrawable: BlurredBackgroundWithFadeDrawable?
        get() = host.bottomFadeDrawable
        set(value) {
            host.bottomFadeDrawable = value
        }
    override var bottomFadeView: View?
        get() = host.bottomFadeView
        set(value) {
            host.bottomFadeView = value
        }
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
    override var captionContainer: FrameLayout?
        get() = host.captionContainer
        set(value) {
            host.captionContainer = value
        }
    override var captionContainerBg: BlurredBackgroundDrawable?
        get() = host.captionContainerBg
        set(value) {
            host.captionContainerBg = value
        }
    override var captionEditTextTopOffset: Float
        get() = host.captionEditTextTopOffset
        set(value) {
            host.captionEditTextTopOffset = value
        }
    override var chatActivityEnterViewAnimateFromTop: Float
        get() = host.chatActivityEnterViewAnimateFromTop
        set(value) {
            host.chatActivityEnterViewAnimateFromTop = value
        }

    override val commentView: EditTextEmoji?
        get() = host.commentView

    override var contactsLayout: ChatAttachAlertContactsLayout?
        get() = host.contactsLayout
        set(value) {
            host.contactsLayout = value
        }
    override var containerView: ViewGroup?
        get() = host.containerView
        set(value) {
            host.containerView = value
        }
    override var doneItem: TextView?
        get() = host.doneItem
        set(value) {
            host.doneItem = value
        }
    override val emojiPadding: Int
        get() = host.emojiPadding
    override var emojiViewChildBg: BlurredBackgroundDrawable?
        get() = host.emojiViewChildBg
        set(value) {
            host.emojiViewChildBg = value
        }
    override val exclusionRects: ArrayList<Rect>?
        get() = host.exclusionRects
    override val exclustionRect: Rect?
        get() = host.exclustionRect
    override var fadeView: ChatActivityFadeView?
        get() = host.fadeView
        set(value) {
            host.fadeView = value
        }
    override var frameLayout2: FrameLayout?
        get() = host.frameLayout2
        set(value) {
            host.frameLayout2 = value
        }
    override var fromScrollY: Float
        get() = host.fromScrollY
        set(value) {
            host.fromScrollY = value
        }
    override var headerView: FrameLayout?
        get() = host.headerView
        set(value) {
            host.headerView = value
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
    override var motionHint: HintView2?
        get() = host.motionHint
        set(value) {
            host.motionHint = value
        }
    override var motionItem: ActionBarMenuItem?
        get() = host.motionItem
        set(value) {
            host.motionItem = value
        }
    override var nextAttachLayout: ChatAttachAlert.AttachAlertLayout?
        get() = host.nextAttachLayout
        set(value) {
            host.nextAttachLayout = value
        }
    override var openTransitionFinished: Boolean
        get() = host.openTransitionFinished
        set(value) {
            host.openTransitionFinished = value
        }
    /**
     * This is looked up again on each onDraw call rather than cached, so a paint replaced in host
     * is picked up on the next frame.
     */
    override val paint: Paint?
        get() = host.paint
    override var pollAllowedLayouts: Int
        get() = host.pollAllowedLayouts
        set(value) {
            host.pollAllowedLayouts = value
        }
    override var pollLayout: ChatAttachAlertPollLayout?
        get() = host.pollLayout
        set(value) {
            host.pollLayout = value
        }
    override var previousScrollOffsetY: Int
        get() = host.previousScrollOffsetY
        set(value) {
            host.previousScrollOffsetY = value
        }

    /**
     * The target argument goes to host unchanged and the result comes back as is, with no clamping
     * or caching here.
     */
    override fun getScrollOffsetY(to: Int): Int {
        return host.getScrollOffsetY(to)
    }

    override var scrollOffsetY: IntArray?
        get() = host.scrollOffsetY
        set(value) {
            host.scrollOffsetY = value
        }
    override var scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor?
        get() = host.scrollableViewNoiseSuppressor
        set(value) {
            host.scrollableViewNoiseSuppressor = value
        }
    override var searchItem: ActionBarMenuItem?
        get() = host.searchItem
        set(value) {
            host.searchItem = value
        }
    override var selectedMenuItem: ActionBarMenuItem?
        get() = host.selectedMenuItem
        set(value) {
            host.selectedMenuItem = value
        }
    /**
     * This is read on each draw to set the count's alpha. Nothing in this class calls invalidate,
     * so after this value changes a redraw has to be requested from outside for the badge to
     * reflect it.
     */
    override val sendButtonEnabledProgress: Float
        get() = host.sendButtonEnabledProgress
    override var sheetActionBar: ActionBar?
        get() = host.sheetActionBar
        set(value) {
            host.sheetActionBar = value
        }
    override var sheetBackgroundPaddingLeft: Int
        get() = host.sheetBackgroundPaddingLeft
        set(value) {
            host.sheetBackgroundPaddingLeft = value
        }
    override val sheetBackgroundPaddingTop: Int
        get() = host.sheetBackgroundPaddingTop
    override var sheetCaptionAbove: Boolean
        get() = host.sheetCaptionAbove
        set(value) {
            host.sheetCaptionAbove = value
        }
    override var sheetCommentTextView: EditTextEmoji?
        get() = host.sheetCommentTextView
        set(value) {
            host.sheetCommentTextView = value
        }
    /**
     * onDraw asks this layout for its selected count, so setting a different layout here changes
     * the number shown on the next draw.
     */
    override var sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout?
        get() = host.sheetCurrentAttachLayout
        set(value) {
            host.sheetCurrentAttachLayout = value
        }
    override var sheetCurrentPanTranslationY: Float
        get() = host.sheetCurrentPanTranslationY
        set(value) {
            host.sheetCurrentPanTranslationY = value
        }
    override var sheetCurrentSheetAnimationType: Int
        get() = host.sheetCurrentSheetAnimationType
        set(value) {
            host.sheetCurrentSheetAnimationType = value
        }
    override var sheetKeyboardVisible: Boolean
        get() = host.sheetKeyboardVisible
        set(value) {
            host.sheetKeyboardVisible = value
        }
    override var sheetLocationLayout: ChatAttachAlertLocationLayout?
        get() = host.sheetLocationLayout
        set(value) {
            host.sheetLocationLayout = value
        }
    override var sheetPhotoLayout: ChatAttachAlertPhotoLayout?
        get() = host.sheetPhotoLayout
        set(value) {
            host.sheetPhotoLayout = value
        }
    override var sheetPhotoPreviewLayout: ChatAttachAlertPhotoLayoutPreview?
        get() = host.sheetPhotoPreviewLayout
        set(value) {
            host.sheetPhotoPreviewLayout = value
        }
    override var sheetSelectedTextView: TextView?
        get() = host.sheetSelectedTextView
        set(value) {
            host.sheetSelectedTextView = value
        }
    override val sheetShadowDrawable: Drawable?
        get() = host.sheetShadowDrawable
    override var storyMediaPicker: Boolean
        get() = host.storyMediaPicker
        set(value) {
            host.storyMediaPicker = value
        }
    /**
     * This paint is used both to measure and to draw the count, so its text size decides the pill
     * width computed in onDraw.
     */
    override val textPaint: TextPaint?
        get() = host.textPaint

    /**
     * Every color onDraw uses comes through here, so a theme change in the host shows on the next
     * draw without this view holding any colors.
     */
    override fun getThemedColor(key: Int): Int {
        return host.getThemedColor(key)
    }

    override var toScrollY: Float
        get() = host.toScrollY
        set(value) {
            host.toScrollY = value
        }
    override var todoLayout: ChatAttachAlertPollLayout?
        get() = host.todoLayout
        set(value) {
            host.todoLayout = value
        }
    override var topBackgroundAnimator: ValueAnimator?
        get() = host.topBackgroundAnimator
        set(value) {
            host.topBackgroundAnimator = value
        }
    override var topCommentContainer: FrameLayout?
        get() = host.topCommentContainer
        set(value) {
            host.topCommentContainer = value
        }
    override var topCommentTextView: EditTextEmoji?
        get() = host.topCommentTextView
        set(value) {
            host.topCommentTextView = value
        }
    override var viewChangeAnimator: Any?
        get() = host.viewChangeAnimator
        set(value) {
            host.viewChangeAnimator = value
        }
    override val isDismissed: Boolean
        get() = host.isDismissed
    /**
     * Poll-attach mode is read and written only through host, like the properties, so this getter
     * and the setter below always agree.
     */
    override fun isPollAttach(): Boolean = host.isPollAttach()
    override fun setPollAttach(pollAttach: Boolean) {
            host.setPollAttach(pollAttach)
        }

    override fun onDismissWithTouchOutside() {
        host.onDismissWithTouchOutside()
    }

    override fun setCurrentPanTranslationY(translationY: Float) {
        host.setCurrentPanTranslationY(translationY)
    }

    override fun updateCommentTextViewPosition() {
        host.updateCommentTextViewPosition()
    }

    /**
     * All three arguments, including a null layout, are handed on unchanged; no validation of
     * layout or state happens in this view.
     */
    override fun updateLayout(
            layout: ChatAttachAlert.AttachAlertLayout?,
            forceCheckPosition: Boolean,
            state: Int
    ) {
        host.updateLayout(layout, forceCheckPosition, state)
    }

    override fun updateSelectedPosition(position: Int) {
        host.updateSelectedPosition(position)
    }
}
