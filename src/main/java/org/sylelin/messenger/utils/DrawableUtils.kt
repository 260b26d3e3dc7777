/*
 * Turns a point and a gravity into drawable bounds. The horizontal and vertical parts of the
 * gravity are read separately, and each decides whether the point is the start edge, the centre or
 * the end edge on its axis.
 */
package org.sylelin.messenger.utils

import android.graphics.drawable.Drawable
import android.view.Gravity

/** Placing drawables. */
object DrawableUtils {
    /** Bounds of [drawable] at its own size, placed at ([x], [y]) as [gravity] says (CENTER: centred on the point). */
    @JvmStatic
    fun setBounds(drawable: Drawable, x: Int, y: Int, gravity: Int) =
        setBounds(drawable, x, y, drawable.intrinsicWidth, drawable.intrinsicHeight, gravity)

    /** Bounds of [drawable] [w] by [h], placed at ([x], [y]) as [gravity] says. */
    @JvmStatic
    fun setBounds(drawable: Drawable, x: Int, y: Int, w: Int, h: Int, gravity: Int) {
        // E.g. x = 100 and w = 40: CENTER_HORIZONTAL gives left 80, RIGHT gives 60, and any other
        // horizontal gravity keeps 100.
        val left = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.CENTER_HORIZONTAL -> x - w / 2
            Gravity.RIGHT -> x - w
            else -> x
        }
        val top = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.CENTER_VERTICAL -> y - h / 2
            Gravity.BOTTOM -> y - h
            else -> y
        }
        drawable.setBounds(left, top, left + w, top + h)
    }
}
