/*
 * Draws one bar per waveform value along the bottom edge of its bounds, each bar as tall as the
 * value's share of the bounds' height. setWaveform stores a copy of the values, or zeros of the
 * same count when not playing. It then redraws both this drawable and the parent view.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View

/** Bars of the playing audio's waveform, drawn around a voice message's play button. */
class AudioVisualizerDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var values = FloatArray(0)
    private var playing = false
    private var parentView: View? = null

    fun setParentView(view: View?) { parentView = view }

    fun getParentView(): View? = parentView

    /** New [values] (0..1 per bar) of the playing audio; [isPlaying] false flattens the bars. */
    fun setWaveform(isPlaying: Boolean, animate: Boolean, values: FloatArray) {
        playing = isPlaying
        // Copies the array so that later changes to the caller's array do not alter the bars
        // before the next call.
        this.values = if (isPlaying) values.copyOf() else FloatArray(values.size)
        invalidateSelf()
        parentView?.invalidate()
    }

    override fun draw(canvas: Canvas) {
        if (values.isEmpty()) return
        val b = bounds
        // Each value gets an equal slot, and its bar fills 80% of it: 10 values over 100 px give
        // 10 px slots with 8 px bars. Values outside 0..1 are clamped.
        val w = b.width().toFloat() / values.size
        for (i in values.indices) {
            val h = b.height() * values[i].coerceIn(0f, 1f)
            canvas.drawRect(b.left + i * w, b.bottom - h, b.left + (i + 0.8f) * w, b.bottom.toFloat(), paint)
        }
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
