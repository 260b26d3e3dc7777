package org.sylelin.ui.chat

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import org.sylelin.ui.ActionBar.Theme

/**
 * The colours of one chat screen: the app theme's colours, and the chat's wallpaper drawn from
 * its wallpaper colour.
 */
class ThemeDelegate : Theme.ResourcesProvider {

    /** The chat's background. */
    val wallpaperDrawable: Drawable
        get() = ColorDrawable(getColor(Theme.key_chat_wallpaper))

    /** The wallpaper as the chat's views draw it. */
    val wallpaper: Drawable
        get() = wallpaperDrawable

    override fun getColor(key: Int): Int = Theme.getColor(key)
}
