/*
 * Gathers several PhotoViewer chores that read and write the host's own fields, with no state of
 * its own. It redraws glass-blurred views, shows a caption-limit bulletin, reads horizontal
 * insets, tears down the viewer window and reapplies theme colours to the editor and picker
 * controls. Each method works directly on the host, so host fields must be set up before they are
 * called.
 */
package org.sylelin.ui.photoviewer

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.WindowManager
import android.widget.FrameLayout

import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.MessagesController
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.PhotoPickerPhotoCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.BulletinFactory
import org.sylelin.ui.PhotoViewer
import org.sylelin.ui.PremiumPreviewFragment

internal class PhotoViewerTheme(
    private val host: PhotoViewer,
) {
    /**
     * The window view is read from the host on each access rather than stored, so it always
     * reflects the host's current window.
     */
    private val windowView: PhotoViewerWindowView
        get() = host.windowView

    fun invalidateAllGlassAttachedViews() {
        val iBlur3BlurredDrawables = host.iBlur3BlurredDrawables
        // Blurred drawables get invalidateDisplayList only on API 29 (Q) and newer. Glass-attached
        // views are invalidated on every version.
        if (iBlur3BlurredDrawables != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (drawable in iBlur3BlurredDrawables) {
                drawable?.invalidateDisplayList()
            }
        }
        host.glassAttachedViews?.forEach { it.invalidate() }
    }

    /**
     * Returns true and shows the bulletin only when the parent is a ChatActivity on a channel that
     * is not a megagroup. Otherwise it returns false and shows nothing.
     */
    fun showCaptionLimitBulletin(containerView: FrameLayout): Boolean {
        val fragment = host.parentFragment
        if (fragment is ChatActivity
            && ChatObject.isChannelAndNotMegaGroup(fragment.currentChat)
        ) {
            host.limitBulletin = BulletinFactory.of(containerView, host.resourcesProvider)
                .createCaptionLimitBulletin(
                    MessagesController.getInstance(host.currentAccount).captionLengthLimitPremium,
                    {
                        // The bulletin action closes the viewer without animation, dismisses any
                        // parent alert, then opens the premium preview from the parent fragment.
                        host.closePhoto(animated = false, fromEditMode = false)
                        host.parentAlert?.dismiss(true)
                        host.parentFragment?.presentFragment(PremiumPreviewFragment("caption_limit"))
                    },
                )
                .setOnHideListener {
                    // The field is cleared on hide so the host never holds a bulletin that is
                    // gone.
                    host.limitBulletin = null
                }
                .show()
            return true
        }
        return false
    }

    fun getLeftInset(): Int {
        return host.insets.left
    }

    fun getRightInset(): Int {
        return host.insets.right
    }


    /**
     * Each controller is destroyed and nulled, so a second call skips it. The window is removed
     * only while it is still attached.
     */
    fun dismissInternal() {
        host.activityVisibilityController?.let {
            it.destroy()
            host.activityVisibilityController = null
        }
        host.parentAlertWindowVisibilityController?.let {
            it.destroy()
            host.parentAlertWindowVisibilityController = null
        }
        try {
            if (windowView.parent != null) {
                // A missing activity throws here and is logged by the catch below, so onHideView
                // is skipped in that case.
                val activity = host.parentActivity ?: throw NullPointerException("parentActivity")
                val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wm.removeView(windowView)
                host.onHideView()
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    fun updateColors() {
        val buttonColor = host.getThemedColor(Theme.key_chat_editMediaButton)
        host.pickerViewSendButton?.let {
            it.updateColors()
            it.invalidate()
        }
        host.checkImageView?.setColor(host.getThemedColor(Theme.key_chat_editMediaButton), Color.WHITE)
        // One MULTIPLY filter is shared by all toolbar items. An item gets it only if it already
        // has a filter, so an uncoloured item stays uncoloured.
        val mode = PorterDuffColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY)
        host.paintItem?.let {
            if (it.colorFilter != null) {
                it.colorFilter = mode
            }
        }
        host.cropItem?.let {
            if (it.colorFilter != null) {
                it.colorFilter = mode
            }
        }
        host.tuneItem?.let {
            if (it.colorFilter != null) {
                it.colorFilter = mode
            }
        }
        host.rotateItem?.let {
            if (it.colorFilter != null) {
                it.colorFilter = mode
            }
        }
        host.mirrorItem?.let {
            if (it.colorFilter != null) {
                it.colorFilter = mode
            }
        }
        host.editorDoneLayout?.doneButton?.setTextColor(buttonColor)
        host.qualityPicker?.doneButton?.setTextColor(buttonColor)
        host.photoPaintView?.updateColors()
        host.photoFilterView?.updateColors()
        // Both caption editors are recoloured only when a resources provider exists.
        host.resourcesProvider?.let {
            host.captionEdit?.updateColors(it)
            host.topCaptionEdit?.updateColors(it)
        }
        host.videoTimelineView?.invalidate()

        // Only the list's current child views that are PhotoPickerPhotoCell are recoloured, and
        // other children are skipped.
        host.selectedPhotosListView?.let {
            val count = it.childCount
            for (a in 0 until count) {
                val child = it.getChildAt(a)
                if (child is PhotoPickerPhotoCell) {
                    child.updateColors()
                }
            }
        }
        host.masksAlert?.updateColors(true)
    }
}
