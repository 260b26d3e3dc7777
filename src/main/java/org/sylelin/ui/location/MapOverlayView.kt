/*
 * Keeps child views anchored to map coordinates: each added view is stored with its point, and
 * updatePositions asks the map's projection for that point's screen place and moves the view there
 * by translation, leaving its layout position untouched.
 */
package org.sylelin.ui.location

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import org.sylelin.messenger.IMapsProvider

/**
 * Views pinned to points of the map (a pressed marker's info bubble): [updatePositions] moves each
 * to its point's place on screen whenever the map moves or is measured again.
 */
class MapOverlayView(context: Context, private val host: LocationActivityHost) : FrameLayout(context) {
    private val points = HashMap<View, IMapsProvider.LatLng>()

    fun addInfoView(view: View, point: IMapsProvider.LatLng) {
        points[view] = point
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        updatePositions()
    }

    fun removeInfoView(view: View) {
        points.remove(view)
        removeView(view)
    }

    fun updatePositions() {
        val projection = host.map?.projection ?: return
        for ((view, point) in points) {
            val p = projection.toScreenLocation(point) ?: continue
            // The view's bottom center lands on the point: a 100-wide, 40-tall view at screen
            // point (300, 500) gets translation (250, 460).
            view.translationX = p.x - view.measuredWidth / 2f
            view.translationY = p.y - view.measuredHeight.toFloat()
        }
    }
}
