/*
 * Paints rows of placeholder shapes down the whole height of the view, in one colour whose alpha
 * pulses once a second. It redraws itself every frame while visible. setViewType changes only the
 * row shape and height, and the view takes whatever size its parent offers.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * Placeholder rows that pulse while a list loads. The view type picks the row shape (7 is a chat-list
 * row: avatar circle and two text bars; others are plain text bars).
 */
open class FlickerLoadingView @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var viewType = 0

    fun setViewType(type: Int) {
        viewType = type
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the sizes in both specs as given, whatever their mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // t runs from 0 to 1 each second. The alpha factor rises from 0.15 to 0.30 at t = 0.5 and
        // falls back, so t = 0.25 gives 0.225.
        val t = SystemClock.elapsedRealtime() % 1000 / 1000f
        paint.color = Theme.multAlpha(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider), 0.15f + 0.15f * (if (t < .5f) t * 2 else 2 - t * 2))
        // Chat-list rows are 72dp tall to fit the 54dp avatar circle; other types use 48dp.
        val rowH = AndroidUtilities.dp(if (viewType == 7) 72f else 48f)
        var y = 0
        while (y < height) {
            var x = AndroidUtilities.dp(16f).toFloat()
            if (viewType == 7) {
                canvas.drawCircle(x + AndroidUtilities.dp(27f), y + rowH / 2f, AndroidUtilities.dp(27f).toFloat(), paint)
                x += AndroidUtilities.dp(68f)
            }
            // Each row gets two bars, at 30% and 60% of its height and 40% and 60% of the view
            // width long. They start after the avatar when there is one.
            rect.set(x, y + rowH * 0.3f, x + width * 0.4f, y + rowH * 0.3f + AndroidUtilities.dp(10f))
            canvas.drawRoundRect(rect, AndroidUtilities.dp(4f).toFloat(), AndroidUtilities.dp(4f).toFloat(), paint)
            rect.set(x, y + rowH * 0.6f, x + width * 0.6f, y + rowH * 0.6f + AndroidUtilities.dp(8f))
            canvas.drawRoundRect(rect, AndroidUtilities.dp(4f).toFloat(), AndroidUtilities.dp(4f).toFloat(), paint)
            y += rowH
        }
        // Keeps the pulse going only while shown, so a hidden view stops asking for frames.
        if (visibility == VISIBLE) invalidate()
    }
}
