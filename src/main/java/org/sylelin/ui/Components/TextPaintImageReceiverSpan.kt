package org.sylelin.ui.Components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.text.style.ReplacementSpan
import android.view.View

/**
 * An image in a line of text (a rendered formula): [width] by [height] px, tinted with [color], its
 * lowest [depth] px below the baseline.
 */
class TextPaintImageReceiverSpan(
    private val parentView: View?,
    private val bitmap: Bitmap?,
    private val width: Int,
    private val height: Int,
    color: Int,
    private val depth: Int,
) : ReplacementSpan() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
    private val dst = Rect()

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (fm != null) {
            val ascent = -(height - depth)
            fm.ascent = minOf(fm.ascent, ascent)
            fm.top = minOf(fm.top, ascent)
            fm.descent = maxOf(fm.descent, depth)
            fm.bottom = maxOf(fm.bottom, depth)
        }
        return width
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val b = bitmap ?: return
        if (b.isRecycled) return
        val left = x.toInt()
        dst.set(left, y + depth - height, left + width, y + depth)
        canvas.drawBitmap(b, null, dst, this.paint)
    }
}
