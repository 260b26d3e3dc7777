/*
 * Draws a fixed mark of three vertical bars with no animation. The colour is read from the theme
 * on every draw, so a new resources provider shows on the next frame. Alpha is kept apart from the
 * paint and reapplied after the colour is set.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * The small mark a round video shows while it plays: three bars in the chat's service text colour,
 * which the [parentView]'s theme ([resourcesProvider]) gives.
 */
class RoundVideoPlayingDrawable(
    private val parentView: View?,
    private var resourcesProvider: Theme.ResourcesProvider?,
) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var alphaValue = 255

    fun setResourcesProvider(resourcesProvider: Theme.ResourcesProvider?) {
        this.resourcesProvider = resourcesProvider
        // The parent is invalidated because the drawable does not redraw itself when the theme
        // source changes.
        parentView?.invalidate()
    }

    override fun draw(canvas: Canvas) {
        paint.color = Theme.getColor(Theme.key_chat_serviceText, resourcesProvider)
        // Assigning paint.color also replaces the paint's alpha, so the stored alpha has to be set
        // after it.
        paint.alpha = alphaValue
        val b = bounds
        val bar = AndroidUtilities.dp(2f).toFloat()
        for (i in 0 until 3) {
            // Bars are 2dp wide with their left edges 4dp apart (0, 4 and 8dp). That spans 10dp of
            // the 12dp intrinsic width.
            val x = b.left + i * bar * 2
            // i % 2 makes the middle bar start one third down while the outer bars run the full
            // height.
            canvas.drawRect(x, b.top + b.height() * (i % 2) / 3f, x + bar, b.bottom.toFloat(), paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        alphaValue = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSPARENT

    override fun getIntrinsicWidth(): Int = AndroidUtilities.dp(12f)

    override fun getIntrinsicHeight(): Int = AndroidUtilities.dp(12f)
}
