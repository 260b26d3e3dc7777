/*
 * Builds the viewer's bottom picker bar, top check box and crop, filter and Done overlays into
 * containerView once, at construction, then moves between them with alpha fades. The mode
 * bookkeeping lives on host: currentEditMode is the mode shown, switchingToMode is -1 when no
 * switch runs, and imageMoveAnimation is the running set. Buttons call switchToEditMode, which
 * refuses while a switch is pending, and a return to mode 0 marks and saves the edit it leaves.
 */
package org.sylelin.ui.photoviewer

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme
import android.widget.TextView
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.Components.KeyboardNotifier
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.PhotoCropView
import org.sylelin.ui.Components.PhotoFilterView
import org.sylelin.ui.PhotoViewer

/**
 * The viewer's edit modes over [containerView]: 0 the picker (send button, caption, check box and
 * counter), 1 crop ([photoCropView], laid over the photo), 2 filters ([photoFilterView]); [switchToEditMode] cross-fades
 * between them and the closures commit the mode when the animation ends.
 */
class PhotoViewerSwitchMode(@JvmField val host: PhotoViewer, context: Context, @JvmField val containerView: FrameLayout) {
    /** The caption field's keyboard state: heard only in mode 0. */
    class CaptionView(context: Context) : FrameLayout(context) {
        @JvmField val keyboardNotifier = KeyboardNotifier(this)
    }

    @JvmField val pickerView = FrameLayout(context)
    @JvmField val pickerViewSendButton = PhotoViewerSendButton(context, host)
    @JvmField val doneButtonFullWidth = TextView(context)
    @JvmField val actionBar = FrameLayout(context)
    @JvmField val captionTextViewSwitcher = FrameLayout(context)
    @JvmField val checkImageView = PhotoViewerCheckBox(context)
    @JvmField val photosCounterView = TextView(context)
    @JvmField val captionView = CaptionView(context)
    @JvmField val editorDoneLayout = PhotoViewerBottomLayout(context)
    @JvmField val photoCropView = PhotoCropView(context)
    @JvmField val photoFilterView = PhotoFilterView(context)
    @JvmField val cropButton = TextView(context)
    @JvmField val filterButton = TextView(context)
    /**
     * Declared after editorDoneLayout because property initialisers run in order; it is that
     * layout's own doneButton, not a new view.
     */
    @JvmField val editorDoneButton = editorDoneLayout.doneButton
    /** The marks beside "Crop" and "Filters": tinted in the edit colour once that edit changed the photo. */
    @JvmField val cropItem = ImageView(context)
    @JvmField val tuneItem = ImageView(context)

    init {
        // All five get the same white text and 32 px side padding; editorDoneButton's vertical
        // padding from PhotoViewerBottomLayout is replaced by 0 here.
        for (button in listOf(cropButton, filterButton, pickerViewSendButton, doneButtonFullWidth, editorDoneButton)) {
            button.setTextColor(Color.WHITE)
            button.setPadding(32, 0, 32, 0)
        }
        cropButton.text = LocaleController.getString(R.string.CropImage)
        cropButton.setOnClickListener { switchToEditMode(1) }
        filterButton.text = LocaleController.getString(R.string.FilterImage)
        filterButton.setOnClickListener { switchToEditMode(2) }
        pickerView.addView(cropButton, LayoutHelper.createFrame(-2, -2, Gravity.LEFT or Gravity.CENTER_VERTICAL))
        pickerView.addView(filterButton, LayoutHelper.createFrame(-2, -2, Gravity.CENTER))
        // 56 tall at the bottom; editorDoneLayout takes the same strip later, so the fades swap
        // the two bars in place.
        containerView.addView(pickerView, LayoutHelper.createFrame(-1, 56, Gravity.BOTTOM))
        editorDoneButton.setOnClickListener { switchToEditMode(0) }
        // A pick (selection on) gets its send button in the bar and its check at the top.
        val pick = if (host.disableSelection) View.GONE else View.VISIBLE
        pickerViewSendButton.text = LocaleController.getString(R.string.Send)
        pickerViewSendButton.visibility = pick
        pickerViewSendButton.setOnClickListener { host.onSendClick() }
        pickerView.addView(pickerViewSendButton, LayoutHelper.createFrame(-2, -2, Gravity.RIGHT or Gravity.CENTER_VERTICAL))
        checkImageView.visibility = pick
        checkImageView.setOnClickListener { host.onCheckClick() }
        containerView.addView(checkImageView, LayoutHelper.createFrame(32, 32, Gravity.RIGHT or Gravity.TOP, 0f, 16f, 16f, 0f))
        for (item in listOf(cropItem, tuneItem)) item.setImageDrawable(Theme.createRoundRectDrawable(AndroidUtilities.dp(4f), Color.WHITE))
        pickerView.addView(cropItem, LayoutHelper.createFrame(8, 8, Gravity.LEFT or Gravity.TOP, 8f, 8f, 0f, 0f))
        pickerView.addView(tuneItem, LayoutHelper.createFrame(8, 8, Gravity.CENTER_HORIZONTAL or Gravity.TOP, 0f, 8f, 0f, 0f))
        // The overlays start hidden, so mode 0's picker bar is what shows first.
        editorDoneLayout.visibility = View.GONE
        photoCropView.visibility = View.GONE
        photoFilterView.visibility = View.GONE
        // Children added later draw above earlier ones, so the crop frame lies over the picker bar
        // and the Done bar lies over everything added before it.
        containerView.addView(photoCropView, LayoutHelper.createFrame(-1, -1f))
        containerView.addView(photoFilterView, LayoutHelper.createFrame(-1, 120, Gravity.BOTTOM, 0f, 0f, 0f, 56f))
        containerView.addView(editorDoneLayout, LayoutHelper.createFrame(-1, 56, Gravity.BOTTOM))
    }

    /** Switches to edit [mode] (0 picker, 1 crop, 2 filters) with a short cross-fade. */
    fun switchToEditMode(mode: Int) {
        val from = host.currentEditMode
        // Returns when mode is already shown or another switch is pending. Because the pending
        // mark is set before anything starts, a second tap during the fade is ignored.
        if (from == mode || host.switchingToMode != -1) return
        host.switchingToMode = mode
        // Stops the host's running image animation first; a cancelled Animator still calls its
        // listeners' onAnimationEnd, so their end actions run before this set starts.
        host.imageMoveAnimation?.cancel()
        val animation = AnimatorSet().setDuration(200)
        // An edit mode hides the caption and the check (Closure4x2 shows them again), so neither lies on the photo.
        if (mode != 0) for (view in listOfNotNull(host.captionTextView, host.captionEdit, checkImageView)) view.visibility = View.GONE
        if (mode == 0) {
            // Each fade starts from the view's current alpha, so a bar left at 0 by the previous
            // switch fades back in.
            animation.playTogether(fade(editorDoneLayout, false), fade(photoCropView, false), fade(photoFilterView, false), fade(pickerView, true))
            // Added before the listener below, and listeners are called in the order they were
            // added, so it runs while currentEditMode still equals from.
            animation.addListener(PhotoViewerSwitchModeSwitchToEditModeOnAnimationEndClosure4x2(this, from))
            animation.addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(a: android.animation.Animator) {
                    // Set to GONE after reaching alpha 0, so hidden overlays take no touches and
                    // no layout space.
                    editorDoneLayout.visibility = View.GONE
                    photoCropView.visibility = View.GONE
                    photoFilterView.visibility = View.GONE
                    host.imageMoveAnimation = null
                    // markEdited reads the crop and filter views' current values before
                    // saveEditedPhoto is called with the same mode.
                    markEdited(from)
                    host.saveEditedPhoto(from)
                    // currentEditMode is set before switchingToMode returns to -1, so the guard
                    // never reopens while the old mode is still recorded.
                    host.currentEditMode = 0
                    host.switchingToMode = -1
                    captionView.keyboardNotifier.ignore(false)
                }
            })
        } else if (mode == 1) {
            // The frame stands over the photo as the viewer draws it, so its fractions are the photo's.
            host.imageView?.let { image ->
                val drawn = android.graphics.Rect().also { android.graphics.RectF(image.drawable.bounds).also { f -> image.imageMatrix.mapRect(f) }.round(it) }
                // Example: a 1000×500 drawable scaled by 0.9 and moved by (60, 300) maps to
                // Rect(60, 300, 960, 750), so the frame is 900×450. With the ImageView at (0,
                // 100), its margins are left 60 and top 400. These params have no gravity, so the
                // margins count from the top left. With no imageView, the crop view keeps its
                // full-size params.
                photoCropView.layoutParams = FrameLayout.LayoutParams(drawn.width(), drawn.height())
                    .also { it.leftMargin = image.left + drawn.left; it.topMargin = image.top + drawn.top }
            }
            animation.playTogether(fade(pickerView, false), fade(editorDoneLayout, true), fade(photoCropView, true))
            // Until switchingToMode is back at -1, every later call, Done's included, returns at
            // the guard.
            animation.addListener(PhotoViewerSwitchModeSwitchToEditModeOnAnimationEndClosure5x1(this, mode))
        } else {
            photoFilterView.visibility = View.VISIBLE
            editorDoneLayout.visibility = View.VISIBLE
            animation.playTogether(fade(pickerView, false), fade(editorDoneLayout, true), fade(photoFilterView, true))
            animation.addListener(PhotoViewerSwitchModeSwitchToEditModeOnAnimationEndClosure8x1(this, mode))
        }
        host.imageMoveAnimation = animation
        animation.start()
    }

    /** Tints the mark of edit mode [mode] when that edit left the photo changed, and clears it when not. */
    private fun markEdited(mode: Int) {
        val (item, changed) = when (mode) {
            // cropRect is in fractions: the full photo is (0, 0, 1, 1), and cropping to the left
            // half gives (0, 0, 0.5, 1), which marks the crop. The test is exact, so any
            // difference in the four values counts.
            1 -> cropItem to (photoCropView.cropRect != android.graphics.RectF(0f, 0f, 1f, 1f))
            2 -> tuneItem to (photoFilterView.brightness != 0)
            else -> return
        }
        // The marks are drawn white, so multiplying by the edit colour yields that colour exactly;
        // null returns them to white.
        item.colorFilter = if (changed) android.graphics.PorterDuffColorFilter(host.getThemedColor(Theme.key_chat_editMediaButton), android.graphics.PorterDuff.Mode.MULTIPLY) else null
    }

    private fun fade(view: View, show: Boolean) = ObjectAnimator.ofFloat(view, View.ALPHA, if (show) 1f else 0f)
}
