/*
 * Records only the areas where glass sits over a scrolling list into one shared render-node
 * source. Callers hand over the current glass rects with setupRenderNodes and report movement
 * through onScrolled. They then call invalidateResultRenderNodes to record again, and
 * scrolledSinceCapture tells them whether a new record is due. Recording goes through
 * BlurredBackgroundSourceRenderNode.capture, so the down-scaling happens there. getSource and this
 * object's own draw both read that same node.
 */
package org.sylelin.ui.Components.blur3

import android.graphics.Canvas
import android.graphics.RectF
import org.sylelin.ui.Components.blur3.capture.IBlur3Capture
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSource
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceRenderNode

/**
 * Keeps the captures of a scrolling list for the glass panels over it: only the areas given to
 * [setupRenderNodes] (where glass is shown) are recorded, at a reduced scale, when
 * [invalidateResultRenderNodes] runs. As a source it draws those captures.
 */
class DownscaleScrollableNoiseSuppressor : BlurredBackgroundSource {
    /**
     * These are copies of the caller's rects, so later changes to the caller's list don't move the
     * recorded areas.
     */
    private val positions = ArrayList<RectF>()
    private val node = BlurredBackgroundSourceRenderNode()

    /** The source that glass drawables over the list read. */
    fun getSource(): BlurredBackgroundSourceRenderNode = node

    /** The list under the glass moved by [dx], [dy]: the captures are stale until the next record. */
    fun onScrolled(dx: Int, dy: Int) {
        if (dx != 0 || dy != 0) scrolledSinceCapture = true
    }

    /** True when the list moved after the last [invalidateResultRenderNodes]. */
    var scrolledSinceCapture = false
        private set

    /** The first [count] rects of [rects] are where glass is shown now. */
    fun setupRenderNodes(rects: List<RectF>, count: Int) {
        positions.clear()
        for (i in 0 until minOf(count, rects.size)) positions += RectF(rects[i])
    }

    /** Records the glass areas of a [width] x [height] content through [capture]; false when there is nothing to record. */
    fun invalidateResultRenderNodes(capture: IBlur3Capture, width: Int, height: Int): Boolean {
        // Returning false keeps the previous capture and leaves scrolledSinceCapture untouched.
        if (positions.isEmpty() || width <= 0 || height <= 0) return false
        // The flag is cleared before recording, so a scroll reported during the capture callback
        // still marks the next record as due.
        scrolledSinceCapture = false
        node.capture({ canvas: Canvas, _: RectF ->
            for (r in positions) {
                // Each rect gets its own save, clip and restore, so one area's clip never narrows
                // the next. Content outside every rect stays transparent because the node erases
                // its bitmap before each capture.
                canvas.save()
                canvas.clipRect(r)
                capture.capture(canvas, r)
                canvas.restore()
            }
        }, width, height)
        return true
    }

    /**
     * The node here has no fallback, so nothing is drawn before the first successful record.
     */
    override fun draw(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) = node.draw(canvas, left, top, right, bottom)
}
