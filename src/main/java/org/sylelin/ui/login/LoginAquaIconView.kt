/*
 * Draws a background drawable clipped to the inscribed circle, with a glyph drawable on top that
 * is 1.5 times the view's width and centred, so it overhangs every edge. onSizeChanged rebuilds
 * the circle path that onDraw clips with. onMeasure falls back to sideDp only when the parent
 * leaves the size unspecified.
 */
package org.sylelin.ui.login

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.R

class LoginAquaIconView(context: Context, private val sideDp: Int) : View(context) {
    private val circle: Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_sage_background_sa)
    private val glyph: Drawable? = ContextCompat.getDrawable(context, R.drawable.heli_icon_foreground)
    private val circlePath = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // rewind clears the old circle, so a zero width or height leaves an empty path.
        circlePath.rewind()
        if (w > 0 && h > 0) {
            circlePath.addCircle(w / 2f, h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val side = AndroidUtilities.dp(sideDp.toFloat())
        setMeasuredDimension(
            measuredSide(widthMeasureSpec, side),
            measuredSide(heightMeasureSpec, side),
        )
    }

    private fun measuredSide(measureSpec: Int, defaultSize: Int): Int {
        // EXACTLY and AT_MOST both take the full offered size, not the smaller of it and
        // defaultSize.
        return if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) defaultSize else MeasureSpec.getSize(measureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        val side = width.toFloat()
        // Only width is checked, and the glyph is sized from width even if height differs.
        if (side <= 0f) return

        circle?.run {
            setBounds(0, 0, width, height)
            canvas.save()
            canvas.clipPath(circlePath)
            draw(canvas)
            canvas.restore()
        }
        // For width 140px the size is 210 and the inset is -35, so the glyph spans -35..175 and is
        // not clipped, since it is drawn after restore.
        val foregroundSize = (side * 1.5f).toInt()
        val foregroundInset = (width - foregroundSize) / 2
        glyph?.run {
            setBounds(
                foregroundInset,
                foregroundInset,
                foregroundInset + foregroundSize,
                foregroundInset + foregroundSize,
            )
            draw(canvas)
        }
    }
}
