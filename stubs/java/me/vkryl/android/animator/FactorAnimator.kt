// Stand-in for me.vkryl.android.animator.FactorAnimator (vkryl android-utils, not served): animates a float factor.
package me.vkryl.android.animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.Interpolator

/** Moves a factor towards a target over [duration] ms and reports each step to [target]. */
open class FactorAnimator @JvmOverloads constructor(
    @JvmField val id: Int,
    private val target: Target,
    private val interpolator: Interpolator? = null,
    private val duration: Long = 180L,
    startFactor: Float = 0f,
) {
    /** Receives the steps of a [FactorAnimator]. */
    interface Target {
        fun onFactorChanged(id: Int, factor: Float, fraction: Float, callee: FactorAnimator?)
        fun onFactorChangeFinished(id: Int, finalFactor: Float, callee: FactorAnimator?) {}
    }

    var factor: Float = startFactor
        private set
    private var animator: ValueAnimator? = null

    fun animateTo(toFactor: Float) {
        cancel()
        val from = factor
        if (from == toFactor) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@FactorAnimator.duration
            this@FactorAnimator.interpolator?.let { interpolator = it }
            addUpdateListener {
                val fraction = it.animatedValue as Float
                factor = from + (toFactor - from) * fraction
                target.onFactorChanged(id, factor, fraction, this@FactorAnimator)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (animator !== animation) return
                    animator = null
                    factor = toFactor
                    target.onFactorChangeFinished(id, toFactor, this@FactorAnimator)
                }
            })
            start()
        }
    }

    fun forceFactor(value: Float) {
        cancel()
        factor = value
        target.onFactorChanged(id, value, 1f, this)
        target.onFactorChangeFinished(id, value, this)
    }

    fun cancel() {
        val running = animator ?: return
        animator = null
        running.cancel()
    }

    fun isAnimating(): Boolean = animator != null
}
