/*
 * Builds a bold, centred label that fills a frame, and gives the frame a rounded background chosen
 * by filled: a solid accent round rect, or a selector drawn with the accent colour at 10% alpha.
 * setRound raises the corner radius and rebuilds the background. setEnabled dims the whole view to
 * half alpha while it is disabled.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** A wide button: filled with the accent colour and white text, or plain with accent text. */
open class ButtonWithCounterView @JvmOverloads constructor(
    context: Context,
    private val filled: Boolean = true,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {

    /**
     * Lets Java callers pass a theme provider without the filled flag, in which case the button is
     * filled.
     */
    constructor(context: Context, resourcesProvider: Theme.ResourcesProvider?) : this(context, true, resourcesProvider)

    @JvmField val text: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        typeface = android.graphics.Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER
        setTextColor(Theme.getColor(if (filled) Theme.key_featuredStickers_buttonText else Theme.key_featuredStickers_addButton, resourcesProvider))
    }
    /**
     * Corner radius in dp; updateBackground reads it, so any change must be followed by that call
     * to take effect.
     */
    private var radius = 8f

    init {
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        updateBackground()
    }

    private fun updateBackground() {
        background = if (filled) Theme.createRoundRectDrawable(AndroidUtilities.dp(radius), Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider))
            else Theme.createSimpleSelectorRoundRectDrawable(radius.toInt(), 0, Theme.multAlpha(Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider), 0.1f))
    }

    /** Fully rounded ends. */
    fun setRound(): ButtonWithCounterView {
        radius = 24f
        updateBackground()
        return this
    }

    fun setText(value: CharSequence?, animated: Boolean) {
        text.text = value
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Half alpha is the only disabled look; the label's colour and the background stay the
        // same.
        alpha = if (enabled) 1f else 0.5f
    }
}
