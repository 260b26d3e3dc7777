/*
 * Holds a reusable Paint whose vertical gradient runs between two theme colours; gradientMatrix
 * must run before each draw to place the gradient.
 */
package org.sylelin.ui.Components.Premium

import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import org.sylelin.ui.ActionBar.Theme

/** The premium screens' colour gradient. */
object PremiumGradient {

    /** A vertical gradient between two theme colours, laid over a given height. */
    class PremiumGradientTools(private val colorKey1: Int, private val colorKey2: Int) {
        @JvmField val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val matrix = Matrix()
        private var shader: Shader? = null
        private var colors = 0L

        /** Points the paint's gradient at the band [top, top + height). */
        fun gradientMatrix(top: Float, height: Float, resourcesProvider: Theme.ResourcesProvider?) {
            val c1 = Theme.getColor(colorKey1, resourcesProvider)
            val c2 = Theme.getColor(colorKey2, resourcesProvider)
            // Both colours are packed into one Long, with c2 masked so its sign bits leave c1's
            // half alone. One compare then catches a change of either colour, and only then is the
            // shader rebuilt.
            val key = (c1.toLong() shl 32) or (c2.toLong() and 0xffffffffL)
            if (shader == null || key != colors) {
                colors = key
                // The gradient spans 0 to 100 and the matrix stretches it: top 40 and height 300
                // give scale 3, covering y 40 to 340.
                shader = LinearGradient(0f, 0f, 0f, 100f, c1, c2, Shader.TileMode.CLAMP)
                paint.shader = shader
            }
            matrix.reset()
            matrix.postScale(1f, maxOf(height, 1f) / 100f)
            matrix.postTranslate(0f, top)
            shader!!.setLocalMatrix(matrix)
        }
    }
}
