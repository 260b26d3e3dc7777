package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** A small spinning arc shown while a form is busy. */
class ContextProgressView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = AndroidUtilities.dp(2f).toFloat()
    }
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        paint.color = Theme.getColor(Theme.key_windowBackgroundWhiteBlueText)
        val size = AndroidUtilities.dp(18f).toFloat()
        rect.set((width - size) / 2f, (height - size) / 2f, (width + size) / 2f, (height + size) / 2f)
        canvas.drawArc(rect, (SystemClock.uptimeMillis() % 1000) * 0.36f, 270f, false, paint)
        if (visibility == VISIBLE) invalidate()
    }
}
