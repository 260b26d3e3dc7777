/*
 * Replaces a run of text with a square gap sized for one custom emoji, and draws the emoji's
 * animated drawable into that gap afterwards. The text layout calls getSize to reserve width and
 * line height, then calls draw, which only records where the span landed. update pairs each span
 * of a layout with a drawable kept in an EmojiGroupedSpans. drawAnimatedEmojis, called after the
 * layout has drawn, paints each drawable at the recorded place. So the order is: update when the
 * text changes, then the layout's draw, then drawAnimatedEmojis.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.ReplacementSpan
import android.view.View
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import kotlin.math.max

/**
 * A custom emoji inside a text: it keeps the room of one emoji in the line, and
 * [drawAnimatedEmojis] draws each span's [AnimatedEmojiDrawable] where the text layout put it.
 */
open class AnimatedEmojiSpan @JvmOverloads constructor(
    @JvmField val documentId: Long,
    private val scale: Float,
    private var fontMetrics: Paint.FontMetricsInt?,
) : ReplacementSpan() {
    /**
     * Cache type for this span's drawable; 0 defers to the cacheType passed to update.
     */
    @JvmField var cacheType = 0
    @JvmField var fromEmojiKeyboard = false
    /**
     * Fixed side in pixels; 0 means side derives it from the font metrics.
     */
    private var size = 0
    private var preserveFontMetrics = false
    private var minimumLineHeight = 0
    /** Where the layout last drew the span: x, line top and bottom. */
    internal var drawnX = Float.NaN
    internal var drawnTop = 0
    internal var drawnBottom = 0

    /**
     * Uses a scale of 1.2, so the emoji is 1.2 times as tall as the font's ascent-to-descent
     * height.
     */
    constructor(documentId: Long, fontMetrics: Paint.FontMetricsInt?) : this(documentId, 1.2f, fontMetrics)

    constructor(document: TLRPC.Document, fontMetrics: Paint.FontMetricsInt?) : this(document.id, 1.2f, fontMetrics) {
        AnimatedEmojiDrawable.remember(UserConfig.selectedAccount, document)
    }

    /** Fixes the emoji's side in pixels instead of taking it from the font. */
    fun setSize(size: Int): AnimatedEmojiSpan = apply { this.size = size }

    /** Keeps the line's own font metrics instead of growing them to the emoji. */
    fun setPreserveFontMetrics(preserve: Boolean) {
        preserveFontMetrics = preserve
    }

    fun setMinimumLineHeight(height: Int) {
        minimumLineHeight = height
    }

    /**
     * Side of the emoji square: the fixed size when set, else the font height of the given metrics
     * (or of the paint when none were given) times scale, at least 1. Example: ascent -15, descent
     * 5 and scale 1.2 give 24.
     */
    private fun side(paint: Paint): Int {
        if (size > 0) return size
        val fm = fontMetrics ?: paint.fontMetricsInt
        return ((fm.descent - fm.ascent) * scale).toInt().coerceAtLeast(1)
    }

    /**
     * Returns the side as the span's width. Unless preserveFontMetrics is set, it also widens the
     * line's metrics evenly above and below so the emoji fits and the line is at least
     * minimumLineHeight tall. Example: paint ascent -15, descent 5 and side 24 give extra 2, so
     * ascent -17 and descent 7; with minimumLineHeight 30 a further 3 goes to each side, giving
     * -20 and 10. A side smaller than the font keeps the font's own metrics.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val s = side(paint)
        if (fm != null && !preserveFontMetrics) {
            val own = paint.fontMetricsInt
            val extra = (s - (own.descent - own.ascent)) / 2
            val line = max(s, minimumLineHeight)
            fm.ascent = own.ascent - max(extra, 0) - (line - s) / 2
            fm.descent = own.descent + max(extra, 0) + (line - s) / 2
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        return s
    }

    /**
     * Draws nothing: the emoji comes later from drawAnimatedEmojis, which reads these recorded
     * coordinates. A span the layout never drew keeps drawnX as NaN and is skipped there.
     */
    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        drawnX = x
        drawnTop = top
        drawnBottom = bottom
    }

    /** Calls that an emoji frame changed and the view that shows it should redraw. */
    fun interface InvalidateHolder {
        fun invalidate()
    }

    /** The emoji spans of one text layout with their drawables, made by [update]. */
    class EmojiGroupedSpans {
        /**
         * Pairs in the layout's span order; a drawable stays with the same span object across
         * update calls.
         */
        @JvmField val holders = ArrayList<Pair<AnimatedEmojiSpan, AnimatedEmojiDrawable>>()
        @JvmField var layout: Layout? = null
        internal var view: View? = null

        fun isEmpty(): Boolean = holders.isEmpty()
    }

    companion object {
        /**
         * Matches [stack] to the emoji spans of [layout]: one drawable per span, kept across calls
         * while the span stays. Returns null when the layout has none.
         */
        @JvmStatic
        fun update(cacheType: Int, view: View?, invalidateParent: Boolean, stack: EmojiGroupedSpans?, layout: Layout?): EmojiGroupedSpans? {
            val text = layout?.text as? Spanned
            val spans = text?.getSpans(0, text.length, AnimatedEmojiSpan::class.java)
            // With no layout, no spanned text or no emoji spans, the group's drawables are
            // detached and null is returned, so callers drop their stack.
            if (spans.isNullOrEmpty()) {
                release(view, stack)
                return null
            }
            // Reuses the given group so that drawables of spans still present keep their state;
            // spans are matched by identity through the old map.
            val result = stack ?: EmojiGroupedSpans()
            val old = result.holders.associate { it.first to it.second }
            result.holders.clear()
            for (span in spans) {
                // A span not seen before gets a new drawable, attached to view so its frames
                // redraw that view.
                val drawable = old[span] ?: AnimatedEmojiDrawable(UserConfig.selectedAccount, if (span.cacheType != 0) span.cacheType else cacheType, span.documentId)
                    .also { it.addView(view) }
                result.holders += span to drawable
            }
            // Drawables whose spans left the text are detached from the view stored on the
            // previous call.
            for ((span, drawable) in old) if (span !in spans) drawable.removeView(result.view)
            result.layout = layout
            result.view = view
            return result
        }

        /**
         * Detaches every drawable from view and empties the group; a null group is ignored.
         */
        @JvmStatic
        fun release(view: View?, stack: EmojiGroupedSpans?) {
            stack ?: return
            for ((_, drawable) in stack.holders) drawable.removeView(view)
            stack.holders.clear()
        }

        /**
         * Draws the emoji of [stack] at the places [layout] drew their spans (the layout must have
         * been drawn first), shifted by [offset] in y; [alpha] and [colorFilter] apply to every emoji.
         */
        @JvmStatic
        @JvmOverloads
        fun drawAnimatedEmojis(
            canvas: Canvas, layout: Layout?, stack: EmojiGroupedSpans?, offset: Float, spoilers: List<*>?,
            boundTop: Float, boundBottom: Float, drawingYOffset: Float, alpha: Float, colorFilter: ColorFilter? = null,
        ) {
            if (layout == null || stack == null) return
            for ((span, drawable) in stack.holders) {
                if (span.drawnX.isNaN()) continue
                // Without a fixed size, the emoji is as tall as the line the layout drew it on.
                val side = if (span.size > 0) span.size else span.drawnBottom - span.drawnTop
                val cy = (span.drawnTop + span.drawnBottom) / 2f + offset
                // Skips emoji that lie wholly above or below the visible band. The test runs only
                // when boundBottom exceeds boundTop, so passing equal bounds draws every emoji.
                // Example: drawn top 10, bottom 34 and offset 0 give centre 22 and side 24,
                // spanning 10 to 34 before drawingYOffset is added.
                if (boundBottom > boundTop && (cy + side / 2f + drawingYOffset < boundTop || cy - side / 2f + drawingYOffset > boundBottom)) continue
                // The square starts at the recorded x and is centred on the line vertically;
                // offset moves it, while drawingYOffset only enters the culling test.
                drawable.setBounds(span.drawnX.toInt(), (cy - side / 2f).toInt(), (span.drawnX + side).toInt(), (cy + side / 2f).toInt())
                // Alpha 0..1 maps to 0..255, clamped; 0.5 gives 127.
                drawable.alpha = (255 * alpha).toInt().coerceIn(0, 255)
                drawable.colorFilter = colorFilter
                drawable.draw(canvas)
            }
        }
    }
}
