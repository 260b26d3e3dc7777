/*
 * Brings the viewer's normal controls back as the edit-mode animation runs. When the animation
 * starts it shows the picker, one of the two send buttons, the action bar and the caption views,
 * plus the checkbox and photo counter when selection applies to the current send type. When the
 * animation ends it refreshes video info for a convertible video, and when leaving edit mode 3 it
 * re-runs the switch to the current index.
 */
package org.sylelin.ui.photoviewer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class PhotoViewerSwitchModeSwitchToEditModeOnAnimationEndClosure4x2(
    val switchMode: PhotoViewerSwitchMode,
    private val _fromEditMode: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        switchMode.pickerView.visibility = View.VISIBLE
        // Only one send button is made visible, chosen by useFullWidthSendButton; the other keeps
        // whatever visibility it already had.
        if (switchMode.host.useFullWidthSendButton()) {
            switchMode.doneButtonFullWidth.visibility = View.VISIBLE
        } else {
            switchMode.pickerViewSendButton.visibility = View.VISIBLE
        }
        switchMode.actionBar.visibility = View.VISIBLE
        switchMode.host.captionTextView?.visibility = View.VISIBLE
        if (!switchMode.host.disableSelection) switchMode.host.captionEdit?.visibility = View.VISIBLE
        if (switchMode.host.needCaptionLayout) {
            // The switcher is shown only when its tag is non-null, while INVISIBLE still keeps its
            // layout space.
            switchMode.captionTextViewSwitcher.visibility =
                if (switchMode.captionTextViewSwitcher.tag != null) View.VISIBLE else View.INVISIBLE
        }
        // GIF, poll media or disabled selection hide the checkbox and counter in every case. Send
        // types 0 and 4 show them, while types 2 and 5 need more than one entry in
        // imagesArrLocals, so type 5 with a single image leaves them hidden.
        if (!switchMode.host.sendPhotoTypeIsGif()
            && !switchMode.host.sendPhotoTypeIsPollMedia()
            && ((switchMode.host.sendPhotoType == 0)
                    || (switchMode.host.sendPhotoType == 4)
                    || (((switchMode.host.sendPhotoType == 2)
                            || (switchMode.host.sendPhotoType == 5))
                            && switchMode.host.imagesArrLocals.size > 1))
            && !switchMode.host.disableSelection
        ) {
            switchMode.checkImageView.visibility = View.VISIBLE
            switchMode.photosCounterView.visibility = View.VISIBLE
            switchMode.host.updateActionBarTitlePadding()
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        if (switchMode.host.videoConvertSupported && switchMode.host.isCurrentVideo) {
            switchMode.host.updateVideoInfo()
        }
        // The current index is passed back unchanged with setCurrentIndex false, so only the init
        // and animated work of the switch runs again.
        if (_fromEditMode == 3) {
            switchMode.host.setIsAboutToSwitchToIndex(
                switchMode.host.getCurrentIndex(),
                setCurrentIndex = false,
                init = true,
                animated = true
            )
        }
    }
}
