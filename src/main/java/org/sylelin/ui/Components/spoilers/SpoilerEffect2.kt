/*
 * One shared cover instance serves every view that asks for it. getInstance records the asking
 * view as a holder. detach removes a holder; after the last one it marks the instance destroyed
 * and clears the shared slot, so the next getInstance creates a new instance. draw paints a black
 * veil and a staggered grid of white dots whose horizontal offset comes from the clock.
 */
package org.sylelin.ui.Components.spoilers

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import org.sylelin.messenger.AndroidUtilities

/**
 * The cover over hidden media: a dark veil with drifting dots, shared by the views that show it.
 */
class SpoilerEffect2 private constructor() {
    /** True once no view holds the effect; a holder then asks for a new instance. */
    @JvmField var destroyed = false
    private val holders = HashSet<View>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Draws the cover over [width] by [height] px at the canvas origin, faded by [alpha]. */
    fun draw(canvas: Canvas, view: View?, width: Int, height: Int, alpha: Float) {
        if (width <= 0 || height <= 0) return
        paint.color = 0xff000000.toInt()
        // The veil and dot alphas scale with alpha and are truncated. Example: alpha 1 gives 0x60
        // and 0xc0; alpha 0.5 gives 0x30 and 0x60.
        paint.alpha = (0x60 * alpha).toInt()
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.color = 0xffffffff.toInt()
        paint.alpha = (0xc0 * alpha).toInt()
        val step = AndroidUtilities.dpf2(7f)
        val r = AndroidUtilities.dpf2(0.9f)
        // the dots drift with time, so the view keeps redrawing while the cover shows
        val shift = (System.currentTimeMillis() % 3000L) / 3000f * step
        var y = step / 2
        var row = 0
        while (y < height) {
            // Odd rows start half a step further right, which staggers the grid.
            var x = (if (row % 2 == 0) 0f else step / 2) + shift
            while (x < width) {
                canvas.drawCircle(x, y, r, paint)
                x += step
            }
            y += step
            row++
        }
    }

    /** Drops [view]; the effect is destroyed when the last one goes. */
    fun detach(view: View?) {
        holders.remove(view)
        // The set is also empty after detaching a view that never held the effect when no holders
        // remain, and that destroys the instance too.
        if (holders.isEmpty()) {
            destroyed = true
            // The shared slot is cleared only while it still points at this instance, so a newer
            // instance is never dropped.
            if (instance === this) instance = null
        }
    }

    companion object {
        private var instance: SpoilerEffect2? = null

        /** This cover is drawn on the canvas, which every device has. */
        @JvmStatic
        fun supports(): Boolean = true

        /** The shared effect, held by [view] until it detaches. */
        @JvmStatic
        fun getInstance(view: View): SpoilerEffect2 {
            val effect = instance ?: SpoilerEffect2().also { instance = it }
            effect.holders.add(view)
            return effect
        }
    }
}
