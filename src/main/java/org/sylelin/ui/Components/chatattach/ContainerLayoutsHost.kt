/*
 * Declares what an implementing object must expose so other code can read and replace the attach
 * sheet's layouts, views, drawables and scroll or animation values, and call its update methods
 * through one reference. Every reference-typed property here is nullable, so callers must handle a
 * host whose views or layouts are absent. Properties declared var can be written by any holder of
 * the interface, so that state is shared between the implementation and its callers.
 */
package org.sylelin.ui.Components.chatattach

import android.animation.ValueAnimator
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
import org.sylelin.ui.Components.EditTextEmoji
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.blur3.BlurredBackgroundWithFadeDrawable
import org.sylelin.ui.Components.blur3.DownscaleScrollableNoiseSuppressor
import org.sylelin.ui.Components.blur3.drawable.BlurredBackgroundDrawable
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceRenderNode
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView
import org.sylelin.ui.MessageSendPreview

interface ContainerLayoutsHost {
    /**
     * Paired with nextAttachLayout below. Both are writable and nullable, so code that switches
     * layouts can set either one and must handle null when reading them.
     */
    var sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout?
    var nextAttachLayout: ChatAttachAlert.AttachAlertLayout?
    var audioLayout: ChatAttachAlertAudioLayout?
    var contactsLayout: ChatAttachAlertContactsLayout?
    val attachAlert: ChatAttachAlert?
    var containerView: ViewGroup?
    var viewChangeAnimator: Any?
    val actionBarDrawableColor: Int
    var pollLayout: ChatAttachAlertPollLayout?
    var todoLayout: ChatAttachAlertPollLayout?
    var pollAllowedLayouts: Int
    var avatarPicker: Int
    /**
     * The poll-attach flag is a getter and setter function pair rather than a property. It is read
     * with isPollAttach() and written with setPollAttach(value).
     */
    fun isPollAttach(): Boolean
    fun setPollAttach(value: Boolean)
    var captionContainer: FrameLayout?
    val commentView: EditTextEmoji?
    var storyMediaPicker: Boolean
    var attachItemSize: Int
    var bottomFadeDrawable: BlurredBackgroundWithFadeDrawable?
    var buttonsRecyclerViewWrapper: FrameLayout?
    var headerView: FrameLayout?
    var scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor?
    var sheetLocationLayout: ChatAttachAlertLocationLayout?
    var sheetPhotoLayout: ChatAttachAlertPhotoLayout?
    val isDismissed: Boolean
    var doneItem: TextView?
    var motionHint: HintView2?
    var sheetPhotoPreviewLayout: ChatAttachAlertPhotoLayoutPreview?
    var sheetActionBar: ActionBar?
    var captionContainerBg: BlurredBackgroundDrawable?
    val sheetShadowDrawable: Drawable?

    var buttonsAdapter: ButtonsAdapter?
    var emojiViewChildBg: BlurredBackgroundDrawable?
    var selectedMenuItem: ActionBarMenuItem?
    var searchItem: ActionBarMenuItem?
    var motionItem: ActionBarMenuItem?
    var sheetCommentTextView: EditTextEmoji?
    var sheetKeyboardVisible: Boolean
    /**
     * The array is star-projected, so readers get its values only as Any? and cannot insert
     * entries through this reference. Its keys are longs.
     */
    val botAttachLayouts: LongSparseArray<*>?
    var messageSendPreview: MessageSendPreview?
    var mentionContainer: MentionsContainerView?

    var sheetCurrentSheetAnimationType: Int
    var sheetSelectedTextView: TextView?
    var baseSelectedTextViewTranslationY: Float
    var previousScrollOffsetY: Int
    /**
     * This property is read-only here, unlike sheetBackgroundPaddingLeft further down, which
     * callers may also assign.
     */
    val sheetBackgroundPaddingTop: Int
    var chatActivityEnterViewAnimateFromTop: Float
    val sendButtonEnabledProgress: Float
    var fadeView: ChatActivityFadeView?
    var inBubbleMode: Boolean
    val textPaint: TextPaint?
    var sheetCaptionAbove: Boolean
    /**
     * fromScrollY and toScrollY are independent writable floats. The interface keeps no relation
     * between them, so any ordering between them is up to the implementation and its callers.
     */
    var fromScrollY: Float
    var toScrollY: Float
    var captionEditTextTopOffset: Float
    val paint: Paint?
    val emojiPadding: Int
    var frameLayout2: FrameLayout?
    val exclustionRect: Rect?
    val exclusionRects: ArrayList<Rect>?
    var iBlur3SourceGlassFrosted: BlurredBackgroundSourceRenderNode?
    var iBlur3SourceGlass: BlurredBackgroundSourceRenderNode?
    var sheetBackgroundPaddingLeft: Int
    var botButtonWasVisible: Boolean
    var openTransitionFinished: Boolean
    var bottomFadeView: View?
    var topCommentContainer: FrameLayout?
    var topCommentTextView: EditTextEmoji?

    var scrollOffsetY: IntArray?
    fun getScrollOffsetY(position: Int): Int
    fun getThemedColor(key: Int): Int
    fun updateCommentTextViewPosition()
    fun updateSelectedPosition(select: Int)
    fun onDismissWithTouchOutside()
    /**
     * The layout parameter is nullable, so each implementation has to decide what an update with a
     * null layout does. The other two arguments are an animate flag and an int scroll position.
     */
    fun updateLayout(layout: ChatAttachAlert.AttachAlertLayout?, animated: Boolean, scrollTop: Int)
    /**
     * This pan offset is a writable property and also has a separate setCurrentPanTranslationY
     * function below. The interface does not guarantee that assigning the property runs whatever
     * that function does.
     */
    var sheetCurrentPanTranslationY: Float
    fun checkUi_fadeTopAlpha()
    fun setCurrentPanTranslationY(translationY: Float)
    fun blur3_InvalidateBlur()

    /**
     * The animator is writable and nullable, so a caller can store a running animator here and
     * later clear it. Kotlin requires a null check before any call on it.
     */
    var topBackgroundAnimator: ValueAnimator?
}
