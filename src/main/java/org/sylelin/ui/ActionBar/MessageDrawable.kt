/*
 * Draws a chat message bubble as one filled path. The outline comes from the bounds, the neighbour
 * flags set by setTop and the active theme package's bubble style, and is cached in a
 * PathDrawParams that is rebuilt only when the bounds, the neighbour flags or the active theme
 * object change. The fill colour is read from Theme on every draw, so colour changes need no
 * rebuild, and the alpha from setAlpha scales the colour's own alpha.
 */
package org.sylelin.ui.ActionBar

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.themes.ThemeApplier
import org.sylelin.themes.ThemeBubbleSeam

/**
 * A message bubble: a rounded rect in the in- or out-message colour (the selected colour while
 * selected), with a smaller corner at the tail side. [PathDrawParams] lets several bubbles of one
 * frame share their outline (e.g. skeleton placeholders).
 */
class MessageDrawable @JvmOverloads constructor(
    @JvmField val isOut: Boolean,
    @JvmField val isSelected: Boolean,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : Drawable() {

    /** An outline cache: one path, rebuilt only when the bounds change. */
    class PathDrawParams {
        @JvmField val path = Path()
        /**
         * Bounds the path was last built for; emptying it forces the next draw to rebuild, because
         * draw never runs with empty bounds.
         */
        internal val lastRect = Rect()
        /**
         * Compared by identity with ThemeApplier.active(), so switching to another theme object
         * rebuilds the path even at the same size.
         */
        internal var themeStamp: Any? = null

        fun invalidatePath(bounds: Rect): Boolean {
            if (bounds == lastRect) return false
            lastRect.set(bounds)
            return true
        }
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ownParams = PathDrawParams()
    private var pathDrawParams: PathDrawParams? = null
    private var topNear = false
    private var bottomNear = false
    private val rect = RectF()

    fun setPathDrawCacheParams(params: PathDrawParams?) {
        pathDrawParams = params
    }

    /** Whether the message above/below is from the same sender (smaller corners there). */
    fun setTop(top: Int, backgroundWidth: Int, backgroundHeight: Int, topNear: Boolean, bottomNear: Boolean) {
        // A changed neighbour flag changes the corner radii, so both caches are emptied to force a
        // rebuild; the shared one is emptied too, which makes every bubble using it rebuild on its
        // next draw.
        if (this.topNear != topNear || this.bottomNear != bottomNear) {
            ownParams.lastRect.setEmpty()
            pathDrawParams?.lastRect?.setEmpty()
        }
        this.topNear = topNear
        this.bottomNear = bottomNear
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (b.isEmpty) return
        val params = pathDrawParams ?: ownParams
        if (params.invalidatePath(b) || params.themeStamp !== ThemeApplier.active()) {
            params.themeStamp = ThemeApplier.active()
            // An active theme package shapes the bubble: its large radius, its near radius, its tail.
            val style = ThemeBubbleSeam.styleFor(isOut, !topNear, !bottomNear, !bottomNear, false)
            // Without a style the large radius is 16 dp; with one, it is the second entry of
            // radiiDp.
            val big = AndroidUtilities.dp(style?.radiiDp?.get(1) ?: 16f).toFloat()
            val small = AndroidUtilities.dp(style?.nearDp ?: 6f).toFloat()
            // Only a NONE tail rounds the tail corner fully; any other tail, or no style at all,
            // gives it the small radius.
            val tail = if (style?.tail == ThemeBubbleSeam.Tail.NONE) big else small
            // Worked case without a style, outgoing with topNear true: tl 16 dp, tr 6 dp, br 6 dp
            // (the tail), bl 16 dp; an incoming bubble mirrors this, with its small corners on the
            // left.
            val tl = if (!isOut && topNear) small else big
            val tr = if (isOut && topNear) small else big
            val br = if (isOut) tail else big
            val bl = if (!isOut) tail else big
            rect.set(b)
            params.path.rewind()
            // Radii go in x,y pairs clockwise from top-left: top-left, top-right, bottom-right,
            // bottom-left.
            params.path.addRoundRect(rect, floatArrayOf(tl, tl, tr, tr, br, br, bl, bl), Path.Direction.CW)
        }
        val key = when {
            isOut && isSelected -> Theme.key_chat_outBubbleSelected
            isOut -> Theme.key_chat_outBubble
            isSelected -> Theme.key_chat_inBubbleSelected
            else -> Theme.key_chat_inBubble
        }
        // Setting color overwrites the paint's alpha, so the setAlpha value is saved first,
        // multiplied in, then restored; without the restore the alpha would shrink on every draw.
        // Example: setAlpha(128) with an opaque colour gives 255 * 128 / 255 = 128.
        val alpha = paint.alpha
        paint.color = Theme.getColor(key, resourcesProvider)
        paint.alpha = paint.alpha * alpha / 255
        canvas.drawPath(params.path, paint)
        paint.alpha = alpha
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
