/*
 * Turns dp sizes and margins into FrameLayout and LinearLayout parameters in pixels. It uses the
 * system display density, not a context's, so one density applies everywhere. The overloads funnel
 * into a few builders. Int-size variants widen to Float and call the Float or base variant.
 * Variants with gravity, weight or margins first build the plain parameters, then set those
 * fields.
 */
package org.sylelin.ui.Components

import android.content.res.Resources
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * Layout parameters from sizes and margins in dp. [MATCH_PARENT] and [WRAP_CONTENT] pass through;
 * any other size is in dp.
 */
object LayoutHelper {
    const val MATCH_PARENT = -1
    const val WRAP_CONTENT = -2

    /**
     * Negative values are the two layout constants and pass through unchanged; other values are
     * rounded up. For example, 48dp at density 2.75 gives ceil(132.0) = 132, and 15dp gives
     * ceil(41.25) = 42.
     */
    private fun size(value: Float): Int =
        if (value < 0) value.toInt() else Math.ceil((Resources.getSystem().displayMetrics.density * value).toDouble()).toInt()

    /**
     * Margins have no special values, so a negative margin is scaled too; for example, -4dp at
     * density 2 gives -8.
     */
    private fun dp(value: Float): Int =
        Math.ceil((Resources.getSystem().displayMetrics.density * value).toDouble()).toInt()

    @JvmStatic
    fun createFrame(width: Int, height: Float, gravity: Int, left: Float, top: Float, right: Float, bottom: Float): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(size(width.toFloat()), size(height), gravity).apply {
            // Margins go through dp, not size, so a margin of -1 or -2 is never read as a layout
            // constant.
            setMargins(dp(left), dp(top), dp(right), dp(bottom))
        }

    @JvmStatic
    fun createFrame(width: Int, height: Int, gravity: Int, left: Float, top: Float, right: Float, bottom: Float): FrameLayout.LayoutParams =
        createFrame(width, height.toFloat(), gravity, left, top, right, bottom)

    @JvmStatic
    fun createFrame(width: Int, height: Int, gravity: Int): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(size(width.toFloat()), size(height.toFloat()), gravity)

    @JvmStatic
    fun createFrame(width: Int, height: Float): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(size(width.toFloat()), size(height))

    @JvmStatic
    fun createFrame(width: Int, height: Int): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(size(width.toFloat()), size(height.toFloat()))

    @JvmStatic
    fun createFrameMatchParent(): FrameLayout.LayoutParams = createFrame(MATCH_PARENT, MATCH_PARENT)

    @JvmStatic
    fun createLinear(width: Int, height: Int): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(size(width.toFloat()), size(height.toFloat()))

    @JvmStatic
    fun createLinear(width: Int, height: Int, gravity: Int): LinearLayout.LayoutParams =
        createLinear(width, height).apply { this.gravity = gravity }

    @JvmStatic
    fun createLinear(width: Int, height: Int, weight: Float): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(size(width.toFloat()), size(height.toFloat()), weight)

    @JvmStatic
    fun createLinear(width: Int, height: Int, weight: Float, gravity: Int): LinearLayout.LayoutParams =
        createLinear(width, height, weight).apply { this.gravity = gravity }

    @JvmStatic
    fun createLinear(width: Int, height: Int, weight: Float, gravity: Int, left: Int, top: Int, right: Int, bottom: Int): LinearLayout.LayoutParams =
        createLinear(width, height, weight, gravity).apply {
            // Int margins are widened to Float and converted the same way as the Float ones.
            setMargins(dp(left.toFloat()), dp(top.toFloat()), dp(right.toFloat()), dp(bottom.toFloat()))
        }

    @JvmStatic
    fun createLinear(width: Int, height: Int, left: Float, top: Float, right: Float, bottom: Float): LinearLayout.LayoutParams =
        createLinear(width, height).apply { setMargins(dp(left), dp(top), dp(right), dp(bottom)) }

    @JvmStatic
    fun createLinear(width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): LinearLayout.LayoutParams =
        createLinear(width, height, left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

    @JvmStatic
    fun createLinear(width: Int, height: Int, gravity: Int, left: Float, top: Float, right: Float, bottom: Float): LinearLayout.LayoutParams =
        createLinear(width, height, left, top, right, bottom).apply { this.gravity = gravity }

    @JvmStatic
    fun createLinear(width: Int, height: Int, gravity: Int, left: Int, top: Int, right: Int, bottom: Int): LinearLayout.LayoutParams =
        createLinear(width, height, gravity, left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
}
