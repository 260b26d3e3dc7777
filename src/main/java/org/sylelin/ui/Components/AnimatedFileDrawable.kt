/*
 * Holds one bitmap frame pushed in by setFrame and draws it stretched over the drawable's bounds
 * with bitmap filtering. Each new frame invalidates the drawable so its host redraws. Alpha and
 * colour filter go to the shared paint, and a recycled or missing frame draws nothing.
 */
package org.sylelin.ui.Components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * An animated file (GIF or video) that an [org.sylelin.messenger.ImageReceiver] shows frame by frame.
 * It draws the frame last handed to it, scaled into its bounds.
 */
class AnimatedFileDrawable : Drawable() {
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private var frame: Bitmap? = null

    /** Shows [bitmap] as the current frame. */
    fun setFrame(bitmap: Bitmap?) {
        frame = bitmap
        invalidateSelf()
    }

    /** True once a frame is ready to draw. */
    fun hasBitmap(): Boolean = frame?.isRecycled == false

    override fun draw(canvas: Canvas) {
        val f = frame ?: return
        if (!f.isRecycled) canvas.drawBitmap(f, null, bounds, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Reports the frame's pixel size, or -1 (no intrinsic size) before any frame is set.
     */
    override fun getIntrinsicWidth(): Int = frame?.width ?: -1

    override fun getIntrinsicHeight(): Int = frame?.height ?: -1
}
