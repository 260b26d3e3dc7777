/*
 * A full-width bottom frame holding one white Done label, pinned right and centred vertically;
 * PhotoViewerSwitchMode adds it below the photo and gives the label its click.
 */
package org.sylelin.ui.photoviewer

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.Components.LayoutHelper

/** A bottom bar of the viewer's edit modes, with its "Done" button at the end. */
class PhotoViewerBottomLayout(context: Context) : FrameLayout(context) {
    @JvmField val doneButton = TextView(context).apply {
        text = LocaleController.getString(R.string.Done)
        setTextColor(Color.WHITE)
        // Raw pixel padding, not scaled by density; PhotoViewerSwitchMode later sets this same
        // label's vertical padding to 0.
        setPadding(32, 24, 32, 24)
    }

    init {
        addView(doneButton, LayoutHelper.createFrame(-2, -2, Gravity.RIGHT or Gravity.CENTER_VERTICAL))
    }
}
