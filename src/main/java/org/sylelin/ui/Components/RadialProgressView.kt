/*
 * Draws a loading arc centred in the view, with its position and length derived from the clock on
 * each frame. onDraw invalidates itself while the view is visible, so the arc keeps turning
 * without a separate animator.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** An endless spinning arc shown while something loads. */
open class RadialProgressView @JvmOverloads constructor(
    context: Context,
    resourcesProvider: Theme.ResourcesProvider? = null,
) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = AndroidUtilities.dp(3f).toFloat()
        color = Theme.getColor(Theme.key_progressCircle, resourcesProvider)
    }
    private var size = AndroidUtilities.dp(40f)
    private val rect = RectF()

    fun setSize(size: Int) {
        this.size = size
        invalidate()
    }

    fun setProgressColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val x = (measuredWidth - size) / 2f
        val y = (measuredHeight - size) / 2f
        rect.set(x, y, x + size, y + size)
        // One cycle lasts 1200ms. The start angle turns a full circle, while the sweep grows from
        // 90 to 270 degrees over the first half and shrinks back over the second. At t 0.25 the
        // arc starts at 0 degrees and sweeps 180.
        val t = SystemClock.elapsedRealtime() % 1200 / 1200f
        canvas.drawArc(rect, 360f * t - 90f, 90f + 180f * (if (t < .5f) t * 2 else 2 - t * 2), false, paint)
        if (visibility == VISIBLE) invalidate()
    }
}
