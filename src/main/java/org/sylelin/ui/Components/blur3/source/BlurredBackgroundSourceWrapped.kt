/*
 * Forwards draw to whichever source it currently holds. Owners can swap the background without
 * rebuilding the drawables that reference this wrapper, and a null source draws nothing.
 */
package org.sylelin.ui.Components.blur3.source

import android.graphics.Canvas

/** A source that stands for another one, which can be swapped later (e.g. the navigation bar's background following the chat's wallpaper). */
class BlurredBackgroundSourceWrapped @JvmOverloads constructor(private var source: BlurredBackgroundSource? = null) : BlurredBackgroundSource {
    fun setSource(source: BlurredBackgroundSource?) {
        this.source = source
    }

    fun getSource(): BlurredBackgroundSource? = source

    override fun draw(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        source?.draw(canvas, left, top, right, bottom)
    }
}
