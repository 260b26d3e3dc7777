/*
 * Draws a tooltip entirely in onDraw. The text is laid out once per width and cached, and the box
 * is sized to the text and slid along the view to sit over the anchor set by setJointPx. For the
 * top and bottom directions, a small triangle joins the box to the anchor. The setters return this
 * for chaining, and those that affect the text drop the cached layout. show and hide fade the view
 * in and out and share one delayed hide runnable.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * A tooltip bubble drawn inside its parent frame: a rounded box with a text and an arrow (the joint)
 * pointing at an anchor, on the side given by [direction] (0 left, 1 top, 2 right, 3 bottom). [show]
 * fades it in and, unless the duration is negative, hides it again after that many milliseconds.
 */
open class HintView2(context: Context, private val direction: Int) : View(context) {

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = AndroidUtilities.dp(14f).toFloat()
        color = 0xffffffff.toInt()
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Theme.getColor(Theme.key_undo_background) }
    private val closePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xffffffff.toInt(); style = Paint.Style.STROKE; strokeWidth = AndroidUtilities.dp(1.5f).toFloat()
    }
    private var text: CharSequence? = null
    /**
     * Cached text layout, cleared by any setter that changes the text, width limit, alignment,
     * line mode or close button.
     */
    private var layout: StaticLayout? = null
    private var multiline = false
    private var align = Layout.Alignment.ALIGN_NORMAL
    private var duration = 3500L
    private var hideByTouch = true
    private var scale = false
    private var closeButton = false
    private var rounding = AndroidUtilities.dp(8f).toFloat()
    /**
     * Zero means no limit beyond the view's width.
     */
    private var maxWidthPx = 0
    private var jointX = 0f
    private var jointTranslate = 0f
    private var shown = false
    private var onHidden: Runnable? = null
    private val hideRunnable = Runnable { hide() }
    private val box = RectF()
    private val path = Path()

    init {
        visibility = GONE
    }

    fun setMultilineText(multiline: Boolean): HintView2 = apply { this.multiline = multiline; layout = null }
    fun setTextAlign(alignment: Layout.Alignment): HintView2 = apply { align = alignment; layout = null }
    /** Milliseconds the hint stays after [show]; negative keeps it until [hide]. */
    fun setDuration(duration: Long): HintView2 = apply { this.duration = duration }
    fun setDuration(duration: Int): HintView2 = setDuration(duration.toLong())
    fun setHideByTouch(hideByTouch: Boolean): HintView2 = apply { this.hideByTouch = hideByTouch }
    fun useScale(scale: Boolean): HintView2 = apply { this.scale = scale }
    fun setCloseButton(closeButton: Boolean): HintView2 = apply { this.closeButton = closeButton; layout = null }
    fun setRounding(roundingDp: Float): HintView2 = apply { rounding = AndroidUtilities.dp(roundingDp).toFloat() }
    fun setMaxWidthPx(maxWidthPx: Int): HintView2 = apply { this.maxWidthPx = maxWidthPx; layout = null }

    fun setText(text: CharSequence?): HintView2 = apply { this.text = text; layout = null; invalidate() }
    fun getText(): CharSequence? = text
    fun getTextPaint(): TextPaint = textPaint

    /** Where the arrow points: [jointX] 0..1 along the side, plus [translatePx] pixels. */
    fun setJointPx(jointX: Float, translatePx: Float): HintView2 = apply {
        this.jointX = jointX; jointTranslate = translatePx; invalidate()
    }

    /**
     * Runs after the fade-out ends, once the view is GONE.
     */
    fun setOnHiddenListener(listener: Runnable?): HintView2 = apply { onHidden = listener }

    fun shown(): Boolean = shown

    fun show(): HintView2 {
        // Drops a pending hide from an earlier show, so it cannot cut this one short.
        AndroidUtilities.cancelRunOnUIThread(hideRunnable)
        shown = true
        visibility = VISIBLE
        animate().cancel()
        alpha = 0f
        if (scale) { scaleX = 0.8f; scaleY = 0.8f }
        animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(180).start()
        // A duration of 0 hides the hint at once; a negative one schedules nothing.
        if (duration >= 0) AndroidUtilities.runOnUIThread(hideRunnable, duration)
        return this
    }

    fun hide() {
        AndroidUtilities.cancelRunOnUIThread(hideRunnable)
        if (!shown) return
        shown = false
        animate().cancel()
        animate().alpha(0f).setDuration(150).withEndAction {
            visibility = GONE
            onHidden?.run()
        }.start()
    }

    /**
     * The text width is the view width less 11dp padding on each side and 22dp for a close button,
     * capped by maxWidthPx. On one line it is also shrunk to the text's own width. At 2x density
     * in a 300px view with no limit or close button, single-line text measuring 120px gets 120,
     * and longer text gets 256.
     */
    private fun textLayout(width: Int): StaticLayout? {
        val t = text ?: return null
        val close = if (closeButton) AndroidUtilities.dp(22f) else 0
        var w = width - AndroidUtilities.dp(22f) - close
        if (maxWidthPx > 0) w = min(w, maxWidthPx)
        if (!multiline) w = min(w, ceil(textPaint.measureText(t, 0, t.length)).toInt())
        // A view too narrow for any text draws nothing at all.
        if (w <= 0) return null
        val l = layout
        // Reuses the cached layout while the width is unchanged.
        if (l != null && l.width == w) return l
        return StaticLayout.Builder.obtain(t, 0, t.length, textPaint, w).setAlignment(align)
            .setMaxLines(if (multiline) Int.MAX_VALUE else 1).build().also { layout = it }
    }

    override fun onDraw(canvas: Canvas) {
        val l = textLayout(width) ?: return
        val pad = AndroidUtilities.dp(11f).toFloat()
        val arrow = AndroidUtilities.dp(6f).toFloat()
        var textW = 0f
        // The box fits the widest line, which can be narrower than the layout width for wrapped
        // text.
        for (i in 0 until l.lineCount) textW = max(textW, l.getLineWidth(i))
        val close = if (closeButton) AndroidUtilities.dp(22f) else 0
        val boxW = textW + pad * 2 + close
        val boxH = l.height + AndroidUtilities.dp(14f).toFloat()
        // With jointX 0.5 and 20px on a 300px view, the arrow points at x = 170.
        val anchor = jointX * width + jointTranslate
        // Centres the box on the anchor but keeps it inside the view.
        val left = (anchor - boxW / 2f).coerceIn(0f, max(0f, width - boxW))
        // Top leaves room above the box for the arrow, and bottom leaves room below it. Left and
        // right centre the box vertically and draw no arrow.
        val top = when (direction) { 1 -> arrow; 3 -> height - boxH - arrow; else -> (height - boxH) / 2f }
        box.set(left, top, left + boxW, top + boxH)
        canvas.drawRoundRect(box, rounding, rounding, backgroundPaint)
        if (direction == 1 || direction == 3) {
            // Keeps the arrow's base off the rounded corners, even when the anchor lies beyond the
            // box.
            val x = anchor.coerceIn(box.left + rounding + arrow, box.right - rounding - arrow)
            val y = if (direction == 1) box.top else box.bottom
            val tip = if (direction == 1) y - arrow else y + arrow
            path.rewind(); path.moveTo(x - arrow, y); path.lineTo(x, tip); path.lineTo(x + arrow, y); path.close()
            canvas.drawPath(path, backgroundPaint)
        }
        canvas.save()
        // The text starts 11dp in and 7dp down, which is half of the 14dp added to the box height.
        canvas.translate(box.left + pad, box.top + AndroidUtilities.dp(7f))
        l.draw(canvas)
        canvas.restore()
        if (closeButton) {
            // The cross sits in the 22dp reserved at the right edge, moved 4dp further in.
            val cx = box.right - close / 2f - AndroidUtilities.dp(4f)
            val cy = box.centerY()
            val r = AndroidUtilities.dp(4f).toFloat()
            canvas.drawLine(cx - r, cy - r, cx + r, cy + r, closePaint)
            canvas.drawLine(cx - r, cy + r, cx + r, cy - r, closePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!shown) return false
        // Touches are tested against the box drawn last, so before the first draw nothing is
        // inside.
        val inside = box.contains(event.x, event.y)
        // On a press, hideByTouch hides the hint wherever the press lands. Otherwise only a press
        // on the box with a close button hides it. The press is consumed only inside the box, so
        // touches outside pass through to views below.
        if (event.action == MotionEvent.ACTION_DOWN && (hideByTouch || closeButton && inside)) {
            if (hideByTouch || inside) hide()
            return inside
        }
        // Later events of a gesture are likewise claimed only inside the box.
        return inside
    }

    companion object {
        /** A width that breaks [text] into two lines of about equal length, at the space nearest its middle. */
        @JvmStatic
        fun cutInFancyHalf(text: CharSequence, paint: TextPaint): Int {
            // For "hello big world", the middle index is 7 and both spaces, at 5 and 9, are two
            // away. The strict comparison keeps the first, so the width is the wider of "hello"
            // and "big world", plus one pixel.
            val s = text.toString()
            val mid = s.length / 2
            var best = -1
            for (i in s.indices) if (s[i] == ' ' && (best < 0 || abs(i - mid) < abs(best - mid))) best = i
            // With no space the text cannot be split, so its full width is returned.
            if (best < 0) return ceil(paint.measureText(s)).toInt()
            return ceil(max(paint.measureText(s, 0, best), paint.measureText(s, best + 1, s.length))).toInt() + 1
        }
    }
}
