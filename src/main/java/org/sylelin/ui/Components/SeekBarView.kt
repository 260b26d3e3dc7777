/*
 * Draws a horizontal slider and handles its own touches. onTouchEvent maps the finger's x across
 * the width between the thumb insets, snaps the value to stops when separators are set, and stores
 * it through the clamping progress setter, which redraws. The delegate gets intermediate values
 * only with setReportChanges on, and always gets one final value on release.
 */
package org.sylelin.ui.Components

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * A horizontal slider: a track, optional stop marks and a round thumb. Progress runs 0..1; the delegate hears
 * of drags (while dragging when [setReportChanges] is on) and of the release.
 */
class SeekBarView(context: Context) : View(context) {

    interface SeekBarViewDelegate {
        /** [stop] is true when the finger is lifted. */
        fun onSeekBarDrag(stop: Boolean, progress: Float)
        /**
         * By default there are no steps and no description.
         */
        fun getStepsCount(): Int = 0
        fun getContentDescription(): CharSequence? = null
    }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var delegate: SeekBarViewDelegate? = null
    private var separators = 0
    private var reportChanges = false
    private var dragging = false

    var progress: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    fun setProgress(value: Float, animated: Boolean = false) {
        progress = value
    }

    fun setDelegate(delegate: SeekBarViewDelegate?) {
        this.delegate = delegate
        // The description is read once, when the delegate is set.
        contentDescription = delegate?.getContentDescription()
    }

    /** Splits the track into [count] equal steps (count + 1 stops); a drag snaps to the stops when there are any. */
    fun setSeparatorsCount(count: Int) {
        separators = count
        invalidate()
    }

    fun setReportChanges(report: Boolean) {
        reportChanges = report
    }

    private val thumbRadius get() = AndroidUtilities.dp(8f).toFloat()

    override fun onDraw(canvas: Canvas) {
        val left = thumbRadius
        val right = width - thumbRadius
        val cy = height / 2f
        // The colours come from the default theme on every draw, not from any resources provider.
        trackPaint.color = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText)
        activePaint.color = Theme.getColor(Theme.key_windowBackgroundWhiteBlueText)
        trackPaint.strokeWidth = AndroidUtilities.dp(2f).toFloat()
        activePaint.strokeWidth = trackPaint.strokeWidth
        val x = left + (right - left) * progress
        canvas.drawLine(left, cy, right, cy, trackPaint)
        canvas.drawLine(left, cy, x, cy, activePaint)
        // separators + 1 dots are drawn. The break at 0 avoids dividing by zero. With 4 separators
        // and a track from 24 to 276, dots fall at 24, 87, 150, 213 and 276.
        for (i in 0..separators) {
            if (separators == 0) break
            val sx = left + (right - left) * i / separators
            // Dots at or before the thumb take the active colour.
            canvas.drawCircle(sx, cy, AndroidUtilities.dp(3f).toFloat(), if (sx <= x) activePaint else trackPaint)
        }
        canvas.drawCircle(x, cy, thumbRadius, activePaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The floor of 1 keeps a view narrower than the thumb from dividing by zero.
        val span = (width - 2 * thumbRadius).coerceAtLeast(1f)
        var p = ((event.x - thumbRadius) / span).coerceIn(0f, 1f)
        // This rounds to the nearest stop. With 4 steps, 0.6 becomes round(2.4) / 4 = 0.5.
        if (separators > 0) p = Math.round(p * separators).toFloat() / separators
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                dragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
                // Moves within the same stop report nothing, so the delegate hears each change
                // once.
                if (p != progress) {
                    progress = p
                    if (reportChanges) delegate?.onSeekBarDrag(false, p)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A release is reported only after a down or move started a drag, so a stray UP
                // alone does nothing.
                if (dragging) {
                    dragging = false
                    progress = p
                    delegate?.onSeekBarDrag(true, p)
                }
            }
        }
        // Every event is consumed so that this view keeps the whole gesture.
        return true
    }
}
