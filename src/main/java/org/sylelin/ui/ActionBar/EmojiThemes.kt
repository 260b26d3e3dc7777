/*
 * Pairs an emoticon with a light and a dark theme.
 */
package org.sylelin.ui.ActionBar

/**
 * A chat theme picked by an emoji: its [emoticon] and the light and dark themes it stands for
 * (null while not loaded). [getThemeInfo] gives the one for the current mode.
 */
class EmojiThemes(
    @JvmField val emoticon: String,
    @JvmField val lightTheme: Theme.ThemeInfo?,
    @JvmField val darkTheme: Theme.ThemeInfo?,
) {
    /**
     * Falls back to the other mode's theme, so the result is null only when both are null.
     */
    fun getThemeInfo(dark: Boolean): Theme.ThemeInfo? = if (dark) darkTheme ?: lightTheme else lightTheme ?: darkTheme
}
