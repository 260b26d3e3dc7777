/*
 * The contract every background kind implements. A drawable calls draw with the rect it covers, in
 * source coordinates, after translating the canvas to match.
 */
package org.sylelin.ui.Components.blur3.source

import android.graphics.Canvas

/** What a glass background shows behind itself: [draw] paints the part between the given bounds (in the source's coordinates). */
interface BlurredBackgroundSource {
    fun draw(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float)
}
