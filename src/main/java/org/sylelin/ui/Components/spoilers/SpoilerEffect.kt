/*
 * Covers spoiler text with a translucent rounded box and a fixed dot pattern, using one drawable
 * per line piece of each spoiler span. addSpoilers builds those pieces from a Layout or reuses
 * pooled ones. renderWithRipple first draws the text clipped out of every still-covered area, then
 * draws the pieces over it. startRipple animates a circular hole from a tap point, and each frame
 * invalidates the parent view so the next render uses the larger hole. The text clip and the drawn
 * cover both come from coveredPath, so they always agree.
 */
package org.sylelin.ui.Components.spoilers

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.Spanned
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.Components.TextStyleSpan
import java.util.Stack
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlin.math.min

/**
 * Hides a piece of text under a field of dots until it is tapped: a ripple from the tap uncovers
 * the text and, when it ends, the ripple-end callback runs.
 */
class SpoilerEffect : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Opaque mid grey until setColor is called; renderWithRipple sets the text colour or the given
     * spoiler colour before each draw.
     */
    private var color = 0xff808080.toInt()
    private var rippleX = 0f
    private var rippleY = 0f
    /** Radius of the uncovered circle; negative while covered. */
    private var rippleRadius = -1f
    private var rippleAnimator: ValueAnimator? = null
    private var onRippleEnd: Runnable? = null
    /**
     * The view invalidated on every ripple frame. addSpoilers sets it, and every renderWithRipple
     * call sets it again.
     */
    private var parentView: View? = null

    fun setColor(color: Int) {
        this.color = color
    }

    fun setOnRippleEndCallback(callback: Runnable?) {
        onRippleEnd = callback
    }

    /** Uncovers the text from ([x], [y]) out to [radius] px. */
    fun startRipple(x: Int, y: Int, radius: Float) {
        rippleX = x.toFloat()
        rippleY = y.toFloat()
        // A new tap restarts from radius 0 at the new point. Cancelling a running animator still
        // fires its onAnimationEnd, so the end callback can also run for the ripple that was cut
        // short.
        rippleAnimator?.cancel()
        rippleAnimator = ValueAnimator.ofFloat(0f, radius).apply {
            // The radius goes from 0 to radius in 400 ms with the default interpolator. It stays
            // at radius afterwards, so the piece stays uncovered until addSpoilers resets it.
            duration = 400
            addUpdateListener {
                rippleRadius = it.animatedValue as Float
                parentView?.invalidate()
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    onRippleEnd?.run()
                }
            })
            start()
        }
    }

    /** The part of the bounds still covered. */
    private fun coveredPath(out: Path): Path {
        // rewind keeps the path's storage, which lets renderWithRipple reuse one Path for every
        // piece.
        out.rewind()
        out.addRect(RectF(bounds), Path.Direction.CW)
        // A negative radius means nothing is uncovered yet, so the whole bounds rectangle is
        // returned.
        if (rippleRadius >= 0f) {
            val circle = Path()
            circle.addCircle(rippleX, rippleY, rippleRadius, Path.Direction.CW)
            // DIFFERENCE leaves the rectangle minus the circle. Example: for bounds 100×20 and a
            // ripple at (0, 10), a radius of 110 reaches every corner, so the covered path is
            // empty.
            out.op(circle, Path.Op.DIFFERENCE)
        }
        return out
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // An empty piece draws nothing, so zero-width pieces never reach the dot loop.
        if (b.isEmpty) return
        canvas.save()
        // Clipping to the covered path keeps both the box and the dots outside the uncovered
        // circle.
        canvas.clipPath(coveredPath(Path()))
        paint.color = color
        // The fixed alphas (0x30 for the box, 0xb0 for the dots) replace the alpha carried in
        // color.
        paint.alpha = 0x30
        val r = AndroidUtilities.dpf2(4f)
        canvas.drawRoundRect(RectF(b), r, r, paint)
        // a fixed dot pattern per piece, so the field does not flicker between frames
        paint.alpha = 0xb0
        // The dot grid is one step apart in both directions and starts half a step inside the
        // bounds, so a piece ten steps wide holds ten columns.
        val step = AndroidUtilities.dpf2(3f)
        val dot = AndroidUtilities.dpf2(0.8f)
        // The seed depends only on the piece's left and top, so a piece redraws the same dots on
        // every frame. Example: left 10, top 20 gives 310 + 340 = 650.
        var seed = b.left * 31 + b.top * 17
        var y = b.top + step / 2
        while (y < b.bottom) {
            var x = b.left + step / 2
            while (x < b.right) {
                // A linear congruential step on Int that wraps on overflow. A dot is drawn where
                // bits 16 and 17 of the new seed are both 0, which is about one grid point in
                // four.
                seed = seed * 1103515245 + 12345
                if ((seed ushr 16) and 3 == 0) canvas.drawCircle(x, y, dot, paint)
                x += step
            }
            y += step
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        /**
         * Adds to [spoilers] one effect per line piece of each spoiler run (TextStyleSpan with the
         * spoiler flag) of [layout], taking effects from [pool] first.
         */
        @JvmStatic
        fun addSpoilers(view: View?, layout: Layout, pool: Stack<SpoilerEffect>?, spoilers: MutableList<SpoilerEffect>) {
            // Only Spanned text can carry spans; plain text adds no pieces.
            val text = layout.text as? Spanned ?: return
            for (span in text.getSpans(0, text.length, TextStyleSpan::class.java)) {
                if (!span.isSpoiler()) continue
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                // Spans that are empty or report a negative start are skipped.
                if (start < 0 || end <= start) continue
                for (line in layout.getLineForOffset(start)..layout.getLineForOffset(end)) {
                    val from = max(start, layout.getLineStart(line))
                    val to = min(end, layout.getLineEnd(line))
                    if (to <= from) continue
                    val x1 = layout.getPrimaryHorizontal(from)
                    // A piece that reaches the line's end stretches to getLineRight(line) instead
                    // of the position of its last character.
                    val x2 = if (to >= layout.getLineEnd(line)) layout.getLineRight(line) else layout.getPrimaryHorizontal(to)
                    // Pooled effects are reset to covered, with no animator reference and no end
                    // callback, before they are reused.
                    val effect = if (pool != null && pool.isNotEmpty()) pool.pop() else SpoilerEffect()
                    effect.rippleRadius = -1f
                    effect.rippleAnimator = null
                    effect.onRippleEnd = null
                    effect.parentView = view
                    // min and max give a positive width when x2 is left of x1, as in right-to-left
                    // text. Example: x1 = 120 and x2 = 40 give 40..120, and the line's top and
                    // bottom give the height.
                    effect.setBounds(min(x1, x2).toInt(), layout.getLineTop(line), max(x1, x2).toInt(), layout.getLineBottom(line))
                    spoilers.add(effect)
                }
            }
        }

        /**
         * Draws [textLayout] with the covered parts of [spoilers] left out, then the spoilers in
         * [spoilersColor] (the text colour when -1). [view] is redrawn while a ripple runs.
         */
        @JvmStatic
        fun renderWithRipple(
            view: View?,
            invalidateParent: Boolean,
            spoilersColor: Int,
            verticalOffset: Int,
            patchedLayoutRef: AtomicReference<Layout?>?,
            textLayoutLeft: Int,
            textLayout: Layout,
            spoilers: List<SpoilerEffect>?,
            canvas: Canvas,
            useParentWidth: Boolean,
        ) {
            // With no spoilers the layout is drawn directly, without the clip and without
            // verticalOffset.
            if (spoilers.isNullOrEmpty()) {
                layoutDrawMaybe(textLayout, canvas)
                return
            }
            canvas.save()
            canvas.translate(0f, verticalOffset.toFloat())
            val path = Path()
            // Each clipOutPath removes one piece's covered area from the clip, so the text shows
            // only where nothing covers it. The clip takes the path's shape at the call, so
            // rewinding the shared path for the next piece is fine.
            for (spoiler in spoilers) {
                // Tying every piece to the current view makes its ripple frames invalidate the
                // view being drawn.
                spoiler.parentView = view
                canvas.clipOutPath(spoiler.coveredPath(path))
            }
            layoutDrawMaybe(textLayout, canvas)
            canvas.restore()
            // -1 means the colour of the text paint.
            val color = if (spoilersColor == -1) textLayout.paint.color else spoilersColor
            canvas.save()
            canvas.translate(0f, verticalOffset.toFloat())
            // Second pass, with the same offset: the covers are drawn over the text, and draw
            // clips each one to its own covered area.
            for (spoiler in spoilers) {
                spoiler.setColor(color)
                spoiler.draw(canvas)
            }
            canvas.restore()
            // When invalidateParent is set, the view's parent is redrawn once per call.
            if (invalidateParent) (view?.parent as? View)?.invalidate()
        }

        /** Draws the layout as it is. */
        @JvmStatic
        fun layoutDrawMaybe(layout: Layout, canvas: Canvas) {
            layout.draw(canvas)
        }
    }
}
