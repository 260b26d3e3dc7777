package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A [background] with an [icon] drawn over it: centred, or at [leftOffset]/[topOffset] when those are
 * not zero, at the icon's own size unless [setIconSize] sets one. [setCustomSize] fixes the intrinsic
 * size, e.g. for an ImageSpan.
 */
class CombinedDrawable(
    private val background: Drawable?,
    private val icon: Drawable?,
    private val leftOffset: Int,
    private val topOffset: Int,
) : Drawable(), Drawable.Callback {
    private var iconWidth = 0
    private var iconHeight = 0
    private var customWidth = 0
    private var customHeight = 0

    init {
        background?.callback = this
        icon?.callback = this
    }

    fun setIconSize(width: Int, height: Int) {
        iconWidth = width; iconHeight = height
    }

    fun setCustomSize(width: Int, height: Int) {
        customWidth = width; customHeight = height
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        background?.let { it.bounds = b; it.draw(canvas) }
        val i = icon ?: return
        val w = if (iconWidth != 0) iconWidth else i.intrinsicWidth
        val h = if (iconHeight != 0) iconHeight else i.intrinsicHeight
        val x = if (leftOffset != 0) b.left + leftOffset else b.centerX() - w / 2
        val y = if (topOffset != 0) b.top + topOffset else b.centerY() - h / 2
        i.setBounds(x, y, x + w, y + h)
        i.draw(canvas)
    }

    override fun getIntrinsicWidth(): Int = if (customWidth != 0) customWidth else background?.intrinsicWidth ?: icon?.intrinsicWidth ?: -1
    override fun getIntrinsicHeight(): Int = if (customHeight != 0) customHeight else background?.intrinsicHeight ?: icon?.intrinsicHeight ?: -1

    override fun setAlpha(alpha: Int) {
        background?.alpha = alpha; icon?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        icon?.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun invalidateDrawable(who: Drawable) = invalidateSelf()
    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) = scheduleSelf(what, `when`)
    override fun unscheduleDrawable(who: Drawable, what: Runnable) = unscheduleSelf(what)
}
