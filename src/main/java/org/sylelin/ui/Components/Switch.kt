/*
 * A custom view that draws an on/off switch: a pill-shaped track 70% of the view's height, with a
 * round thumb at the left edge when off and the right edge when on. The thumb is filled in the
 * thumb colour and ringed in the track colour. Colours are theme keys resolved on every draw, so
 * setColors takes keys rather than colour ints, and theme changes appear on the next redraw.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import org.sylelin.ui.ActionBar.Theme

/** An on/off switch drawn as a rounded track with a round thumb; colours come from theme keys. */
open class Switch @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : View(context) {

    private var checked = false
    private var trackKey = Theme.key_switchTrack
    private var trackCheckedKey = Theme.key_switchTrackChecked
    private var thumbKey = Theme.key_windowBackgroundWhite
    private var thumbCheckedKey = Theme.key_windowBackgroundWhite
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    fun setColors(track: Int, trackChecked: Int, thumb: Int, thumbChecked: Int) {
        trackKey = track
        trackCheckedKey = trackChecked
        thumbKey = thumb
        thumbCheckedKey = thumbChecked
        invalidate()
    }

    fun setChecked(value: Boolean, animated: Boolean) {
        // No redraw when the value is unchanged.
        if (checked == value) return
        checked = value
        invalidate()
    }

    fun isChecked(): Boolean = checked

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        val w = width.toFloat()
        // Nothing is drawn before the view has a size.
        if (w <= 0f || h <= 0f) return
        val trackH = h * 0.7f
        rect.set(0f, (h - trackH) / 2f, w, (h + trackH) / 2f)
        paint.color = Theme.getColor(if (checked) trackCheckedKey else trackKey, resourcesProvider)
        canvas.drawRoundRect(rect, trackH / 2f, trackH / 2f, paint)
        val r = h / 2f
        // The thumb centre sits one radius in from the edge. With h 40, cx is 20 when off and w -
        // 20 when on, and the thumb's radius is 16.
        val cx = if (checked) w - r else r
        paint.color = Theme.getColor(if (checked) thumbCheckedKey else thumbKey, resourcesProvider)
        canvas.drawCircle(cx, h / 2f, r * 0.8f, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = r * 0.12f
        paint.color = Theme.getColor(if (checked) trackCheckedKey else trackKey, resourcesProvider)
        canvas.drawCircle(cx, h / 2f, r * 0.8f, paint)
        // Restores FILL because the same paint fills the track on the next draw.
        paint.style = Paint.Style.FILL
    }
}
