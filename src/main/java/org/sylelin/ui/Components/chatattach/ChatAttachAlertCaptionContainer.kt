/*
 * Draws a caption area as a FrameLayout and stands in for a ContainerLayoutsHost by passing every
 * interface member it overrides straight to the host given at construction. Only dispatchDraw has
 * its own logic. It paints the host's caption background, then renders the children inside a
 * rounded offscreen layer whose top and bottom strips are handed to a GradientClip. All shared
 * state lives in the host, so a value written through this view is the value the host and any
 * other holder of the host see. The view keeps only two drawing helpers of its own, which are
 * reused on every frame.
 */
package org.sylelin.ui.Components.chatattach

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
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
import org.sylelin.ui.GradientClip
import org.sylelin.ui.MessageSendPreview

/**
 * Each getter reads the host at call time and each setter writes to the host, so this view has no
 * separate copy of any shared field. Replacing the forwarding with local fields would split that
 * state between the two objects.
 */
class ChatAttachAlertCaptionContainer(private val host: ContainerLayoutsHost, context: Context)
    : FrameLayout(context), ContainerLayoutsHost {
    /**
     * Holds the rounded clip outline, which is rebuilt in every dispatchDraw call. It is rewound
     * rather than reallocated, so it holds only the shape from the latest frame.
     */
    private val path = Path()
    /**
     * Applied to the top and bottom strips of the clipped layer after the children are drawn.
     */
    private val clip: GradientClip = GradientClip()

    /**
     * Draw order is the background, then the saved clip and layer, then the children, then the
     * edge strips, then two restores. For example, with dp(7)=7, dp(6)=6, padding 0, width 300 and
     * height 60, the clip is the rect 0..300 by 7..53 with corner radius 20. The top strip is
     * 7..13 and the bottom strip is 47..53.
     */
    override fun dispatchDraw(canvas: Canvas) {
        // The background is drawn before the clip is set, so it is neither rounded nor faded. It
        // spans the full width, ignoring padding, from captionEditTextTopOffset down to the
        // measured bottom, e.g. 10..60 when the offset is 10 and the height is 60. With no
        // background set, only the children and edge strips are drawn.
        if (captionContainerBg != null) {
            captionContainerBg?.setBounds(0, captionEditTextTopOffset.toInt(), measuredWidth, measuredHeight)
            captionContainerBg?.draw(canvas)
        }
        // Pixel sizes are recomputed each frame from density: a 20dp corner radius, a 7dp inset
        // from the top and bottom, and a 6dp height for each edge strip.
        val dp20 = AndroidUtilities.dp(20).toFloat()
        val dp7 = AndroidUtilities.dp(7)
        val dp6 = AndroidUtilities.dp(6)
        // children are clipped to a rounded rect and faded out at its top and bottom edges
        AndroidUtilities.rectTmp.set(paddingLeft.toFloat(), dp7.toFloat(), width - paddingRight.toFloat(), (height - dp7).toFloat())
        // rewind drops the previous frame's round rect; without it the new shape would be added on
        // top of the old one.
        path.rewind()
        path.addRoundRect(
            AndroidUtilities.rectTmp,
            dp20,
            dp20,
            Path.Direction.CW
        )
        // Two canvas states are pushed: this clip save and the layer below. Both are popped by the
        // two restores at the end.
        canvas?.save()
        canvas?.clipPath(path)
        // The layer is bounded by the same rect as the clip, so the children and the edge strip
        // work go offscreen together. They are composited when the layer is restored.
        canvas?.saveLayerAlpha(AndroidUtilities.rectTmp, 255, 0x1f)
        // Children draw into the layer after the clip is applied, so nothing they draw appears
        // outside the rounded rect.
        super.dispatchDraw(canvas)

        // Top strip, running from the 7dp inset down 6dp across the padded width.
        AndroidUtilities.rectTmp.set(paddingLeft.toFloat(), dp7.toFloat(), (width - paddingRight).toFloat(), (dp7 + dp6).toFloat())
        // top edge
        clip.draw(canvas, AndroidUtilities.rectTmp, 1, 1f)
        // Bottom strip, mirroring the top: the 6dp just above the bottom 7dp inset.
        AndroidUtilities.rectTmp.set(paddingLeft.toFloat(), (height - dp7 - dp6).toFloat(), (width - paddingRight).toFloat(), (height - dp7).toFloat())
        // bottom edge
        clip.draw(canvas, AndroidUtilities.rectTmp, 3, 1f)
        // The first restore composites the layer, including the edge strips, onto the canvas; the
        // second pops the clip. Dropping either would leave the canvas save count unbalanced for
        // whatever draws after this view.
        canvas?.restore()
        canvas?.restore()
    }

    /**
     * Read-only on this view; the host decides which comment view is returned.
     */
    override val commentView: EditTextEmoji?
        get() {
            return host.commentView
        }

    /**
     * Like every property below, the getter and setter go to the host each time. The value can
     * therefore change between reads without this view being told.
     */
    override var bottomFadeDrawable: BlurredBackgroundWithFadeDrawable?
        get() {
            return host.bottomFadeDrawable
        }
        set(tempValue) {
            host.bottomFadeDrawable = tempValue
        }

    override var bottomFadeView: View?
        get() {
            return host.bottomFadeView
        }
        set(tempValue) {
            host.bottomFadeView = tempValue
        }

    /**
     * An Int stored on the host; this view adds no range check to what the setter passes in.
     */
    override var avatarPicker: Int
        get() {
            return host.avatarPicker
        }
        set(tempValue) {
            host.avatarPicker = tempValue
        }

    override var pollAllowedLayouts: Int
        get() {
            return host.pollAllowedLayouts
        }
        set(tempValue) {
            host.pollAllowedLayouts = tempValue
        }

    /**
     * Poll-attach state is exposed as a getter and setter function pair rather than a property,
     * but both still go straight to the host.
     */
    override fun isPollAttach(): Boolean {
            return host.isPollAttach()
        }
    override fun setPollAttach(tempValue: Boolean) {
            host.setPollAttach(tempValue)
        }

    /**
     * Nullable. A null layout is passed through to the host unchanged.
     */
    override var sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout?
        get() {
            return host.sheetCurrentAttachLayout
        }
        set(tempValue) {
            host.sheetCurrentAttachLayout = tempValue
        }

    /**
     * dispatchDraw does not read this flag, so changing it does not by itself alter how this view
     * draws.
     */
    override var sheetCaptionAbove: Boolean
        get() {
            return host.sheetCaptionAbove
        }
        set(tempValue) {
            host.sheetCaptionAbove = tempValue
        }

    override var headerView: FrameLayout?
        get() {
            return host.headerView
        }
        set(tempValue) {
            host.headerView = tempValue
        }

    override var containerView: ViewGroup?
        get() {
            return host.containerView
        }
        set(tempValue) {
            host.containerView = tempValue
        }

    override var frameLayout2: FrameLayout?
        get() {
            return host.frameLayout2
        }
        set(tempValue) {
            host.frameLayout2 = tempValue
        }

    /**
     * Forwarded with no arguments; nothing in this view calls it.
     */
    override fun updateCommentTextViewPosition() {
        host.updateCommentTextViewPosition()
    }

    override var sheetPhotoLayout: ChatAttachAlertPhotoLayout?
        get() {
            return host.sheetPhotoLayout
        }
        set(tempValue) {
            host.sheetPhotoLayout = tempValue
        }

    /**
     * Forwarded only; dispatchDraw does not call it.
     */
    override fun blur3_InvalidateBlur() {
        host.blur3_InvalidateBlur()
    }

    override var sheetPhotoPreviewLayout: ChatAttachAlertPhotoLayoutPreview?
        get() {
            return host.sheetPhotoPreviewLayout
        }
        set(tempValue) {
            host.sheetPhotoPreviewLayout = tempValue
        }

    override var sheetLocationLayout: ChatAttachAlertLocationLayout?
        get() {
            return host.sheetLocationLayout
        }
        set(tempValue) {
            host.sheetLocationLayout = tempValue
        }

    override var sheetKeyboardVisible: Boolean
        get() {
            return host.sheetKeyboardVisible
        }
        set(tempValue) {
            host.sheetKeyboardVisible = tempValue
        }

    /**
     * Read-only and typed with a star projection, so values read from it through this view come
     * out only as nullable Any.
     */
    override val botAttachLayouts: LongSparseArray<*>?
        get() {
            return host.botAttachLayouts
        }

    /**
     * This property setter and the setCurrentPanTranslationY method below are separate host
     * members. This view forwards each unchanged and adds no link between them.
     */
    override var sheetCurrentPanTranslationY: Float
        get() {
            return host.sheetCurrentPanTranslationY
        }
        set(tempValue) {
            host.sheetCurrentPanTranslationY = tempValue
        }

    override fun setCurrentPanTranslationY(panTranslationY: Float) {
        host.setCurrentPanTranslationY(panTranslationY)
    }

    override var buttonsRecyclerViewWrapper: FrameLayout?
        get() {
            return host.buttonsRecyclerViewWrapper
        }
        set(tempValue) {
            host.buttonsRecyclerViewWrapper = tempValue
        }

    override var selectedMenuItem: ActionBarMenuItem?
        get() {
            return host.selectedMenuItem
        }
        set(tempValue) {
            host.selectedMenuItem = tempValue
        }

    override var searchItem: ActionBarMenuItem?
        get() {
            return host.searchItem
        }
        set(tempValue) {
            host.searchItem = tempValue
        }

    /**
     * Forwarded as is. The fixed edge strips in dispatchDraw do not consult it.
     */
    override fun checkUi_fadeTopAlpha() {
        host.checkUi_fadeTopAlpha()
    }

    override var botButtonWasVisible: Boolean
        get() {
            return host.botButtonWasVisible
        }
        set(tempValue) {
            host.botButtonWasVisible = tempValue
        }

    override var audioLayout: ChatAttachAlertAudioLayout?
        get() {
            return host.audioLayout
        }
        set(tempValue) {
            host.audioLayout = tempValue
        }

    override var sheetActionBar: ActionBar?
        get() {
            return host.sheetActionBar
        }
        set(tempValue) {
            host.sheetActionBar = tempValue
        }

    override var pollLayout: ChatAttachAlertPollLayout?
        get() {
            return host.pollLayout
        }
        set(tempValue) {
            host.pollLayout = tempValue
        }

    override var todoLayout: ChatAttachAlertPollLayout?
        get() {
            return host.todoLayout
        }
        set(tempValue) {
            host.todoLayout = tempValue
        }

    /**
     * This frosted source and iBlur3SourceGlass further down are separate host slots, each passed
     * through unchanged.
     */
    override var iBlur3SourceGlassFrosted: BlurredBackgroundSourceRenderNode?
        get() {
            return host.iBlur3SourceGlassFrosted
        }
        set(tempValue) {
            host.iBlur3SourceGlassFrosted = tempValue
        }

    override var storyMediaPicker: Boolean
        get() {
            return host.storyMediaPicker
        }
        set(tempValue) {
            host.storyMediaPicker = tempValue
        }

    override var buttonsAdapter: ButtonsAdapter?
        get() {
            return host.buttonsAdapter
        }
        set(tempValue) {
            host.buttonsAdapter = tempValue
        }

    override var nextAttachLayout: ChatAttachAlert.AttachAlertLayout?
        get() {
            return host.nextAttachLayout
        }
        set(tempValue) {
            host.nextAttachLayout = tempValue
        }

    /**
     * All three arguments reach the host unchanged, including a null layout; oldOffset is not
     * adjusted here.
     */
    override fun updateLayout(
        layout: ChatAttachAlert.AttachAlertLayout?,
        animated: Boolean,
        oldOffset: Int
    ) {
        host.updateLayout(layout, animated, oldOffset)
    }

    /**
     * Theme lookups go to the host, so colors come from the host's theme rather than from this
     * view's context.
     */
    override fun getThemedColor(key: Int): Int {
        return host.getThemedColor(key)
    }

    override var openTransitionFinished: Boolean
        get() {
            return host.openTransitionFinished
        }
        set(tempValue) {
            host.openTransitionFinished = tempValue
        }

    override var inBubbleMode: Boolean
        get() {
            return host.inBubbleMode
        }
        set(tempValue) {
            host.inBubbleMode = tempValue
        }

    override var toScrollY: Float
        get() {
            return host.toScrollY
        }
        set(tempValue) {
            host.toScrollY = tempValue
        }

    override var contactsLayout: ChatAttachAlertContactsLayout?
        get() {
            return host.contactsLayout
        }
        set(tempValue) {
            host.contactsLayout = tempValue
        }

    override var sheetCommentTextView: EditTextEmoji?
        get() {
            return host.sheetCommentTextView
        }
        set(tempValue) {
            host.sheetCommentTextView = tempValue
        }

    override var sheetSelectedTextView: TextView?
        get() {
            return host.sheetSelectedTextView
        }
        set(tempValue) {
            host.sheetSelectedTextView = tempValue
        }

    override var sheetBackgroundPaddingLeft: Int
        get() {
            return host.sheetBackgroundPaddingLeft
        }
        set(tempValue) {
            host.sheetBackgroundPaddingLeft = tempValue
        }

    override var motionItem: ActionBarMenuItem?
        get() {
            return host.motionItem
        }
        set(tempValue) {
            host.motionItem = tempValue
        }

    override var motionHint: HintView2?
        get() {
            return host.motionHint
        }
        set(tempValue) {
            host.motionHint = tempValue
        }

    override var fadeView: ChatActivityFadeView?
        get() {
            return host.fadeView
        }
        set(tempValue) {
            host.fadeView = tempValue
        }

    override var mentionContainer: MentionsContainerView?
        get() {
            return host.mentionContainer
        }
        set(tempValue) {
            host.mentionContainer = tempValue
        }

    override var doneItem: TextView?
        get() {
            return host.doneItem
        }
        set(tempValue) {
            host.doneItem = tempValue
        }

    override var iBlur3SourceGlass: BlurredBackgroundSourceRenderNode?
        get() {
            return host.iBlur3SourceGlass
        }
        set(tempValue) {
            host.iBlur3SourceGlass = tempValue
        }

    override var topCommentContainer: FrameLayout?
        get() {
            return host.topCommentContainer
        }
        set(tempValue) {
            host.topCommentContainer = tempValue
        }

    override var topCommentTextView: EditTextEmoji?
        get() {
            return host.topCommentTextView
        }
        set(tempValue) {
            host.topCommentTextView = tempValue
        }

    /**
     * Takes an index straight through to the host. No bounds check is made here, so the accepted
     * range is whatever the host allows.
     */
    override fun getScrollOffsetY(index: Int): Int {
        return host.getScrollOffsetY(index)
    }

    /**
     * This is the drawable dispatchDraw paints first. It is fetched from the host on every frame,
     * so replacing it on the host changes the next draw. Nothing in this setter invalidates the
     * view.
     */
    override var captionContainerBg: BlurredBackgroundDrawable?
        get() {
            return host.captionContainerBg
        }
        set(tempValue) {
            host.captionContainerBg = tempValue
        }

    /**
     * A second blurred drawable held by the host. Unlike captionContainerBg, dispatchDraw never
     * draws it.
     */
    override var emojiViewChildBg: BlurredBackgroundDrawable?
        get() {
            return host.emojiViewChildBg
        }
        set(tempValue) {
            host.emojiViewChildBg = tempValue
        }

    override fun onDismissWithTouchOutside() {
        host.onDismissWithTouchOutside()
    }

    override var scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor?
        get() {
            return host.scrollableViewNoiseSuppressor
        }
        set(tempValue) {
            host.scrollableViewNoiseSuppressor = tempValue
        }

    /**
     * Another FrameLayout slot on the host; nothing here checks whether it holds this view.
     */
    override var captionContainer: FrameLayout?
        get() {
            return host.captionContainer
        }
        set(tempValue) {
            host.captionContainer = tempValue
        }

    override var fromScrollY: Float
        get() {
            return host.fromScrollY
        }
        set(tempValue) {
            host.fromScrollY = tempValue
        }

    override fun updateSelectedPosition(position: Int) {
        host.updateSelectedPosition(position)
    }

    /**
     * Gives the top edge of the background in dispatchDraw, in pixels. It is converted with toInt,
     * so fractions are truncated: 10.8 gives 10. A value above the measured height gives bounds
     * whose top lies below the bottom. Nothing in this class invalidates after a write.
     */
    override var captionEditTextTopOffset: Float
        get() {
            return host.captionEditTextTopOffset
        }
        set(tempValue) {
            host.captionEditTextTopOffset = tempValue
        }

    /**
     * The read-only values from here to sheetShadowDrawable have no setter on this view, which
     * exposes them for reading only.
     */
    override val attachAlert: ChatAttachAlert?
        get() {
            return host.attachAlert
        }
    override val actionBarDrawableColor: Int
        get() {
            return host.actionBarDrawableColor
        }
    override val textPaint: TextPaint?
        get() {
            return host.textPaint
        }
    override val paint: Paint?
        get() {
            return host.paint
        }
    override val emojiPadding: Int
        get() {
            return host.emojiPadding
        }
    /**
     * The two exclusion members, a single Rect and a list, are distinct host values passed through
     * as is; both are nullable.
     */
    override val exclustionRect: Rect?
        get() {
            return host.exclustionRect
        }
    override val exclusionRects: ArrayList<Rect>?
        get() {
            return host.exclusionRects
        }
    override val isDismissed: Boolean
        get() {
            return host.isDismissed
        }
    override val sendButtonEnabledProgress: Float
        get() {
            return host.sendButtonEnabledProgress
        }
    override val sheetBackgroundPaddingTop: Int
        get() {
            return host.sheetBackgroundPaddingTop
        }
    override val sheetShadowDrawable: Drawable?
        get() {
            return host.sheetShadowDrawable
        }
    /**
     * The writable members from here to the end forward both directions again, with no validation
     * of the values passed in.
     */
    override var attachItemSize: Int
        get() {
            return host.attachItemSize
        }
        set(tempValue) {
            host.attachItemSize = tempValue
        }
    override var previousScrollOffsetY: Int
        get() {
            return host.previousScrollOffsetY
        }
        set(tempValue) {
            host.previousScrollOffsetY = tempValue
        }
    override var baseSelectedTextViewTranslationY: Float
        get() {
            return host.baseSelectedTextViewTranslationY
        }
        set(tempValue) {
            host.baseSelectedTextViewTranslationY = tempValue
        }
    override var chatActivityEnterViewAnimateFromTop: Float
        get() {
            return host.chatActivityEnterViewAnimateFromTop
        }
        set(tempValue) {
            host.chatActivityEnterViewAnimateFromTop = tempValue
        }
    override var messageSendPreview: MessageSendPreview?
        get() {
            return host.messageSendPreview
        }
        set(tempValue) {
            host.messageSendPreview = tempValue
        }
    /**
     * Nullable IntArray. The getScrollOffsetY(index) call above is a separate host member, and
     * this view adds no bounds check to either.
     */
    override var scrollOffsetY: IntArray?
        get() {
            return host.scrollOffsetY
        }
        set(tempValue) {
            host.scrollOffsetY = tempValue
        }
    override var sheetCurrentSheetAnimationType: Int
        get() {
            return host.sheetCurrentSheetAnimationType
        }
        set(tempValue) {
            host.sheetCurrentSheetAnimationType = tempValue
        }
    /**
     * A ValueAnimator held by the host; this view neither starts nor cancels it.
     */
    override var topBackgroundAnimator: ValueAnimator?
        get() {
            return host.topBackgroundAnimator
        }
        set(tempValue) {
            host.topBackgroundAnimator = tempValue
        }
    /**
     * Typed as Any, so callers must cast it before use; this view stores nothing and performs no
     * cast.
     */
    override var viewChangeAnimator: Any?
        get() {
            return host.viewChangeAnimator
        }
        set(tempValue) {
            host.viewChangeAnimator = tempValue
        }
}
