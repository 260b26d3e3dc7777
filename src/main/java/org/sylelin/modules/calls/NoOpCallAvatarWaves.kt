package org.sylelin.modules.calls

import android.graphics.Canvas
import android.view.View

/**
 * No-op call avatar waves renderer, used when no calls module is present.
 */
object NoOpCallAvatarWaves : CallAvatarWaves {
    /**
     * Every setter ignores its input, so drawing with this renderer always draws nothing.
     */
    override fun setColor(color: Int) {}

    override fun setAmplitude(amplitude: Double) {}

    override fun setShowWaves(show: Boolean, parent: View) {}

    override fun update() {}

    override fun draw(canvas: Canvas, cx: Float, cy: Float, parent: View) {}

    /**
     * A scale of 1 leaves the avatar at its normal size when there are no waves.
     */
    override val avatarScale: Float
        get() = 1f
}
