package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.view.View
import org.sylelin.messenger.AndroidUtilities

/** A counter that shows a number (e.g. selected or pinned messages) and redraws when it changes. */
open class NumberTextView(context: Context) : View(context) {
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = AndroidUtilities.dp(18f).toFloat() }
    private var number = -1

    fun getNumber(): Int = number

    fun setNumber(number: Int, animated: Boolean) {
        if (this.number == number) return
        this.number = number
        requestLayout()
        invalidate()
    }

    fun setTextSize(sizeDp: Int) {
        paint.textSize = AndroidUtilities.dp(sizeDp.toFloat()).toFloat()
        requestLayout()
    }

    fun setTextColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val text = if (number < 0) "" else number.toString()
        val fm = paint.fontMetricsInt
        setMeasuredDimension(resolveSize(paint.measureText(text).toInt() + 1, widthMeasureSpec), resolveSize(fm.descent - fm.ascent, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        if (number < 0) return
        val fm = paint.fontMetrics
        canvas.drawText(number.toString(), 0f, (height - (fm.descent - fm.ascent)) / 2f - fm.ascent, paint)
    }
}
