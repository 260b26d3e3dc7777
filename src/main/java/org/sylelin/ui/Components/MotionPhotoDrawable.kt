package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** The motion-photo item's icon: a ring, filled while motion photos are on. */
class MotionPhotoDrawable(color: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; strokeWidth = 2f * org.sylelin.messenger.AndroidUtilities.density }
    @JvmField var enabled = false

    override fun draw(canvas: Canvas) {
        val r = minOf(bounds.width(), bounds.height()) / 2f - paint.strokeWidth
        paint.style = if (enabled) Paint.Style.FILL else Paint.Style.STROKE
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r, paint)
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    override fun getIntrinsicWidth(): Int = org.sylelin.messenger.AndroidUtilities.dp(24f)
    override fun getIntrinsicHeight(): Int = org.sylelin.messenger.AndroidUtilities.dp(24f)
}
