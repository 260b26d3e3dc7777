/*
 * Wraps another drawable and becomes its callback, so the wrapped icon's invalidations and
 * scheduling calls pass through this drawable. Each invalidation also redraws every live view
 * registered with addView. Views are held through weak references, and dead ones are pruned on
 * each invalidation. Size comes from the wrapped icon, and alpha and colour filter are passed on
 * to it.
 */
package org.sylelin.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View
import java.lang.ref.WeakReference

/**
 * The chat header's "more" icon: draws [icon] and redraws every view it was added to ([addView])
 * when the icon asks to be drawn again, so one drawable can stand in several image views.
 */
class ComposeDrawable(private val icon: Drawable) : Drawable(), Drawable.Callback {
    private val views = ArrayList<WeakReference<View>>()

    init {
        // Taking over the icon's callback routes the icon's own invalidate calls to
        // invalidateDrawable below.
        icon.callback = this
    }

    /** Redraws [view] with this drawable from now on. */
    fun addView(view: View) {
        // Views are compared by identity, so adding the same view twice keeps one entry.
        if (views.none { it.get() === view }) views.add(WeakReference(view))
    }

    /** The icon shows (false: the drawable draws nothing, for the views it is in). */
    private var iconVisible = true

    fun setIconVisible(visible: Boolean) {
        if (iconVisible == visible) return
        iconVisible = visible
        // Passing this as who is enough, because invalidateDrawable ignores its argument.
        invalidateDrawable(this)
    }

    override fun draw(canvas: Canvas) {
        if (!iconVisible) return
        // The icon takes this drawable's bounds on every draw, so setting the wrapper's bounds is
        // enough.
        icon.bounds = bounds
        icon.draw(canvas)
    }

    override fun getIntrinsicWidth(): Int = icon.intrinsicWidth
    override fun getIntrinsicHeight(): Int = icon.intrinsicHeight

    override fun setAlpha(alpha: Int) {
        icon.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        icon.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
        // Pruning before the loop leaves only live views, and the loop still skips any reference
        // cleared in between.
        views.removeAll { it.get() == null }
        for (ref in views) ref.get()?.invalidate()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) = scheduleSelf(what, `when`)
    override fun unscheduleDrawable(who: Drawable, what: Runnable) = unscheduleSelf(what)
}
