/*
 * Frame for the map area that, after each measure pass, asks the host's overlay view to recompute
 * positions for the new size.
 */
package org.sylelin.ui.location

import android.content.Context
import android.widget.FrameLayout

class LocationLayoutControllerCreateViewMapViewClipClosure internal constructor(
    context: Context,
    private val controller: LocationLayoutController,
) : FrameLayout(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        controller.host.overlayView?.updatePositions()
    }
}
