package org.sylelin.ui.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.drawable.Drawable
import org.sylelin.ui.Components.MotionBackgroundDrawable

// On animation end, reset the current (new) background drawable's pattern alpha to 1.
class ThemeDelegateSetupChatThemeClosure4(
    private val currentBackgroundDrawable: Drawable
) : AnimatorListenerAdapter() {

    /**
     * The cast assumes the current background is a MotionBackgroundDrawable; any other Drawable
     * throws ClassCastException here when the animation ends.
     */
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        (currentBackgroundDrawable as MotionBackgroundDrawable).setPatternAlpha(1f)
    }
}
