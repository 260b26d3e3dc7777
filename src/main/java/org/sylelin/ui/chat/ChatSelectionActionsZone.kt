/*
 * Opens photo and video entries in the shared PhotoViewer and attaches a place provider that sends
 * them back through sendPhotosGroup or the host's sendMedia. It also builds those entries from
 * outside paths. The viewer is a single shared instance, so the edited file and the caption are
 * read from it just before it closes, and only the first entry takes them.
 */
package org.sylelin.ui.chat

import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.util.ArrayList

import org.sylelin.messenger.MediaController
import org.sylelin.ui.PhotoViewer

/**
 * The chat's selection-actions zone: the selected messages' actions and the media it sends
 * (photo groups, edited videos). Its static part turns files handed in from outside the app into
 * the photo entries the media senders and the share picker take.
 */
class ChatSelectionActionsZone(val host: ChatSelectionActionsZoneHost) {

    /**
     * Opens [entries] in the photo viewer to look them over before they go; its send button sends
     * the ones still checked as one group ([sendPhotosGroup]).
     */
    fun openPhotosEditor(entries: ArrayList<MediaController.PhotoEntry>) {
        val first = entries.firstOrNull() ?: return
        val viewer = openViewer(first) ?: return
        // Every entry starts checked; the flag array runs parallel to entries by index.
        viewer.placeProvider = ChatSelectionActionsZoneOpenPhotosEditorClosure(entries, BooleanArray(entries.size) { true }, this)
    }

    /** Opens the video at [videoPath] (with its first frame [thumb]) in the viewer; its send button sends it. */
    fun openVideoEditor(videoPath: String, thumb: Bitmap?) {
        // A single String path always yields exactly one video entry, so entries[0] exists.
        val entries = createEntriesFromMedia(listOf(videoPath), true, null)
        val viewer = openViewer(entries[0]) ?: return
        viewer.placeProvider = ChatSelectionActionsZoneOpenVideoEditorClosure(thumb, this, entries)
    }

    private fun openViewer(entry: MediaController.PhotoEntry): PhotoViewer? {
        val chat = host.chatActivity ?: return null
        val viewer = PhotoViewer.getInstance()
        viewer.setParentActivity(chat)
        // A video has no frame the viewer can show: it opens without its picture and still sends.
        // It opens as a pick: with its send button and caption field.
        if (!viewer.openPhoto(File(entry.path ?: return null), entry.caption, true) && !entry.isVideo) return null
        return viewer
    }

    /**
     * Sends [entries] to the chat, each with its caption (as files when [forceDocument]), and closes the viewer;
     * the one the viewer shows goes as edited there (its cropped or filtered copy) with the caption typed under it.
     */
    fun sendPhotosGroup(entries: ArrayList<MediaController.PhotoEntry>, notify: Boolean, scheduleDate: Int, forceDocument: Boolean) {
        if (entries.isEmpty()) return
        val viewer = PhotoViewer.getInstance()
        // When the viewer's current file differs from the first entry's path, that file becomes
        // the first entry's imagePath. A blank caption field leaves the entry's own caption in
        // place.
        viewer.currentFile?.path?.takeIf { it != entries[0].path }?.let { entries[0].imagePath = it }
        viewer.captionEdit?.fieldText?.takeIf { it.isNotBlank() }?.let { entries[0].caption = it }
        // The viewer closes only after its file and caption have been read.
        viewer.closePhoto(false, false)
        // Each entry is a separate sendMedia call, in list order, with the same notify flag,
        // schedule date and document flag.
        for (entry in entries) host.sendMedia(entry, null, notify, scheduleDate, 0, forceDocument, 0L)
    }

    companion object {
        /**
         * One photo entry for each of [paths] (`Uri`s or file paths, in order; nulls skipped), marked
         * as videos when [isVideo]; the first entry gets [caption].
         */
        @JvmStatic
        fun createEntriesFromMedia(paths: List<*>?, isVideo: Boolean, caption: CharSequence?): ArrayList<MediaController.PhotoEntry> {
            // A null list gives an empty list, never null.
            val entries = ArrayList<MediaController.PhotoEntry>()
            paths ?: return entries
            for (item in paths) {
                val path = when (item) {
                    is Uri -> if (item.scheme == null || item.scheme == "file") item.path else item.toString()
                    is File -> item.absolutePath
                    is String -> item
                    else -> null
                } ?: continue
                // The size is read only for absolute paths; other strings, such as content Uris,
                // get 0, and File.length() gives 0 for a missing file.
                val size = if (path.startsWith("/")) File(path).length() else 0L
                // Ids stay 0: the files are not in the gallery; the index keeps the entries apart.
                entries.add(MediaController.PhotoEntry(0, entries.size, 0, path, 0, isVideo, 0, 0, size))
            }
            // Example: [fileUri, null, "/sd/b.mp4"] gives two entries with indices 0 and 1, and
            // the caption goes on the first.
            if (caption != null && entries.isNotEmpty()) entries[0].caption = caption
            return entries
        }
    }
}
