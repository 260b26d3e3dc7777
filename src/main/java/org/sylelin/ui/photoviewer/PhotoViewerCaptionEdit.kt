/*
 * An EditTextEmoji for the caption whose inner edit text gets white text and a theme-grey hint at
 * construction, and again each time updateColors is called with a provider.
 */
package org.sylelin.ui.photoviewer

import android.content.Context
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.EditTextEmoji

/** The caption field of a photo the viewer sends. */
class PhotoViewerCaptionEdit(context: Context, resourcesProvider: Theme.ResourcesProvider?) : EditTextEmoji(context, resourcesProvider) {
    init {
        // Runs during construction, so the colours are set before the field is first drawn.
        updateColors(resourcesProvider)
    }

    /** Light text on the viewer's black, whatever the chat's theme; the hint in [resourcesProvider]'s grey. */
    fun updateColors(resourcesProvider: Theme.ResourcesProvider?) {
        getEditText().setTextColor(android.graphics.Color.WHITE)
        getEditText().setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider))
    }
}
