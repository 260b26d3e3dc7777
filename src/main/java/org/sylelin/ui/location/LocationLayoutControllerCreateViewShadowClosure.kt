/*
 * View that paints the host's shadow drawable as a background and, for location types 0 and 1,
 * draws a small rounded bar centred near its top.
 */
package org.sylelin.ui.location

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

class LocationLayoutControllerCreateViewShadowClosure internal constructor(
    context: Context,
    private val controller: LocationLayoutController,
    private val padding: Rect,
    private val locationType: Int,
) : View(context) {
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        // The bounds are widened by the left and right padding, so the shadow edges fall outside
        // the view. A null drawable draws nothing.
        controller.host.shadowDrawable?.setBounds(-padding.left, 0, measuredWidth + padding.right, measuredHeight)
        controller.host.shadowDrawable?.draw(canvas)

        // Grab handle at the top of the sheet, only for location types 0 and 1.
        if (locationType == 0 || locationType == 1) {
            val width = AndroidUtilities.dp(36)
            val top = padding.top + AndroidUtilities.dp(10)
            // The bar is 36dp wide and 4dp tall and starts 10dp below the top padding. For
            // example, a 400px-wide view at density 1 gives left (400-36)/2 = 182 and right
            // (400+36)/2 = 218.
            rect.set(
                ((measuredWidth - width) / 2).toFloat(),
                top.toFloat(),
                ((measuredWidth + width) / 2).toFloat(),
                (top + AndroidUtilities.dp(4)).toFloat()
            )
            val color = controller.host.getThemedColor(Theme.key_sheet_scrollUp)
            // Uses a theme paint shared through Theme and recolours it before drawing. If that
            // paint is null, the bar is skipped.
            val onlineCirclePaint: Paint? = Theme.dialogs_onlineCirclePaint
            if (onlineCirclePaint != null) {
                onlineCirclePaint.color = color
                canvas.drawRoundRect(rect, AndroidUtilities.dp(2).toFloat(), AndroidUtilities.dp(2).toFloat(), onlineCirclePaint)
            }
        }
    }
}
