/*
 * Declares what an implementing object must expose to code that moves between attach-sheet
 * layouts: the layout instances, the views and animators around them, the sheet's configuration
 * flags, and the methods that apply a selection. Unlike ContainerLayoutsHost, most references here
 * are non-null, so the implementation must have them ready whenever they are read. The exceptions
 * are selectedView, mediaPreviewView, viewChangeAnimator and the elements of layouts.
 */
package org.sylelin.ui.Components.chatattach

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.LongSparseArray
import android.util.Property
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import me.vkryl.android.animator.BoolAnimator
import me.vkryl.android.animator.ReplaceAnimator

import org.sylelin.messenger.MessageObject
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAttachAlert.AttachAlertLayout
import org.sylelin.ui.Components.ChatAttachAlert.ChatAttachViewDelegate
import org.sylelin.ui.Components.ChatAttachAlertAudioLayout
import org.sylelin.ui.Components.ChatAttachAlertColorsLayout
import org.sylelin.ui.Components.ChatAttachAlertContactsLayout
import org.sylelin.ui.Components.ChatAttachAlertDocumentLayout
import org.sylelin.ui.Components.ChatAttachAlertEmojiLayout
import org.sylelin.ui.Components.ChatAttachAlertLocationLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayoutPreview
import org.sylelin.ui.Components.ChatAttachAlertPollLayout
import org.sylelin.ui.Components.ChatAttachRestrictedLayout
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceColor
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView
import org.sylelin.ui.chat.ThemeDelegate

interface LayoutRouterHost {
    /**
     * The current and next layouts are writable, as are the audio, colors, contacts, poll and
     * photo-preview layouts. Routing code can therefore both read and replace them.
     */
    var sheetCurrentAttachLayout: AttachAlertLayout
    var audioLayout: ChatAttachAlertAudioLayout
    var colorsLayout: ChatAttachAlertColorsLayout
    var contactsLayout: ChatAttachAlertContactsLayout
    var nextAttachLayout: AttachAlertLayout
    var pollLayout: ChatAttachAlertPollLayout
    /**
     * The photo, location and document layouts are read-only here. A document layout can be passed
     * in only through setDocumentLayoutValue, which also accepts null.
     */
    val sheetPhotoLayout: ChatAttachAlertPhotoLayout
    val sheetLocationLayout: ChatAttachAlertLocationLayout
    val sheetDocumentLayout: ChatAttachAlertDocumentLayout
    var sheetPhotoPreviewLayout: ChatAttachAlertPhotoLayoutPreview
    var viewChangeAnimator: Any?
    val todoLayout: ChatAttachAlertPollLayout
    /**
     * stickersLayout and emojiLayout have the same type, so only the property used tells them
     * apart.
     */
    val stickersLayout: ChatAttachAlertEmojiLayout
    val emojiLayout: ChatAttachAlertEmojiLayout
    val commentsAnimator: AnimatorSet
    var restrictedLayout: ChatAttachRestrictedLayout
    val bottomFadeView: View
    val botMainButtonTextView: AnimatedTextView
    var botMainButtonOffsetY: Float
    val botProgressView: RadialProgressView
    val buttonsRecyclerView: RecyclerListView
    val buttonsRecyclerViewWrapper: FrameLayout
    val fadeView: ChatActivityFadeView
    /**
     * This pan offset is read-only through this interface.
     */
    val sheetCurrentPanTranslationY: Float
    val sheetShadowDrawable: Drawable
    val sheetAttachDelegate: ChatAttachViewDelegate
    val sheetAllowEnterCaption: Boolean
    val sheetEditingMessageObject: MessageObject
    val sheetCanOpenPreview: Boolean
    val sheetCaptionAbove: Boolean
    val sheetDocumentsDelegate: ChatAttachAlertDocumentLayout.DocumentSelectActivityDelegate
    val sheetAudioSelectDelegate: ChatAttachAlertAudioLayout.AudioSelectDelegate
    val sheetActionBar: ActionBar
    val sheetParentThemeDelegate: ThemeDelegate

    val isSoundPicker: Boolean
    val animatorToggleCaptionSupported: BoolAnimator
    val documentsEnabled: Boolean
    val plainTextEnabled: Boolean
    val musicEnabled: Boolean
    val isPhotoPicker: Boolean

    val attachAlert: ChatAttachAlert
    /**
     * This is an android.util.Property on View, so it can serve as the target of a property
     * animation such as ObjectAnimator. Its value type is a nullable Float.
     */
    val ATTACH_ALERT_LAYOUT_TRANSLATION: Property<View, Float?>
    val sheetBaseFragment: BaseFragment
    val context: Context
    val containerView: ViewGroup
    val selectedView: LinearLayout?
    val layouts: Array<AttachAlertLayout?>
    val isPollAttach: Boolean
    val forceDarkTheme: Boolean
    fun getThemedColor(key: Int): Int
    val mediaPreviewView: LinearLayout?
    fun updateDoneItemEnabled()
    fun setBotButtonWasVisible(value: Boolean)
    fun setBotButtonProgressWasVisible(value: Boolean)
    fun setTypeButtonsAvailable(visible: Boolean)
    /**
     * sheetCaptionAbove is read-only here, so this function is the only member that takes a
     * caption-above flag, together with an animated flag.
     */
    fun setCaptionAbove(captionAbove: Boolean, animated: Boolean)
    val maxSelectedPhotos: Int

    val currentAccount: Int
    var selectedId: Long
    val botAttachLayouts: LongSparseArray<*>
    /**
     * The animator is star-projected, so callers can read from it but cannot pass items of a
     * specific type into it through this reference.
     */
    val animatorCurrentVisibleLayout: ReplaceAnimator<*>
    var hasOverridenWebviewBackgroundColor: Boolean

    val iBlur3SourceColor: BlurredBackgroundSourceColor
    fun updateSelectedPosition(position: Int)
    /**
     * Here the layout parameter is non-null, so callers must always supply a layout.
     */
    fun updateLayout(layout: AttachAlertLayout, animated: Boolean, top: Int)
    fun setDocumentLayoutValue(newLayout: ChatAttachAlertDocumentLayout?)

    val iBlur3FactoryLiquidGlass: BlurredBackgroundDrawableViewFactory

    /**
     * The property cannot be reassigned, but it holds an array, so its elements can still be
     * changed in place by any holder.
     */
    val scrollOffsetY: IntArray
}
