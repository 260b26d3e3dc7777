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

    private val paints = HashMap<String, android.graphics.Paint>()

    /**
     * The chat's paints by name: the service background behind dates and the loading square
     * ("paintChatActionBackground"), and its darker layer ("paintChatActionBackgroundDarken"); null for others.
     */
    override fun getPaint(paintKey: String): android.graphics.Paint? = when (paintKey) {
        "paintChatActionBackground", "paintChatActionBackgroundDarken" -> paints.getOrPut(paintKey) {
            android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
        }.also {
            val color = getColor(Theme.key_chat_serviceBackground)
            it.color = if (paintKey == "paintChatActionBackground") color else (color and 0x00ffffff) or 0x20000000
        }
        else -> null
    }
}
