/*
 * Draws one view into a capture canvas at the spot another view occupies inside a parent.
 * ViewPositionWatcher finds that spot by walking up the view tree.
 */
package org.sylelin.ui.Components.blur3.utils

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import org.sylelin.ui.Components.chat.ViewPositionWatcher

/** Helpers for glass captures. */
object Blur3Utils {
    private val point = PointF()

    /**
     * Draws [drawView] into a capture [canvas] of [parent]'s coordinates, at [view]'s place inside
     * [parent], clipped to [bounds], at [alpha] (0..255). Nothing is drawn when [view] is not inside [parent].
     */
    @JvmStatic
    fun captureRelativeParent(view: View, canvas: Canvas, bounds: RectF, drawView: View, parent: View, alpha: Int) {
        // Zero or negative alpha returns before anything is saved.
        if (alpha <= 0 || !ViewPositionWatcher.computeCoordinatesInParent(view, parent, point)) return
        // A layer is opened only for partial alpha. restoreToCount with the saved count undoes the
        // clip and the translate together.
        val save = if (alpha < 255) canvas.saveLayerAlpha(bounds, alpha) else canvas.save()
        canvas.clipRect(bounds)
        canvas.translate(point.x, point.y)
        drawView.draw(canvas)
        canvas.restoreToCount(save)
    }
}
