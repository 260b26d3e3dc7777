/*
 * Combines up to two child drawables into one drawable that lays them out in a single horizontal
 * row. Bounds changes place the children left to right and center them vertically. Drawing
 * delegates to each child in order. Because this drawable is each child's callback, animated
 * children invalidate and schedule through this drawable's own host.
 */
package org.sylelin.badges

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Two drawables drawn side by side, each [size] square, separated by [gap].
 * Alpha and color filter are passed on to both children.
 */
class BadgeRowDrawable(
    private val first: Drawable?,
    private val second: Drawable?,
    private val size: Int,
    private val gap: Int,
) : Drawable(), Drawable.Callback {

    /**
     * Each child is registered with this drawable as its callback, so its invalidate and schedule
     * requests reach invalidateDrawable and scheduleDrawable below and then pass to whoever hosts
     * this drawable.
     */
    init {
        first?.callback = this
        second?.callback = this
    }

    override fun onBoundsChange(bounds: Rect) {
        // Both children are centered vertically, for example bounds 30 high with size 20 give a
        // top offset of 5. The second slot starts at left + size + gap even when first is null, so
        // its space stays empty.
        val top = bounds.top + (bounds.height() - size) / 2
        first?.setBounds(bounds.left, top, bounds.left + size, top + size)
        second?.setBounds(bounds.left + size + gap, top, bounds.left + size + gap + size, top + size)
    }

    override fun draw(canvas: Canvas) {
        first?.draw(canvas)
        second?.draw(canvas)
    }

    /**
     * The width always counts both slots and the gap, whether or not either child is null.
     */
    override fun getIntrinsicWidth(): Int = size * 2 + gap

    override fun getIntrinsicHeight(): Int = size

    override fun setAlpha(alpha: Int) {
        first?.alpha = alpha
        second?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        first?.colorFilter = colorFilter
        second?.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun invalidateDrawable(who: Drawable) = invalidateSelf()

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        scheduleSelf(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) = unscheduleSelf(what)
}
