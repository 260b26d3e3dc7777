package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import kotlin.math.abs

/**
 * The viewer's crop mode: a frame over the photo with the parts outside it dimmed. [onShow] resets
 * the frame to the whole area; [cropRect] is the chosen part, as fractions of the view (0..1). A drag
 * of a side or corner of the frame moves it.
 */
class PhotoCropView(context: Context) : View(context) {
    @JvmField val cropRect = RectF(0f, 0f, 1f, 1f)
    @JvmField var appeared = false
    private val dim = Paint().apply { color = 0x7f000000 }
    private val frame = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 3f }
    /** The sides a drag moves: -1 the left (top) one, 1 the right (bottom) one, 0 none. */
    private var dragX = 0
    private var dragY = 0

    /** The crop mode's animation has ended: the frame may take touches. */
    fun onAppeared() {
        appeared = true
    }

    fun onShow() {
        cropRect.set(0f, 0f, 1f, 1f)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!appeared || width == 0 || height == 0) return false
        val near = AndroidUtilities.dp(24f).toFloat()
        val l = cropRect.left * width; val t = cropRect.top * height
        val r = cropRect.right * width; val b = cropRect.bottom * height
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val inX = event.x in l - near..r + near
            val inY = event.y in t - near..b + near
            dragX = if (!inY) 0 else if (abs(event.x - l) < near) -1 else if (abs(event.x - r) < near) 1 else 0
            dragY = if (!inX) 0 else if (abs(event.y - t) < near) -1 else if (abs(event.y - b) < near) 1 else 0
            return dragX != 0 || dragY != 0
        }
        if (event.actionMasked != MotionEvent.ACTION_MOVE) return true
        // A side stops short of the opposite one, and the frame stays inside the view.
        val x = event.x.coerceIn(0f, width.toFloat()); val y = event.y.coerceIn(0f, height.toFloat())
        if (dragX < 0) cropRect.left = x.coerceAtMost(r - near) / width
        if (dragX > 0) cropRect.right = x.coerceAtLeast(l + near) / width
        if (dragY < 0) cropRect.top = y.coerceAtMost(b - near) / height
        if (dragY > 0) cropRect.bottom = y.coerceAtLeast(t + near) / height
        invalidate()
        return true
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
