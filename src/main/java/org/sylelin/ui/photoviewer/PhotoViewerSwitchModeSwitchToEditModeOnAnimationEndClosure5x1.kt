/*
 * Switches the viewer into a crop-style edit mode. When the animation starts it shows the editor
 * done layout and the crop view. When it ends, it notifies the crop view, commits _mode as the
 * host's currentEditMode, and resets the pending mode and the zoom and pan state to their defaults
 * before redrawing.
 */
package org.sylelin.ui.photoviewer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class PhotoViewerSwitchModeSwitchToEditModeOnAnimationEndClosure5x1(val switchMode: PhotoViewerSwitchMode, private val _mode: Int) :
    AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        switchMode.editorDoneLayout.visibility = View.VISIBLE
        switchMode.photoCropView.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        switchMode.photoCropView.onAppeared()
        switchMode.photoCropView.onShow()
        // The faded picker leaves, so its buttons take no taps in the edit mode.
        switchMode.pickerView.visibility = View.GONE
        switchMode.host.imageMoveAnimation = null
        switchMode.host.currentEditMode = _mode

        // This reads the newly committed mode. The caption notifier is ignored in every mode
        // except 0, and the paint notifier in every mode except 3.
        switchMode.captionView.keyboardNotifier.ignore(switchMode.host.currentEditMode != 0)
        if (switchMode.host.paintKeyboardNotifier != null) {
            switchMode.host.paintKeyboardNotifier?.ignore(switchMode.host.currentEditMode != 3)
        }

        // Only mode 3 keeps its vertical offset, and every other mode drops it back to 0.
        if (switchMode.host.currentEditMode != 3) {
            switchMode.host.translateY = 0f
        }
        // The switch has finished, so the pending target mode is reset to -1.
        switchMode.host.switchingToMode = -1
        switchMode.host.animateToScale = 1f
        // Scale is copied from animateToScale after that is set to 1, so both agree. updateMinMax
        // then bounds panning for scale 1 before the container redraws.
        switchMode.host.scale = switchMode.host.animateToScale
        switchMode.host.animateToX = 0f
        switchMode.host.animateToY = 0f
        switchMode.host.updateMinMax(switchMode.host.scale)
        switchMode.host.padImageForHorizontalInsets = true
        switchMode.containerView.invalidate()
    }
}
