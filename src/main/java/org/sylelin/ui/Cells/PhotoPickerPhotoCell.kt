/*
 * Layers a centre-cropped picture under a 24dp check in the top-right corner. The check's fill
 * comes from the theme through the resources provider, and updateColors reapplies it after a theme
 * change.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.photoviewer.PhotoViewerCheckBox

/** A picked photo in the viewer's strip of picks: its picture with its check. */
class PhotoPickerPhotoCell(context: Context, private val resourcesProvider: Theme.ResourcesProvider?) : FrameLayout(context) {
    @JvmField val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    @JvmField val checkBox = PhotoViewerCheckBox(context)

    init {
        addView(imageView, LayoutHelper.createFrame(-1, -1f))
        addView(checkBox, LayoutHelper.createFrame(24, 24, Gravity.RIGHT or Gravity.TOP))
        updateColors()
    }

    fun updateColors() {
        // The second colour is fixed white, so only the fill follows the theme.
        checkBox.setColor(Theme.getColor(Theme.key_chat_attachCheckBoxBackground, resourcesProvider), Color.WHITE)
    }
}
