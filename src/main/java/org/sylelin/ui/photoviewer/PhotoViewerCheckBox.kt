/*
 * Draws a circle outline, plus a fill when checked; the setters only store values and invalidate,
 * and onDraw does all the painting on the next frame.
 */
package org.sylelin.ui.photoviewer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/** The round check of the viewer's current photo: an outline, filled in [setColor]'s background colour when checked. */
class PhotoViewerCheckBox(context: Context) : View(context) {
    private val background = Paint(Paint.ANTI_ALIAS_FLAG)
    private val check = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f }
    var isChecked = false
        private set

    fun setColor(backgroundColor: Int, checkColor: Int) {
        background.color = backgroundColor
        check.color = checkColor
        invalidate()
    }

    fun setChecked(checked: Boolean) {
        isChecked = checked
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Example: a 64×64 px view gives radius 32 − 4 = 28, so the 4 px stroke, centred on the
        // circle, ends at 30 and stays inside the bounds.
        val r = minOf(width, height) / 2f - check.strokeWidth
        // Fill first, so the outline is painted over its edge.
        if (isChecked) canvas.drawCircle(width / 2f, height / 2f, r, background)
        canvas.drawCircle(width / 2f, height / 2f, r, check)
    }
}
