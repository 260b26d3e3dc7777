package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout
import org.sylelin.ui.ActionBar.Theme

/** A frame painted like a chat's background, for previews of how messages look. */
open class ChatWallpaperFrame(context: Context) : FrameLayout(context) {
    init {
        setBackgroundColor(Theme.getColor(Theme.key_chat_wallpaper))
    }
}
