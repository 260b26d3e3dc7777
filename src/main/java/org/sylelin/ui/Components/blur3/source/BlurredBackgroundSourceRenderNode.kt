/*
 * Holds a down-scaled snapshot of live content and the glass drawables that show it. capture
 * renders through an IBlur3Capture into a bitmap at one eighth of the size, then tells every
 * registered drawable to redraw. draw scales the bitmap back up with filtering, which softens it.
 * getVisiblePositions lets the capturing side learn which areas are visible before it records.
 */
package org.sylelin.ui.Components.blur3.source

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import org.sylelin.ui.Components.blur3.capture.IBlur3Capture
import org.sylelin.ui.Components.blur3.drawable.BlurredBackgroundDrawable

/**
 * Live content as the background behind glass: [capture] records what an [IBlur3Capture] draws into a
 * picture at a reduced scale (the blur is that down-scaling), and the drawables made from this source
 * show it. Until a capture exists the [fallback] is drawn.
 */
class BlurredBackgroundSourceRenderNode @JvmOverloads constructor(
    private val fallback: BlurredBackgroundSource? = null,
) : BlurredBackgroundSource {
    private var bitmap: Bitmap? = null
    private var scale = 1f / 8f
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val drawables = ArrayList<BlurredBackgroundDrawable>()
    private val rect = RectF()

    /** Records [width] x [height] of content through [capture]. */
    fun capture(capture: IBlur3Capture, width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        // At scale 1/8, a 1080x2340 content gives a 135x292 bitmap, since 292.5 is truncated.
        // coerceAtLeast keeps tiny sizes at one pixel.
        val w = (width * scale).toInt().coerceAtLeast(1)
        val h = (height * scale).toInt().coerceAtLeast(1)
        // The previous bitmap is reused when its size matches, so repeated captures don't
        // allocate.
        val b = bitmap?.takeIf { it.width == w && it.height == h } ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { bitmap = it }
        // The bitmap is cleared to transparent, so areas the capture doesn't paint keep no old
        // pixels.
        b.eraseColor(0)
        val c = Canvas(b)
        // Scaling the canvas lets the capture draw in full-size coordinates while the pixels land
        // in the small bitmap.
        c.scale(scale, scale)
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        capture.capture(c, rect)
        invalidateDisplayListForDrawables()
    }

    internal fun register(drawable: BlurredBackgroundDrawable) {
        if (drawable !in drawables) drawables += drawable
    }

    /**
     * Writes where the shown drawables made from this source lie in it, each grown by [padding], into
     * [out] from index [start] on (reusing the rects there); returns how many were written.
     */
    fun getVisiblePositions(out: MutableList<RectF>, start: Int, padding: Int): Int {
        var count = 0
        for (d in drawables) {
            val index = start + count
            // Rects already in out from start onward are reused, and a new one is appended only
            // past the end. So out can grow even for a drawable that is then skipped.
            val r = if (index < out.size) out[index] else RectF().also { out.add(it) }
            // A skipped drawable leaves count unchanged, so the next drawable writes into the same
            // slot.
            if (!d.getSourceRect(r)) continue
            // A negative inset grows the rect: padding 4 turns (10, 10, 50, 50) into (6, 6, 54,
            // 54).
            r.inset(-padding.toFloat(), -padding.toFloat())
            count++
        }
        return count
    }

    /** Redraws every drawable made from this source. */
    fun invalidateDisplayListForDrawables() {
        for (d in drawables) d.invalidateDisplayList()
    }

    override fun draw(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        val b = bitmap
        if (b == null) {
            // Before the first capture the fallback paints, and with no fallback nothing is drawn.
            fallback?.draw(canvas, left, top, right, bottom)
            return
        }
        canvas.save()
        canvas.clipRect(left, top, right, bottom)
        // This undoes the capture scale, so bitmap pixel (10, 5) covers the source area from (80,
        // 40).
        canvas.scale(1f / scale, 1f / scale)
        canvas.drawBitmap(b, 0f, 0f, paint)
        canvas.restore()
    }
}
