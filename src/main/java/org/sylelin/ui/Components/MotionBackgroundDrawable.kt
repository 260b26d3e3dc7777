package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * A chat wallpaper of a colour gradient with a pattern over it. The chat fades the pattern
 * ([setPatternAlpha]) while it changes theme and puts it back when the change ends.
 */
class MotionBackgroundDrawable(private val colors: IntArray, private val pattern: Drawable?) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var patternAlpha = 1f

    /** The pattern's opacity, 0 to 1. */
    fun setPatternAlpha(alpha: Float) {
        patternAlpha = alpha
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        paint.shader = LinearGradient(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat(),
            if (colors.size >= 2) colors else intArrayOf(colors.firstOrNull() ?: 0, colors.firstOrNull() ?: 0), null, Shader.TileMode.CLAMP)
        canvas.drawRect(b, paint)
        pattern?.let {
            it.bounds = b
            it.alpha = (patternAlpha * 255).toInt()
            it.draw(canvas)
        }
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
