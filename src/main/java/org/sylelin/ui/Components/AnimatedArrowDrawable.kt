/*
 * Draws a stroked two-segment chevron centred in its bounds, whose only changing state is
 * `progress`. At 0 the tip points down and at 1 it points up. `setAnimationProgress` jumps
 * straight to a value, while `setAnimationProgressAnimated` moves to it over 200 ms. Both cancel
 * any running animator, so only one source ever writes `progress`. Widths and heights are kept in
 * dp and converted to pixels on every draw.
 */
package org.sylelin.ui.Components

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import org.sylelin.messenger.AndroidUtilities

/**
 * A chevron of [width] by [height] dp with strokes [stroke] dp thick that turns from pointing down
 * (progress 0) to pointing up (progress 1).
 */
class AnimatedArrowDrawable(color: Int, private val width: Float, private val height: Float, private val stroke: Float) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        this.color = color
    }
    private val path = Path()
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun setColor(color: Int) {
        if (paint.color != color) {
            paint.color = color
            invalidateSelf()
        }
    }

    fun setAnimationProgress(value: Float) {
        // Cancelling first stops a running animation from overwriting the value that was just set.
        animator?.cancel()
        progress = value
        invalidateSelf()
    }

    fun setAnimationProgressAnimated(value: Float) {
        animator?.cancel()
        // The animation starts from the current progress, so a new target set mid-animation
        // continues from where the arrow is.
        animator = ValueAnimator.ofFloat(progress, value).apply {
            duration = 200
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidateSelf()
            }
            start()
        }
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val w = AndroidUtilities.dpf2(width)
        val h = AndroidUtilities.dpf2(height)
        // The stroke width is reapplied on every draw from the dp value.
        paint.strokeWidth = AndroidUtilities.dpf2(stroke)
        val cx = b.exactCenterX()
        val cy = b.exactCenterY()
        // the tip moves from below the centre to above it
        val tip = h / 2f * (1f - 2f * progress)
        path.rewind()
        // With a height of 10 dp: at progress 0, tip is 5, the arms sit at cy-5 and the point at
        // cy+5, so it points down. At 1, tip is -5 and it points up. At 0.5 the arrow is a flat
        // line.
        path.moveTo(cx - w / 2f, cy - tip)
        path.lineTo(cx, cy + tip)
        path.lineTo(cx + w / 2f, cy - tip)
        canvas.drawPath(path, paint)
    }

    /**
     * One stroke width is added on each side, leaving room for the round caps beyond the arms.
     */
    override fun getIntrinsicWidth(): Int = AndroidUtilities.dp(width + stroke * 2)

    override fun getIntrinsicHeight(): Int = AndroidUtilities.dp(height + stroke * 2)

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
