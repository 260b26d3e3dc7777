/*
 * Keeps a theme key instead of a fixed colour and looks the colour up again on every draw,
 * multiplying its alpha by a stored factor.
 */
package org.sylelin.ui.Components

import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import org.sylelin.ui.ActionBar.Theme

/** A text colour read from the theme key [colorKey] each time the text is drawn, so it follows theme changes. */
class ForegroundColorSpanThemable @JvmOverloads constructor(
    private var colorKey: Int,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : ForegroundColorSpan(Theme.getColor(colorKey, resourcesProvider)) {
    private var alpha = 1f

    /**
     * Takes effect the next time the span's text is drawn.
     */
    fun setColorKey(key: Int) {
        colorKey = key
    }

    /** Multiplies the colour's alpha by [alpha]. */
    fun setAlpha(alpha: Float) {
        this.alpha = alpha
    }

    override fun getForegroundColor(): Int = Theme.multAlpha(Theme.getColor(colorKey, resourcesProvider), alpha)

    /**
     * Uses the live lookup rather than the colour handed to the superclass at construction.
     */
    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.color = foregroundColor
    }
}
