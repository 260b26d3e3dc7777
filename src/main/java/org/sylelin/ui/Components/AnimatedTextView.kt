/*
 * Draws a single line of text itself and measures to that text plus padding. setText with
 * animation runs a 220 ms animator from 0 to 1, and onDraw uses its progress to fade and raise the
 * previous text while the new one fades in and rises from below into place. Without animation, or
 * while the view is detached, the text switches at once.
 */
package org.sylelin.ui.Components

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import kotlin.math.ceil

/**
 * A one-line text view that cross-fades to a new text: [setText] with animated = true slides the old
 * text out and the new one in.
 */
open class AnimatedTextView(context: Context) : View(context) {
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = AndroidUtilities.dp(14f).toFloat() }
    private var text: CharSequence = ""
    private var oldText: CharSequence? = null
    private var progress = 1f
    private var animator: ValueAnimator? = null
    private var gravity = Gravity.START

    fun getText(): CharSequence = text

    @JvmOverloads
    fun setText(text: CharSequence?, animated: Boolean = true) {
        val value = text ?: ""
        // Equal text, with null counted as empty, does nothing, so a running animation is not
        // restarted.
        if (TextUtils.equals(this.text, value)) return
        animator?.cancel()
        if (animated && isAttachedToWindow) {
            // The text shown until now becomes the outgoing one; if an earlier animation was cut
            // short, its outgoing text is dropped.
            oldText = this.text
            progress = 0f
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 220
                addUpdateListener { progress = it.animatedValue as Float; invalidate() }
                start()
            }
        } else {
            oldText = null
            progress = 1f
        }
        this.text = value
        requestLayout()
        invalidate()
    }

    fun setTextSize(px: Float) {
        paint.textSize = px
        requestLayout()
    }

    fun setTextColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setTypeface(typeface: Typeface?) {
        paint.typeface = typeface
        requestLayout()
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = ceil(paint.measureText(text, 0, text.length)).toInt() + paddingLeft + paddingRight
        val fm = paint.fontMetricsInt
        val h = fm.descent - fm.ascent + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val fm = paint.fontMetrics
        // Centres the font's ascent-to-descent box vertically. Example: height 40, ascent -15 and
        // descent 5 give a baseline of (40 - 20) / 2 + 15 = 25.
        val baseline = (height - (fm.descent - fm.ascent)) / 2f - fm.ascent
        // At progress 0 the new text sits dp(8) lower and moves up to the baseline, while the old
        // text moves from the baseline up by dp(8).
        val shift = AndroidUtilities.dp(8f) * (1f - progress)
        val alpha = paint.alpha
        oldText?.takeIf { progress < 1f }?.let {
            paint.alpha = (alpha * (1f - progress)).toInt()
            canvas.drawText(it, 0, it.length, x(it), baseline - AndroidUtilities.dp(8f) * progress, paint)
        }
        paint.alpha = (alpha * progress).toInt()
        canvas.drawText(text, 0, text.length, x(text), baseline + shift, paint)
        paint.alpha = alpha
    }

    private fun x(t: CharSequence): Float {
        val w = paint.measureText(t, 0, t.length)
        // Only the horizontal gravity bits count. Centring ignores padding, end aligns to the
        // right padding edge, and anything else starts at the left padding.
        return when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.CENTER_HORIZONTAL -> (width - w) / 2f
            Gravity.END, Gravity.RIGHT -> width - paddingRight - w
            else -> paddingLeft.toFloat()
        }
    }
}
