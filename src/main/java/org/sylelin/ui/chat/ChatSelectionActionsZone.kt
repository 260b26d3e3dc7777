package org.sylelin.ui.chat

import android.net.Uri
import java.io.File
import java.util.ArrayList

import org.sylelin.messenger.MediaController

/**
 * The chat's selection-actions zone: the selected messages' actions and the media it sends
 * (photo groups, edited videos). Its static part turns files handed in from outside the app into
 * the photo entries the media senders and the share picker take.
 */
class ChatSelectionActionsZone {

    companion object {
        /**
         * One photo entry for each of [paths] (`Uri`s or file paths, in order; nulls skipped), marked
         * as videos when [isVideo]; the first entry gets [caption].
         */
        @JvmStatic
        fun createEntriesFromMedia(paths: List<*>?, isVideo: Boolean, caption: CharSequence?): ArrayList<MediaController.PhotoEntry> {
            val entries = ArrayList<MediaController.PhotoEntry>()
            paths ?: return entries
            for (item in paths) {
                val path = when (item) {
                    is Uri -> if (item.scheme == null || item.scheme == "file") item.path else item.toString()
                    is File -> item.absolutePath
                    is String -> item
                    else -> null
                } ?: continue
                val size = if (path.startsWith("/")) File(path).length() else 0L
                // Ids stay 0: the files are not in the gallery; the index keeps the entries apart.
                entries.add(MediaController.PhotoEntry(0, entries.size, 0, path, 0, isVideo, 0, 0, size))
            }
            if (caption != null && entries.isNotEmpty()) entries[0].caption = caption
            return entries
        }
    }
}
