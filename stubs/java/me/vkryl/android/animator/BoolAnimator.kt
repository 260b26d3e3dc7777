// Stand-in for me.vkryl.android.animator.BoolAnimator (vkryl android-utils, not served): a boolean animated as 0..1.
package me.vkryl.android.animator

import android.view.animation.Interpolator

/** A boolean whose changes animate a factor between 0 and 1, reported to [target]. */
class BoolAnimator @JvmOverloads constructor(
    id: Int,
    target: FactorAnimator.Target,
    interpolator: Interpolator? = null,
    duration: Long = 180L,
    initialValue: Boolean = false,
) {
    private val animator = FactorAnimator(id, target, interpolator, duration, if (initialValue) 1f else 0f)

    var value: Boolean = initialValue
        private set

    fun getFloatValue(): Float = animator.factor

    fun setValue(value: Boolean, animated: Boolean) {
        if (this.value == value && !animated) return
        this.value = value
        val to = if (value) 1f else 0f
        if (animated) animator.animateTo(to) else animator.forceFactor(to)
    }
}
