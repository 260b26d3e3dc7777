package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/**
 * The viewer's crop mode: a frame over the photo with the parts outside it dimmed. [onShow] resets
 * the frame to the whole area; [cropRect] is the chosen part, as fractions of the view (0..1).
 */
class PhotoCropView(context: Context) : View(context) {
    @JvmField val cropRect = RectF(0f, 0f, 1f, 1f)
    @JvmField var appeared = false
    private val dim = Paint().apply { color = 0x7f000000 }
    private val frame = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 3f }

    /** The crop mode's animation has ended: the frame may take touches. */
    fun onAppeared() {
        appeared = true
    }

    fun onShow() {
        cropRect.set(0f, 0f, 1f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val l = cropRect.left * width
        val t = cropRect.top * height
        val r = cropRect.right * width
        val b = cropRect.bottom * height
        canvas.drawRect(0f, 0f, width.toFloat(), t, dim)
        canvas.drawRect(0f, b, width.toFloat(), height.toFloat(), dim)
        canvas.drawRect(0f, t, l, b, dim)
        canvas.drawRect(r, t, width.toFloat(), b, dim)
        canvas.drawRect(l, t, r, b, frame)
    }
}
