/*
 * Implements a seek bar drawn inside a parent view, which forwards touches to onTouch and calls
 * draw. A drag lives only in dragX until the finger lifts. Then progress is set and the delegate
 * is called. A cancel discards the drag. setSize must run before touches, because hit testing and
 * the release position use the stored width and height.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import org.sylelin.messenger.AndroidUtilities

/**
 * The seek bar of an audio player drawn into its parent view: a track, the played part and a
 * thumb that can be dragged; the delegate gets the chosen position (0..1) when the drag ends.
 */
class SeekBar(private var parent: View?) {
    /** Gets the position (0..1) the user seeks to. */
    fun interface SeekBarDelegate {
        fun onSeekBarDrag(progress: Float)
    }

    private var delegate: SeekBarDelegate? = null
    private var width = 0
    private var height = 0
    private var progress = 0f
    private var dragging = false
    private var dragX = 0f
    private var backgroundColor = 0
    private var cacheColor = 0
    private var progressColor = 0
    private var thumbColor = 0
    private var selectedColor = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    /**
     * Computed on each access, so it follows the current dp scale.
     */
    private val thumbRadius get() = AndroidUtilities.dp(6).toFloat()

    fun setDelegate(delegate: SeekBarDelegate?) {
        this.delegate = delegate
    }

    fun setParent(view: View?) {
        parent = view
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun isDragging(): Boolean = dragging

    fun setProgress(value: Float) {
        // Values outside 0..1 are clamped. For example, 1.4 is stored as 1.
        progress = value.coerceIn(0f, 1f)
        parent?.invalidate()
    }

    fun setColors(background: Int, cache: Int, progress: Int, thumb: Int, selected: Int) {
        backgroundColor = background
        cacheColor = cache
        progressColor = progress
        thumbColor = thumb
        selectedColor = selected
    }

    /** A touch at x, y of the bar; true while the bar handles it. */
    fun onTouch(action: Int, x: Float, y: Float): Boolean {
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                val slop = AndroidUtilities.dp(12)
                // The hit area reaches 12dp beyond every edge, so a touch just above or past the
                // thin track still starts a drag.
                if (y >= -slop && y <= height + slop && x >= -slop && x <= width + slop) {
                    dragging = true
                    // Clamping means a touch in the slack left of the bar starts the drag at 0.
                    dragX = x.coerceIn(0f, width.toFloat())
                    // Asks the parent's parent not to steal the following move events, so it does
                    // not scroll them away.
                    parent?.parent?.requestDisallowInterceptTouchEvent(true)
                    parent?.invalidate()
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> if (dragging) {
                dragX = x.coerceIn(0f, width.toFloat())
                parent?.invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                // Only a lift commits. The width check avoids dividing by zero before setSize. For
                // example, dragX 150 on width 300 gives progress 0.5.
                if (action == MotionEvent.ACTION_UP && width > 0) {
                    progress = dragX / width
                    delegate?.onSeekBarDrag(progress)
                }
                parent?.invalidate()
                return true
            }
        }
        return false
    }

    fun draw(canvas: Canvas) {
        val cy = height / 2f
        val h = AndroidUtilities.dp(2).toFloat()
        // While dragging, the thumb follows the finger instead of the committed progress.
        val shown = if (dragging && width > 0) dragX / width else progress
        paint.color = backgroundColor
        // The track is inset by the thumb radius at both ends so the thumb circle fits at 0 and 1.
        rect.set(thumbRadius, cy - h / 2, width - thumbRadius, cy + h / 2)
        canvas.drawRoundRect(rect, h, h, paint)
        // With width 300px and a radius of 18px, progress 0.5 puts the thumb at 18 + 264 × 0.5 =
        // 150.
        val x = thumbRadius + (width - thumbRadius * 2) * shown
        paint.color = progressColor
        rect.set(thumbRadius, cy - h / 2, x, cy + h / 2)
        canvas.drawRoundRect(rect, h, h, paint)
        paint.color = if (dragging) selectedColor else thumbColor
        // The thumb grows by 1.3 times while held.
        canvas.drawCircle(x, cy, if (dragging) thumbRadius * 1.3f else thumbRadius, paint)
    }
}
