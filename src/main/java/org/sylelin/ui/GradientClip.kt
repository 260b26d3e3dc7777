/*
 * Draws one rect with a destination-out paint whose alpha ramps along one axis, so whatever the
 * caller's layer already holds loses opacity by that ramp. The shader's local matrix is rebuilt on
 * every call to stretch the unit ramp over the given rect.
 */
package org.sylelin.ui

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader

/**
 * Fades content out towards one edge: [draw] erases a gradient over a rect of a layer the caller
 * opened (saveLayer), fully at the edge [side] (0 left, 1 top, 2 right, 3 bottom) and not at all on
 * the opposite side of the rect.
 */
class GradientClip {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        // A unit gradient from opaque (erase) at 0 to clear at 1, along x; the matrix maps it onto the rect.
        shader = LinearGradient(0f, 0f, 1f, 0f, 0xff000000.toInt(), 0, Shader.TileMode.CLAMP)
    }
    private val matrix = Matrix()

    fun draw(canvas: Canvas, rect: RectF, side: Int, alpha: Float) {
        if (rect.isEmpty || alpha <= 0f) return
        matrix.reset()
        when (side) {
            // Side 0 with rect left 10 and width 100: unit 0 lands at x 10 (fully erased), 0.5 at
            // x 60 (half erased), 1 at x 110. Side 2 mirrors this with a negative scale from the
            // right edge, and the vertical cases first rotate the x ramp onto y.
            0 -> { matrix.postScale(rect.width(), 1f); matrix.postTranslate(rect.left, 0f) }
            2 -> { matrix.postScale(-rect.width(), 1f); matrix.postTranslate(rect.right, 0f) }
            1 -> { matrix.postRotate(90f); matrix.postScale(1f, rect.height()); matrix.postTranslate(0f, rect.top) }
            else -> { matrix.postRotate(90f); matrix.postScale(1f, -rect.height()); matrix.postTranslate(0f, rect.bottom) }
        }
        paint.shader.setLocalMatrix(matrix)
        // The whole ramp's erasure is scaled by alpha: 0.5 gives paint alpha 127.
        paint.alpha = (255 * alpha.coerceIn(0f, 1f)).toInt()
        canvas.drawRect(rect, paint)
    }
}
