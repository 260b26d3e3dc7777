package org.sylelin.ui.photoviewer

import android.content.Context
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.EditTextEmoji

/** The caption field of a photo the viewer sends. */
class PhotoViewerCaptionEdit(context: Context, resourcesProvider: Theme.ResourcesProvider?) : EditTextEmoji(context, resourcesProvider) {
    init {
        updateColors(resourcesProvider)
    }

    /** Takes the text colours of [resourcesProvider]'s theme. */
    fun updateColors(resourcesProvider: Theme.ResourcesProvider?) {
        getEditText().setTextColor(Theme.getColor(Theme.key_dialogTextBlack, resourcesProvider))
        getEditText().setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider))
    }
}
