package org.sylelin.ui.launch

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.view.View
import org.sylelin.modules.stars.Stars
import org.sylelin.modules.stars.StarsFeature
import org.sylelin.ui.LaunchActivity
import kotlin.ranges.coerceIn

/**
 * Draws a ripple over the window of [host], using the stars module's ripple
 * when it is available and a plain foreground [RippleDrawable] otherwise.
 */
class VisibilityAndRipple(private val host: LaunchActivity) {

    private var starRipple: StarsFeature.StarRipplePort? = null
    private var starRippleView: View? = null // the view that `starRipple` was created on
    private var currentRipple: RippleDrawable? = null
    private var location: IntArray = intArrayOf(0, 0)

    fun makeRipple(x: Float, y: Float, intensity: Float) {
        makeRippleInternal(x, y, intensity)
    }

    private fun makeRippleInternal(x: Float, y: Float, intensity: Float) {
        run {
            val facade = Stars.facade()
            if (facade != null) {
                val decor = host.window?.decorView
                if (decor != null) {
                    var ripple = starRipple
                    // The star ripple is bound to one decor view; it is rebuilt if the window's
                    // decor view changes.
                    if (ripple == null || starRippleView !== decor) {
                        ripple = facade.createSuperRipple(decor)
                        starRipple = ripple
                        starRippleView = decor
                    }
                    if (ripple != null) {
                        // At most 7 star ripple effects run at once; further calls are dropped,
                        // but the plain ripple is still skipped.
                        if (facade.superRippleEffectCount(ripple) < 7) {
                            ripple.animate(x, y, intensity)
                        }
                        // A star ripple replaces the fallback, so the plain drawable is never
                        // touched on this path.
                        return
                    }
                }
            }
        }
        host.window?.decorView?.let { decor ->
            val alpha = ((intensity.coerceIn(0f, 1f)) * 80f).toInt()
            val color = Color.argb(alpha, 0xFF, 0xFF, 0xFF)
            var ripple = currentRipple
            if (ripple == null) {
                ripple = RippleDrawable(ColorStateList.valueOf(color), null, null)
                currentRipple = ripple
                // The fallback ripple is set as the decor foreground once; later calls
                // recolour it and replay it at the touch position.
                decor.foreground = ripple
            }
            ripple.setColor(ColorStateList.valueOf(color))
            ripple.setHotspot(x, y)
            ripple.state = intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled)
            ripple.state = intArrayOf(android.R.attr.state_enabled)
            decor.invalidate()
        }
    }
}
