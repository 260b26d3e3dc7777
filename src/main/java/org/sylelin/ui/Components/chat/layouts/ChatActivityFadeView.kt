/*
 * Paints two gradient strips in the theme's window background colour. At the top the colour goes
 * from topAlpha opacity to fully transparent over fadeHeight, and at the bottom it runs the other
 * way. The alpha setters invalidate. fadeHeight is a plain field and takes effect only on the next
 * redraw.
 */
package org.sylelin.ui.Components.chat.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * The fade over a scrolling list's top and bottom edges (the chat's messages under its header and
 * input field, the attach sheet's grid under its caption): the background colour fading out over
 * [fadeHeight] from each edge, scaled by [topAlpha] and [bottomAlpha].
 */
class ChatActivityFadeView @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : View(context) {
    @JvmField var fadeHeight = AndroidUtilities.dp(24f)
    var topAlpha = 1f
        set(value) { field = value; invalidate() }
    var bottomAlpha = 1f
        set(value) { field = value; invalidate() }
    private val paint = Paint()

    override fun onDraw(canvas: Canvas) {
        // Masking off the alpha byte leaves the colour fully transparent, which becomes the clear
        // end of each gradient.
        val color = Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider) and 0xffffff
        val h = fadeHeight.toFloat()
        // A strip whose alpha is 0 or less is skipped.
        if (topAlpha > 0f) {
            paint.shader = LinearGradient(0f, 0f, 0f, h, color or (alphaOf(topAlpha) shl 24), color, Shader.TileMode.CLAMP)
            canvas.drawRect(0f, 0f, width.toFloat(), h, paint)
        }
        if (bottomAlpha > 0f) {
            val b = height.toFloat()
            paint.shader = LinearGradient(0f, b - h, 0f, b, color, color or (alphaOf(bottomAlpha) shl 24), Shader.TileMode.CLAMP)
            canvas.drawRect(0f, b - h, width.toFloat(), b, paint)
        }
    }

    /**
     * Clamping keeps values outside 0..1 within a valid byte. For example, 0.5 gives 127.
     */
    private fun alphaOf(a: Float): Int = (255 * a.coerceIn(0f, 1f)).toInt()
}
