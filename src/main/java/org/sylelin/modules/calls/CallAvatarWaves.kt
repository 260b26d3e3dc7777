/*
 * Contract for drawing waves around a call avatar, set up by color, amplitude and visibility, plus
 * an avatar scale.
 */
package org.sylelin.modules.calls

import android.graphics.Canvas
import android.view.View

interface CallAvatarWaves {
    fun setColor(color: Int)
    fun setAmplitude(amplitude: Double)
    fun setShowWaves(show: Boolean, parent: View)
    fun update()
    fun draw(canvas: Canvas, cx: Float, cy: Float, parent: View)
    val avatarScale: Float
}
