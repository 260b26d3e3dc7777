/*
 * Fills any requested area with one colour kept in its paint. The default colour 0 is fully
 * transparent, and setColor takes effect on the next draw without invalidating anything.
 */
package org.sylelin.ui.Components.blur3.source

import android.graphics.Canvas
import android.graphics.Paint

/** A plain colour as the background behind glass (used where nothing is captured). */
class BlurredBackgroundSourceColor @JvmOverloads constructor(color: Int = 0) : BlurredBackgroundSource {
    private val paint = Paint().apply { this.color = color }

    fun setColor(color: Int) {
        paint.color = color
    }

    fun getColor(): Int = paint.color

    override fun draw(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        canvas.drawRect(left, top, right, bottom, paint)
    }
}
