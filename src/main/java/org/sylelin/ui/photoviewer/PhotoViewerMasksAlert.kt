/*
 * A BottomSheet subclass whose only addition repaints its container with the dialog background
 * colour taken from resourcesProvider.
 */
package org.sylelin.ui.photoviewer

import android.content.Context
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme

/** The viewer's sheet of masks to put on a photo. */
class PhotoViewerMasksAlert(context: Context, resourcesProvider: Theme.ResourcesProvider?) : BottomSheet(context, false, resourcesProvider) {
    /** Takes the sheet's colours again from the theme (after a theme change when [all]). */
    fun updateColors(all: Boolean) {
        containerView.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground, resourcesProvider))
        // setBackgroundColor already invalidates; a full update invalidates once more.
        if (all) containerView.invalidate()
    }
}
