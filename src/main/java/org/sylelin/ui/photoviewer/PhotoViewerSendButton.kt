/*
 * A centred TextView whose round background and white text are applied in init and reapplied by
 * updateColors from the viewer's current theme.
 */
package org.sylelin.ui.photoviewer

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.PhotoViewer

/** The viewer's send button: a round button in the viewer's edit colour. */
class PhotoViewerSendButton(context: Context, private val viewer: PhotoViewer) : TextView(context) {
    init {
        gravity = Gravity.CENTER
        updateColors()
    }

    /** Takes the edit colour of the viewer's theme. */
    fun updateColors() {
        // A new drawable is built on every call, with a 20 dp corner radius in pixels, so each
        // call uses the viewer's colour at that moment.
        background = Theme.createRoundRectDrawable(AndroidUtilities.dp(20f), viewer.getThemedColor(Theme.key_chat_editMediaButton))
        setTextColor(Color.WHITE)
    }
}
