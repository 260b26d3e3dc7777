/*
 * Layout.getSelectionPath resets its destination path and then adds one rectangle per line through
 * addRect. This class intercepts addRect to widen each box by 1dp on each side, shift it down by
 * yOffset plus baselineShift, and optionally round it. Setting allowReset to false makes that
 * reset a no-op, so several ranges or layouts can collect into one path.
 */
package org.sylelin.ui.Components

import android.graphics.CornerPathEffect
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import org.sylelin.messenger.AndroidUtilities

/**
 * The outline of a text range (a link or a marked run) collected from
 * [Layout.getSelectionPath]: each line's box, a little larger than the text, optionally rounded
 * and moved by [baselineShift].
 */
class LinkPath(private val roundRect: Boolean) : Path() {
    /** While false, a reset by the layout keeps the boxes collected so far. */
    @JvmField var allowReset = true
    /** Added to the top and bottom of every box, for sub- and superscript runs. */
    @JvmField var baselineShift = 0
    private var currentLayout: Layout? = null
    private var yOffset = 0f
    private val rect = RectF()

    /** The layout whose selection boxes come next, and how far down it is drawn. */
    fun setCurrentLayout(layout: Layout?, start: Int, yOffset: Float) {
        // Must be called before getSelectionPath so that the boxes get this layout's yOffset.
        currentLayout = layout
        this.yOffset = yOffset
    }

    override fun addRect(left: Float, top: Float, right: Float, bottom: Float, dir: Direction) {
        val pad = AndroidUtilities.dp(1f).toFloat()
        rect.set(left - pad, top + yOffset + baselineShift, right + pad, bottom + yOffset + baselineShift)
        if (roundRect) {
            // Corner radius of 4dp, the same as roundedEffect's.
            val r = AndroidUtilities.dp(4f).toFloat()
            super.addRoundRect(rect, r, r, dir)
        } else {
            super.addRect(rect.left, rect.top, rect.right, rect.bottom, dir)
        }
    }

    override fun reset() {
        if (allowReset) super.reset()
    }

    companion object {
        /** Rounds the corners where boxes of two lines meet. */
        @JvmField
        val roundedEffect = CornerPathEffect(AndroidUtilities.dp(4f).toFloat())
    }
}
