package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import org.sylelin.messenger.AndroidUtilities.dp

/** The clock a message shows while it is being sent: a ring with two hands, in [setColor]'s colour. */
class MsgClockDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    fun setColor(color: Int) {
        if (paint.color != color) {
            paint.color = color
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val r = minOf(b.width(), b.height()) / 2f - dp(1f)
        if (r <= 0f) return
        val cx = b.exactCenterX()
        val cy = b.exactCenterY()
        paint.strokeWidth = dp(1f).toFloat()
        canvas.drawCircle(cx, cy, r, paint)
        canvas.drawLine(cx, cy, cx, cy - r * 0.6f, paint)
        canvas.drawLine(cx, cy, cx + r * 0.45f, cy, paint)
    }

    override fun getIntrinsicWidth(): Int = dp(12f)
    override fun getIntrinsicHeight(): Int = dp(12f)

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
