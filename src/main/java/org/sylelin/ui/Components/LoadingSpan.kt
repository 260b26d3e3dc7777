/*
 * Reserves size pixels in the line whatever the replaced text is, and draws a faint rounded bar
 * there.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** Stands in for a value still loading: a rounded grey bar [size] px wide in the text of [view]. */
class LoadingSpan(private val view: View?, private val size: Int) : ReplacementSpan() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Font metrics are left untouched, so the line height comes from the surrounding text.
     */
    override fun getSize(p: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int = size

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, p: Paint) {
        paint.color = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText4)
        paint.alpha = 60
        val r = AndroidUtilities.dp(4f).toFloat()
        // The bar covers the middle half of the line; for example, top 0 and bottom 40 give 10 to
        // 30.
        canvas.drawRoundRect(RectF(x, top + (bottom - top) / 4f, x + size, bottom - (bottom - top) / 4f), r, r, paint)
    }
}
