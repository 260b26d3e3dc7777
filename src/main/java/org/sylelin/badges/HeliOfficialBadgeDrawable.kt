package org.sylelin.badges

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.Components.ColoredImageSpan

/**
 * Векторный бейдж: скруглённый квадрат с диагональным градиентом и
 * бумажный самолётик из трёх полигонов поверх. Рисуется в 24-единичной
 * сетке и масштабируется под bounds.
 *
 * Размер по умолчанию — фикс. (в px), чтобы в любом месте вставки это был
 * одинаковый бейдж.
 */
class HeliOfficialBadgeDrawable(private val sizePx: Int = AndroidUtilities.dp(24f)) : Drawable() {

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bgRect = RectF()
    private var bgRadius = 0f

    /**
     * The paint order must line up with PLANE: index i in PLANE_COLORS colours polygon i.
     */
    private val planePaints = Array(PLANE_COLORS.size) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply { color = PLANE_COLORS[it] }
    }
    // Path'ы создаются заранее (без new Path() на каждый кадр).
    private val planePaths = Array(PLANE.size) { Path() }
    private val matrix = Matrix()

    override fun onBoundsChange(bounds: Rect) {
        // When the bounds are empty, the paths and shader from the previous size are kept; draw()
        // skips them anyway.
        if (bounds.isEmpty) return
        val w = bounds.width().toFloat()
        val h = bounds.height().toFloat()
        // The shorter side decides the scale, and the square is centred inside the bounds.
        // Example: bounds 48x32 give s=32 and f=32/24≈1.33, with an offset of 8 px along x.
        val s = minOf(w, h)
        val f = s / 24f // масштаб из 24-единичной сетки в px
        matrix.setScale(f, f)
        matrix.postTranslate(bounds.exactCenterX() - s / 2f, bounds.exactCenterY() - s / 2f)
        // Фон: квадрат 1..23
        bgRect.set(1f, 1f, 23f, 23f)
        matrix.mapRect(bgRect)
        // The corner radius of 7 grid units is scaled by the same f as the rectangle.
        bgRadius = 7f * f
        // Градиент по диагонали: от правого верхнего угла к левому нижнему.
        bgPaint.shader = LinearGradient(
            bgRect.right, bgRect.top, bgRect.left, bgRect.bottom,
            0xFF00C791.toInt(), 0xFF0B8ED9.toInt(),
            Shader.TileMode.CLAMP
        )
        // Each polygon is transformed into its own preallocated Path, so the source polygons in
        // PLANE stay in grid units.
        for (i in PLANE.indices) PLANE[i].transform(matrix, planePaths[i])
    }

    override fun draw(canvas: Canvas) {
        if (bounds.isEmpty) return
        canvas.drawRoundRect(bgRect, bgRadius, bgRadius, bgPaint)
        for (i in planePaths.indices) canvas.drawPath(planePaths[i], planePaints[i])
    }

    override fun getIntrinsicWidth() = sizePx
    override fun getIntrinsicHeight() = sizePx
    override fun setAlpha(alpha: Int) { bgPaint.alpha = alpha; for (p in planePaints) p.alpha = alpha; invalidateSelf() }
    override fun setColorFilter(cf: ColorFilter?) { bgPaint.colorFilter = cf; for (p in planePaints) p.colorFilter = cf; invalidateSelf() }
    @Suppress("DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    companion object {
        // Цвета частей самолёта, по индексу полигона в PLANE.
        private val PLANE_COLORS = intArrayOf(
            0xFFFFFFFF.toInt(), 0xFFCBB8FF.toInt(), 0xFFE9E1FF.toInt()
        )
        // Полигоны самолёта в 24-единичной сетке; масштабирование происходит в onBoundsChange.
        private val PLANE = arrayOf(
            polygon(5.6f, 11.4f, 18.2f, 5.8f, 13.6f, 18.4f, 11.5f, 13.4f),
            polygon(11.5f, 13.4f, 18.2f, 5.8f, 13.6f, 18.4f),
            polygon(11.5f, 13.4f, 18.2f, 5.8f, 9.6f, 12.6f)
        )

        private fun polygon(vararg c: Float): Path = Path().apply {
            moveTo(c[0], c[1])
            var i = 2
            // The coordinates are read as x,y pairs, so the count must be even and at least 2.
            while (i < c.size) { lineTo(c[i], c[i + 1]); i += 2 }
            close()
        }

        /** Дописать бейдж в конец строки. */
        fun appendTo(text: CharSequence, sizePx: Int): CharSequence {
            val drawable = HeliOfficialBadgeDrawable(sizePx)
            val span = ColoredImageSpan(drawable)
            span.recolorDrawable = false // своя палитра, не перекрашиваем под тему
            span.setSize(sizePx)           // квадрат W == H
            val sb = SpannableStringBuilder(text)
            sb.append('\u00A0') // неразрывный пробел перед бейджем
            val start = sb.length
            // The span replaces exactly this one character, so its width comes from the drawable
            // and not from "*".
            sb.append('*')      // плейсхолдер под span
            sb.setSpan(span, start, sb.length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return sb
        }
    }
}
