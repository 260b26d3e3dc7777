package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** Draws the finger's strokes over a photo in the viewer's edit colour. */
class PhotoPaintView(context: Context, private val resourcesProvider: Theme.ResourcesProvider?) : View(context) {
    private val brush = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = AndroidUtilities.dp(4f).toFloat(); strokeCap = Paint.Cap.ROUND }
    @JvmField val path = Path()

    init {
        updateColors()
    }

    fun updateColors() {
        brush.color = Theme.getColor(Theme.key_chat_editMediaButton, resourcesProvider)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) = canvas.drawPath(path, brush)
}
