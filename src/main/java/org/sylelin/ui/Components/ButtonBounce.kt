/*
 * Animates one value between 0 (released) and 1 (pressed) and turns it into a draw scale. The
 * owner calls setPressed from its touch handling and reads getScale in its draw code. Pressing
 * runs a 60 ms animation and release a 320 ms overshooting one, with both durations multiplied by
 * durationMultiplier.
 */
package org.sylelin.ui.Components

import android.animation.ValueAnimator
import android.view.View

/**
 * The press feedback of a drawn button: while pressed, [getScale] shrinks towards 1 - diff; on
 * release it springs back. Each change invalidates the [view] the button is drawn in.
 */
class ButtonBounce @JvmOverloads constructor(
    private var view: View?,
    private val durationMultiplier: Float = 1f,
    private val overshoot: Float = 5f,
) {
    private var pressed = false
    private var value = 0f
    private var animator: ValueAnimator? = null

    fun getView(): View? = view

    fun setView(view: View?) {
        this.view = view
    }

    fun isPressed(): Boolean = pressed

    fun setPressed(pressed: Boolean) {
        if (this.pressed == pressed) return
        this.pressed = pressed
        // The running animation is cancelled first, so the new one starts from the current value
        // and a quick press and release never jumps.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(value, if (pressed) 1f else 0f).apply {
            duration = ((if (pressed) 60L else 320L) * durationMultiplier).toLong()
            if (!pressed) interpolator = android.view.animation.OvershootInterpolator(overshoot)
            addUpdateListener { value = it.animatedValue as Float; view?.invalidate() }
            start()
        }
    }

    /** The scale to draw the button at: 1 released, 1 - [diff] fully pressed. */
    fun getScale(diff: Float): Float = 1f - diff * value
}
