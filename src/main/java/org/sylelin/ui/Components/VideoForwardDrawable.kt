/*
 * Draws two chevron triangles pointing forward, or backward on the left side, fading in and out
 * over 800 ms after startAnimation. Each frame works out progress from the clock and asks the
 * delegate to invalidate again, so the animation runs only while the delegate keeps redrawing.
 * When the time is up, it stops and calls onAnimationEnd.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import org.sylelin.messenger.AndroidUtilities

/**
 * The forward (or, on the left side, rewind) arrows shown over a video while it is skipped: they
 * fade in and out over a short animation, asking the delegate to redraw each frame and telling it
 * when they are gone.
 */
class VideoForwardDrawable(private val isRound: Boolean) : Drawable() {
    /** The view that shows the drawable. */
    interface VideoForwardDrawableDelegate {
        fun invalidate()
        fun onAnimationEnd()
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xffffffff.toInt() }
    private val path = Path()
    private var delegate: VideoForwardDrawableDelegate? = null
    private var leftSide = false
    /**
     * Start of the running animation in elapsed-realtime milliseconds; 0 means idle.
     */
    private var startTime = 0L

    fun setDelegate(delegate: VideoForwardDrawableDelegate?) {
        this.delegate = delegate
    }

    fun setLeftSide(value: Boolean) {
        leftSide = value
    }

    fun isAnimating(): Boolean = startTime != 0L

    fun startAnimation() {
        // Calling again while running restarts the fade from zero.
        startTime = SystemClock.elapsedRealtime()
        delegate?.invalidate()
    }

    override fun draw(canvas: Canvas) {
        if (startTime == 0L) return
        // Progress from 0 to 1 over DURATION; at 100 ms t is 0.125.
        val t = (SystemClock.elapsedRealtime() - startTime) / DURATION.toFloat()
        if (t >= 1f) {
            startTime = 0L
            delegate?.onAnimationEnd()
            return
        }
        // fade in over the first third, out over the last third
        val alpha = when {
            // At t 0.125 alpha is 0.375. It holds at 1 through the middle third, and at t 0.875
            // (700 ms) it is back to 0.375.
            t < 1f / 3 -> t * 3
            t > 2f / 3 -> (1f - t) * 3
            else -> 1f
        }
        // Overrides any value from setAlpha on every frame.
        paint.alpha = (0xff * alpha).toInt()
        val b = bounds
        val size = AndroidUtilities.dp(if (isRound) 12 else 16).toFloat()
        // The arrows are centered a quarter of the width in from the chosen side.
        val cx = if (leftSide) b.left + b.width() / 4f else b.right - b.width() / 4f
        val cy = b.exactCenterY()
        val dir = if (leftSide) -1 else 1
        path.rewind()
        for (i in 0..1) {
            // Two triangles, each size wide and tall, centered size/2 on either side of cx; dir
            // mirrors them so they point left.
            val x = cx + dir * (i - 0.5f) * size
            path.moveTo(x - dir * size / 2, cy - size / 2)
            path.lineTo(x + dir * size / 2, cy)
            path.lineTo(x - dir * size / 2, cy + size / 2)
            path.close()
        }
        canvas.drawPath(path, paint)
        delegate?.invalidate()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private companion object {
        const val DURATION = 800L
    }
}
