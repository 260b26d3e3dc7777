/*
 * Tracks where views lie relative to a root and calls each subscriber whenever its view's position
 * differs from the last one reported. The check runs in a pre-draw listener registered at
 * construction, so positions are compared once per frame before drawing. Subscribers are kept in
 * order, and a view may be subscribed more than once.
 */
package org.sylelin.ui.Components.chat

import android.graphics.PointF
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches where views lie inside [root]: after each draw pass of the root it tells the listeners
 * added with [subscribe] when their view moved.
 */
class ViewPositionWatcher(private val root: View) {
    /**
     * last starts as NaN, which equals nothing, so the first pass always reports.
     */
    private class Entry(val view: View, val listener: (PointF) -> Unit, val last: PointF = PointF(Float.NaN, Float.NaN))

    private val entries = ArrayList<Entry>()
    private val tmp = PointF()
    private val onPreDraw = ViewTreeObserver.OnPreDrawListener {
        for (e in entries) {
            // Views that aren't under root are skipped and keep their last position.
            if (computeCoordinatesInParent(e.view, root, tmp) && (tmp.x != e.last.x || tmp.y != e.last.y)) {
                e.last.set(tmp)
                e.listener(tmp)
            }
        }
        /**
         * Returning true lets the draw go ahead.
         */
        true
    }

    init {
        root.viewTreeObserver.addOnPreDrawListener(onPreDraw)
    }

    fun subscribe(view: View, listener: (PointF) -> Unit) {
        entries += Entry(view, listener)
    }

    fun unsubscribe(view: View) {
        entries.removeAll { it.view === view }
    }

    companion object {
        /** Puts [view]'s top-left corner in [parent]'s coordinates into [out]; false when [view] is not inside [parent]. */
        @JvmStatic
        fun computeCoordinatesInParent(view: View, parent: View, out: PointF): Boolean {
            var x = 0f
            var y = 0f
            var v: View = view
            while (v !== parent) {
                // Each step adds the view's x and y, which include translation, and subtracts the
                // parent's scroll. A view at x 20 in a parent scrolled by 5 gives 15.
                x += v.x
                y += v.y
                // Reaching a parent that isn't a View before reaching parent means the view isn't
                // under it.
                val p = v.parent as? View ?: return false
                x -= p.scrollX
                y -= p.scrollY
                v = p
            }
            out.set(x, y)
            return true
        }
    }
}
