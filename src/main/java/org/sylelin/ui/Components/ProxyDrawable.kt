/*
 * Paints one filled circle centred in its bounds. Its colour is taken once from the theme when the
 * drawable is made, and alpha and colour filter go straight to that paint.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import org.sylelin.ui.ActionBar.Theme

/** The chat list's proxy button icon: a plain round mark in the action bar's icon colour. */
class ProxyDrawable(context: Context) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Theme.getColor(Theme.key_actionBarDefaultIcon) }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // The radius is a third of the shorter side: 24 by 30 bounds give 8, and empty bounds give
        // 0.
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), minOf(b.width(), b.height()) / 3f, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
