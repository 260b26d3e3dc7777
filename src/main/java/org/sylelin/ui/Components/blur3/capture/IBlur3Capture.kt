/*
 * A single-method callback that capture code calls to paint content. As a fun interface it can be
 * passed as a Kotlin or Java lambda.
 */
package org.sylelin.ui.Components.blur3.capture

import android.graphics.Canvas
import android.graphics.RectF

/** Draws the content that lies under [position] (in the capturing view's coordinates) into [canvas], for a glass background to blur. */
fun interface IBlur3Capture {
    fun capture(canvas: Canvas, position: RectF)
}
