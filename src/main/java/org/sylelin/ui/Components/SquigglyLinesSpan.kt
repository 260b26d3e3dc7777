/*
 * A marker span that leaves the text paint untouched. Callers draw its effect by passing a
 * laid-out text to drawOnText, which strokes a wave under every marked run. A run that wraps is
 * split per line, so each line gets its own wave between the run's horizontal bounds on that line.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.Layout
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import org.sylelin.messenger.AndroidUtilities

/** Marks changed text; [drawOnText] draws a wavy line under each marked run. */
class SquigglyLinesSpan : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {}

    companion object {
        /**
         * The paint and path are shared by every drawOnText call, so calls must not overlap on
         * different threads.
         */
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
        private val path = Path()

        /** Draws the wavy lines of the layout's marked runs, in the text colour. */
        @JvmStatic
        fun drawOnText(canvas: Canvas, layout: Layout?) {
            val text = layout?.text as? Spanned ?: return
            val spans = text.getSpans(0, text.length, SquigglyLinesSpan::class.java)
            if (spans.isEmpty()) return
            paint.color = layout.paint.color
            paint.strokeWidth = AndroidUtilities.dpf2(1f)
            val step = AndroidUtilities.dpf2(3f)
            val amp = AndroidUtilities.dpf2(1.2f)
            for (span in spans) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                // Skips spans that are detached or empty.
                if (start < 0 || end <= start) continue
                for (line in layout.getLineForOffset(start)..layout.getLineForOffset(end)) {
                    val from = maxOf(start, layout.getLineStart(line))
                    val to = minOf(end, layout.getLineEnd(line))
                    if (to <= from) continue
                    val x1 = layout.getPrimaryHorizontal(from)
                    // When the run reaches the end of the line, the line's right edge is used so
                    // the wave covers up to that edge.
                    val x2 = if (to >= layout.getLineEnd(line)) layout.getLineRight(line) else layout.getPrimaryHorizontal(to)
                    val y = layout.getLineBaseline(line) + AndroidUtilities.dpf2(3f)
                    path.rewind()
                    path.moveTo(minOf(x1, x2), y)
                    var x = minOf(x1, x2)
                    var up = true
                    // Each 3dp step is half a wave, curving 1.2dp alternately above and below the
                    // line. The last step can pass the run's end: a 10dp run is drawn as 4 steps
                    // covering 12dp.
                    while (x < maxOf(x1, x2)) {
                        path.quadTo(x + step / 2, y + if (up) -amp else amp, x + step, y)
                        x += step
                        up = !up
                    }
                    canvas.drawPath(path, paint)
                }
            }
        }
    }
}
