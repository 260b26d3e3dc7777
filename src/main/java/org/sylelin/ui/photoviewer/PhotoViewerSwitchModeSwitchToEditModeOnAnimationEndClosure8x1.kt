/*
 * Finishes the switch into the filter edit mode once the animation ends, with nothing done at its
 * start. It initialises the filter view, hides the picker and commits _mode as currentEditMode. It
 * then runs the same reset of keyboard notifiers, pending mode, scale and pan as the crop-mode
 * finish.
 */
package org.sylelin.ui.photoviewer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class PhotoViewerSwitchModeSwitchToEditModeOnAnimationEndClosure8x1(val switchMode: PhotoViewerSwitchMode, private val _mode: Int) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // The filter view is initialised before the mode is committed, so it is ready before the
        // picker is hidden and the container redraws.
        switchMode.photoFilterView.init()
        switchMode.pickerView.visibility = android.view.View.GONE
        switchMode.host.imageMoveAnimation = null
        switchMode.host.currentEditMode = _mode

        // Caption keyboard events count only in mode 0, and paint keyboard events count only in
        // mode 3.
        switchMode.captionView.keyboardNotifier.ignore(switchMode.host.currentEditMode != 0)
        if (switchMode.host.paintKeyboardNotifier != null) {
            switchMode.host.paintKeyboardNotifier?.ignore(switchMode.host.currentEditMode != 3)
        }

        if (switchMode.host.currentEditMode != 3) {
            switchMode.host.translateY = 0f
        }
        switchMode.host.switchingToMode = -1
        switchMode.host.animateToScale = 1f
        switchMode.host.scale = switchMode.host.animateToScale
        switchMode.host.animateToX = 0f
        switchMode.host.animateToY = 0f
        // Runs after scale is forced to 1, so pan bounds match the unzoomed image.
        switchMode.host.updateMinMax(switchMode.host.scale)
        switchMode.host.padImageForHorizontalInsets = true
        switchMode.containerView.invalidate()
    }

    override fun onAnimationStart(animation: Animator) {}
}
