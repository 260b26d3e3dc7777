/*
 * Shows a bitmap stretched over a fixed source-space rect starting at the origin, clipped to
 * whatever area a drawable asks for. setBitmap and setSize only store values and invalidate
 * nothing, so the owner must trigger redraws.
 */
package org.sylelin.ui.Components.blur3.source

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/** A still picture (e.g. a wallpaper or a screen shot for a scrim) as the background behind glass; it is drawn stretched to [setSize]. */
class BlurredBackgroundSourceBitmap : BlurredBackgroundSource {
    private var bitmap: Bitmap? = null
    private var width = 0
    private var height = 0
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val dst = RectF()
    private val src = Rect()

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    fun getBitmap(): Bitmap? = bitmap

    /** The size, in source coordinates, that the picture covers. */
    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    override fun draw(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        val b = bitmap ?: return
        // A size of zero or less falls back to the bitmap's own size on that axis. A 100x50 bitmap
        // with setSize(200, 0) is stretched to 200x50.
        val w = if (width > 0) width else b.width
        val h = if (height > 0) height else b.height
        canvas.save()
        canvas.clipRect(left, top, right, bottom)
        // The whole bitmap is always the source rect, and only the clip limits what appears.
        src.set(0, 0, b.width, b.height)
        dst.set(0f, 0f, w.toFloat(), h.toFloat())
        canvas.drawBitmap(b, src, dst, paint)
        canvas.restore()
    }
}
