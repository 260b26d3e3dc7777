/*
 * Draws a battery at its intrinsic size, 24 by 12 dp times scale, centred in whatever bounds it
 * gets. The outlined body covers the left 90%, and a solid nub on the right 10% spans 30% to 70%
 * of the height. A fill inside the body has a width that follows level.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import org.sylelin.messenger.AndroidUtilities

/** A battery outline filled to [level] (0..1) with [fillColor]; [scale] enlarges it. */
class BatteryDrawable(private var level: Float, color: Int, fillColor: Int, private val scale: Float) : Drawable() {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = AndroidUtilities.dp(1.33f).toFloat()
        this.color = color
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = fillColor }
    private val rect = RectF()

    override fun getIntrinsicWidth(): Int = (AndroidUtilities.dp(24f) * scale).toInt()
    override fun getIntrinsicHeight(): Int = (AndroidUtilities.dp(12f) * scale).toInt()

    override fun draw(canvas: Canvas) {
        val b = bounds
        val w = intrinsicWidth.toFloat()
        val h = intrinsicHeight.toFloat()
        val left = b.centerX() - w / 2f
        val top = b.centerY() - h / 2f
        val r = h * 0.25f
        rect.set(left, top, left + w * 0.9f, top + h)
        canvas.drawRoundRect(rect, r, r, strokePaint)
        rect.set(left + w * 0.9f, top + h * 0.3f, left + w, top + h * 0.7f)
        canvas.drawRect(rect, fillPaint)
        // The fill sits 1.5 stroke widths inside the outline. Example: a body 43.2 px wide with a
        // 4 px inset at level 0.5 gives a fill 17.6 px wide. Levels outside 0..1 are clamped.
        val inset = strokePaint.strokeWidth * 1.5f
        rect.set(left + inset, top + inset, left + inset + (w * 0.9f - 2 * inset) * level.coerceIn(0f, 1f), top + h - inset)
        canvas.drawRoundRect(rect, r / 2, r / 2, fillPaint)
    }

    /**
     * Alpha and colour filter apply to the outline and the fill alike.
     */
    override fun setAlpha(alpha: Int) {
        strokePaint.alpha = alpha
        fillPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        strokePaint.colorFilter = colorFilter
        fillPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
