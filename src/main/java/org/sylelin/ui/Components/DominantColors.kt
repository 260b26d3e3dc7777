/*
 * Averages a bitmap's pixel colours on a sparse grid, once for its top half and once for its
 * bottom half. Each average then has its HSL lightness clamped toward dark or light, so the
 * gradient suits the theme.
 */
package org.sylelin.ui.Components

import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.graphics.ColorUtils

/** The main colours of a picture, for a gradient that stands in for it while it loads. */
object DominantColors {

    /**
     * Two colours of [bitmap]: the average of its top half and of its bottom half, darkened for a
     * dark theme ([isDark]) and lightened otherwise. [fast] samples a coarser grid.
     */
    @JvmStatic
    fun getColorsSync(fast: Boolean, bitmap: Bitmap, isDark: Boolean): IntArray {
        // Samples every 8th or every 2nd pixel on both axes, which is about 1/64 or 1/4 of the
        // pixels.
        val step = if (fast) 8 else 2
        val w = bitmap.width
        val h = bitmap.height
        // The top half takes rows 0 until h/2 and the bottom half rows h/2 until h. With h = 1 the
        // top range is empty.
        return intArrayOf(adjust(average(bitmap, 0, h / 2, w, step), isDark), adjust(average(bitmap, h / 2, h, w, step), isDark))
    }

    private fun average(bitmap: Bitmap, fromY: Int, toY: Int, width: Int, step: Int): Int {
        // The sums are Long so that many pixels of up to 255 each cannot overflow.
        var r = 0L
        var g = 0L
        var b = 0L
        var n = 0L
        var y = fromY
        while (y < toY) {
            var x = 0
            while (x < width) {
                val c = bitmap.getPixel(x, y)
                r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++
                x += step
            }
            y += step
        }
        // No pixel was sampled (zero width or an empty row range), so gray is returned.
        if (n == 0L) return Color.GRAY
        return Color.rgb((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
    }

    private fun adjust(color: Int, isDark: Boolean): Int {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        // Only lightness changes. For a dark theme it is capped at 0.35, so an average of 0.8
        // becomes 0.35. For a light theme it is raised to at least 0.65.
        hsl[2] = if (isDark) hsl[2].coerceAtMost(0.35f) else hsl[2].coerceAtLeast(0.65f)
        return ColorUtils.HSLToColor(hsl)
    }
}
