package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import org.sylelin.messenger.AndroidUtilities

/** One line of text drawn at a point, vertically centred there. */
class Text(text: CharSequence, textSizeDp: Float, typeface: Typeface?) {
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = AndroidUtilities.dpf2(textSizeDp)
        this.typeface = typeface
    }
    private val layout: StaticLayout = StaticLayout.Builder
        .obtain(text, 0, text.length, paint, Math.max(1, Math.ceil(paint.measureText(text, 0, text.length).toDouble()).toInt()))
        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
        .setIncludePad(false)
        .setMaxLines(1)
        .build()

    fun getCurrentWidth(): Float = if (layout.lineCount > 0) layout.getLineWidth(0) else 0f

    /** Draws the text from [x], centred on [cy], in [color] at [alpha] (0..1). */
    fun draw(canvas: Canvas, x: Float, cy: Float, color: Int, alpha: Float) {
        paint.color = color
        paint.alpha = (paint.alpha * alpha.coerceIn(0f, 1f)).toInt()
        canvas.save()
        canvas.translate(x, cy - layout.height / 2f)
        layout.draw(canvas)
        canvas.restore()
    }
}
