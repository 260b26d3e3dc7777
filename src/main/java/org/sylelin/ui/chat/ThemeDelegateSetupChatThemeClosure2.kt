package org.sylelin.ui.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import org.sylelin.ui.Components.MotionBackgroundDrawable

// After the animation ends, reset the previous background drawable's pattern alpha to 1.
class ThemeDelegateSetupChatThemeClosure2(
    private val prevMotionDrawable: MotionBackgroundDrawable
) : AnimatorListenerAdapter() {

    /**
     * Only the previous drawable is restored. The animation presumably faded its pattern alpha,
     * and it is reset here even if the animation was cancelled, because onAnimationEnd also runs
     * on cancel.
     */
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        prevMotionDrawable.setPatternAlpha(1f)
    }
}
