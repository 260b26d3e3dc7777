/*
 * Draws the highlight of a pressed link and gathers highlights per view. The caller obtains one
 * LinkPath per layout the link covers and fills it. LinkCollector then draws every collected link
 * on its parent's canvas and reports whether any is still fading in, so the caller can keep
 * redrawing. Adding, removing and clearing links invalidate the parent.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.text.style.CharacterStyle
import android.view.View
import android.widget.TextView
import org.sylelin.ui.ActionBar.Theme

/**
 * The highlight of a pressed link: the outline of the link's text ([obtainNewPath]) filled in the
 * theme's link-selection colour, fading in from the moment of the press at ([touchX], [touchY]).
 */
class LinkSpanDrawable<S : CharacterStyle>(
    @JvmField val span: S?,
    private val resourcesProvider: Theme.ResourcesProvider?,
    @JvmField val touchX: Float,
    @JvmField val touchY: Float,
    @JvmField val supportsLongPress: Boolean = true,
) {
    private val paths = ArrayList<LinkPath>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { pathEffect = LinkPath.roundedEffect }
    /**
     * The fade is measured from the moment this object is created.
     */
    private val start = SystemClock.elapsedRealtime()

    /** A new outline of this link, drawn with the others (one per layout the link spans). */
    fun obtainNewPath(): LinkPath = LinkPath(true).also { paths.add(it) }

    /** Draws the highlight; true while it still fades in. */
    fun draw(canvas: Canvas): Boolean {
        // Example: 75 ms after the press, progress is 0.5, giving alpha 25 of MAX_ALPHA's 51; from
        // 150 ms on it stays at 51.
        val progress = ((SystemClock.elapsedRealtime() - start) / FADE_MS.toFloat()).coerceIn(0f, 1f)
        val color = Theme.getColor(Theme.key_chat_linkSelectBackground, resourcesProvider)
        paint.color = color
        // Set after the colour, so this alpha replaces the theme colour's own.
        paint.alpha = (MAX_ALPHA * progress).toInt()
        for (path in paths) canvas.drawPath(path, paint)
        // True tells the caller to draw again so the fade continues.
        return progress < 1f
    }

    /** The highlights of one view's pressed links; the view is redrawn when they change. */
    class LinkCollector(private var parent: View?) {
        private val links = ArrayList<LinkSpanDrawable<*>>()

        fun addLink(link: LinkSpanDrawable<*>) {
            links.add(link)
            parent?.invalidate()
        }

        fun removeLink(link: LinkSpanDrawable<*>?) {
            // Redraws only when the link was actually held; null or unknown links change nothing.
            if (links.remove(link)) parent?.invalidate()
        }

        fun clear() {
            if (links.isEmpty()) return
            links.clear()
            parent?.invalidate()
        }

        fun isEmpty(): Boolean = links.isEmpty()

        /** The view that is redrawn; null while the owner is detached. */
        fun setParent(view: View?) {
            parent = view
        }

        /** Draws every highlight; true while one of them still animates. */
        fun draw(canvas: Canvas): Boolean {
            var animating = false
            // The link is drawn before the or is evaluated, so every highlight is drawn even after
            // one is known to animate.
            for (link in links) animating = link.draw(canvas) or animating
            return animating
        }
    }

    /** A TextView whose links take the theme's link colour (its links are pressed through its movement method). */
    open class LinksTextView @JvmOverloads constructor(
        context: Context,
        private val resourcesProvider: Theme.ResourcesProvider? = null,
    ) : TextView(context) {
        init {
            // Keeps the theme colour's red, green and blue, and sets its alpha to 0x33, the same
            // ceiling as the highlight fade.
            highlightColor = Theme.getColor(Theme.key_chat_linkSelectBackground, resourcesProvider) and 0x00FFFFFF or 0x33000000
        }
    }

    private companion object {
        const val FADE_MS = 150L
        const val MAX_ALPHA = 0x33
    }
}
