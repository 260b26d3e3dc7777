/*
 * Maps animation progress through a cubic Bézier easing curve whose end points are fixed at (0,0)
 * and (1,1). For each input it finds, by bisection, the curve parameter whose x equals the input,
 * then returns the y at that parameter. The companion object holds shared preset curves.
 */
package org.sylelin.ui.Components

import android.view.animation.Interpolator

/** An easing curve given by the two control points of a cubic Bézier from (0,0) to (1,1). */
class CubicBezierInterpolator(
    private val x1: Double, private val y1: Double, private val x2: Double, private val y2: Double,
) : Interpolator {

    /**
     * Lets callers with Float control points build the same curve; the math runs in Double.
     */
    constructor(x1: Float, y1: Float, x2: Float, y2: Float) : this(x1.toDouble(), y1.toDouble(), x2.toDouble(), y2.toDouble())

    /**
     * One coordinate of the curve at parameter t, with end points 0 and 1 and control values p1
     * and p2. Called with x1/x2 for x and with y1/y2 for y.
     */
    private fun bezier(t: Double, p1: Double, p2: Double): Double {
        val u = 1 - t
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t
    }

    override fun getInterpolation(input: Float): Float {
        // Inputs outside 0..1 are clamped to the curve's end values.
        if (input <= 0f) return 0f
        if (input >= 1f) return 1f
        var lo = 0.0
        var hi = 1.0
        var t = input.toDouble()
        // Each pass halves [lo, hi], so 30 passes narrow it to about 1e-9. This relies on x
        // growing with t, which holds when x1 and x2 lie in 0..1. For EASE_BOTH at 0.5, t
        // converges to 0.5 and y is 0.5.
        repeat(30) {
            val x = bezier(t, x1, x2)
            if (x < input) lo = t else hi = t
            t = (lo + hi) / 2
        }
        return bezier(t, y1, y2).toFloat()
    }

    companion object {
        @JvmField val DEFAULT = CubicBezierInterpolator(0.25, 0.1, 0.25, 1.0)
        @JvmField val EASE_OUT = CubicBezierInterpolator(0.0, 0.0, 0.58, 1.0)
        @JvmField val EASE_OUT_QUINT = CubicBezierInterpolator(0.23, 1.0, 0.32, 1.0)
        @JvmField val EASE_IN = CubicBezierInterpolator(0.42, 0.0, 1.0, 1.0)
        @JvmField val EASE_BOTH = CubicBezierInterpolator(0.42, 0.0, 0.58, 1.0)
    }
}
