/*
 * Animator listener that, when the animation ends, hides the given view and resets vertical
 * translation on every other child of the background view.
 */
package org.sylelin.ui.premiumpreview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class BackgroundViewUpdateTextClosure2 internal constructor(private val view: View,
                                                            private val backgroundView: BackgroundView
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
        val n = backgroundView.childCount
        for (i in 0 until n) {
            val child = backgroundView.getChildAt(i)
            // The hidden view keeps its current offset.
            if (child != view) {
                child.translationY = 0f
            }
        }
    }
}
