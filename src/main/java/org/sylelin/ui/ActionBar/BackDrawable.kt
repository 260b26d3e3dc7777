package org.sylelin.ui.ActionBar

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** The back arrow of the action bar; [close] draws a cross instead. */
class BackDrawable(private val close: Boolean) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = 0xffffffff.toInt()
    }
    private var rotation = 0f

    fun setColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    fun setRotation(value: Float, animated: Boolean) {
        rotation = value
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val size = minOf(b.width(), b.height()).toFloat()
        if (size <= 0f) return
        paint.strokeWidth = size / 12f
        val cx = b.exactCenterX(); val cy = b.exactCenterY(); val h = size * 0.3f
        if (close || rotation >= 1f) {
            canvas.drawLine(cx - h, cy - h, cx + h, cy + h, paint)
            canvas.drawLine(cx - h, cy + h, cx + h, cy - h, paint)
        } else {
            canvas.drawLine(cx - h, cy, cx + h, cy, paint)
            canvas.drawLine(cx - h, cy, cx, cy - h, paint)
            canvas.drawLine(cx - h, cy, cx, cy + h, paint)
        }
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSPARENT
    override fun getIntrinsicWidth(): Int = (24 * android.content.res.Resources.getSystem().displayMetrics.density).toInt()
    override fun getIntrinsicHeight(): Int = intrinsicWidth
}
