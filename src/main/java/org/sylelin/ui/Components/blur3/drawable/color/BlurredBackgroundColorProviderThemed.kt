/*
 * The tint is the theme colour for colorKey with its alpha multiplied by alpha. Nothing is cached,
 * so a theme change shows on the next draw.
 */
package org.sylelin.ui.Components.blur3.drawable.color

import org.sylelin.ui.ActionBar.Theme

/** The tint laid over a glass background, read from the theme key [colorKey] (through [resourcesProvider]) each time it is drawn. */
class BlurredBackgroundColorProviderThemed @JvmOverloads constructor(
    private val resourcesProvider: Theme.ResourcesProvider?,
    private val colorKey: Int = Theme.key_windowBackgroundWhite,
    private val alpha: Float = 0.8f,
) {
    fun getBackgroundColor(): Int = Theme.multAlpha(Theme.getColor(colorKey, resourcesProvider), alpha)
}
