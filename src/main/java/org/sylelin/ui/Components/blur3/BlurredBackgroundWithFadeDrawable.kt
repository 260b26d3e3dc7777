/*
 * Draws a glass background and then erases its top strip, so the panel fades to transparent
 * towards its top edge. The erase needs an offscreen layer. draw paints the parent's glass into a
 * layer limited to the bounds. It then draws a rect in DST_OUT mode whose gradient runs from
 * opaque at the top edge to transparent at fadeHeight. The top edge is fully cleared and
 * everything below the strip keeps full alpha.
 */
package org.sylelin.ui.Components.blur3

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import org.sylelin.ui.Components.blur3.drawable.BlurredBackgroundDrawable
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSource

/** A glass background that fades out over its top [setFadeHeight] pixels, for panels at the bottom of a screen. */
class BlurredBackgroundWithFadeDrawable(source: BlurredBackgroundSource?) : BlurredBackgroundDrawable(source) {
    private var fadeHeight = 0
    private val fadePaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }

    fun setFadeHeight(height: Int) {
        fadeHeight = height
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // A zero or negative height, or empty bounds, skips the layer and draws plain glass.
        if (fadeHeight <= 0 || b.isEmpty) return super.draw(canvas)
        val save = canvas.saveLayer(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat(), null)
        super.draw(canvas)
        // The gradient is rebuilt on each draw because it depends on the current bounds and
        // fadeHeight. With top 100 and fadeHeight 20, pixels at y 110 keep about half their alpha.
        fadePaint.shader = LinearGradient(0f, b.top.toFloat(), 0f, (b.top + fadeHeight).toFloat(), 0xff000000.toInt(), 0, Shader.TileMode.CLAMP)
        canvas.drawRect(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), (b.top + fadeHeight).toFloat(), fadePaint)
        canvas.restoreToCount(save)
    }
}
