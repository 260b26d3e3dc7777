package org.sylelin.ui.ActionBar

import android.view.animation.Interpolator
import org.sylelin.ui.Components.CubicBezierInterpolator

/** Moves a layout along with the keyboard as it opens and closes. */
open class AdjustPanLayoutHelper {
    companion object {
        /** The keyboard's own easing. */
        @JvmField val keyboardInterpolator: Interpolator = CubicBezierInterpolator(0.2, 0.0, 0.2, 1.0)
        const val keyboardDuration = 250L
    }
}
