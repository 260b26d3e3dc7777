/*
 * Lets the photo viewer edit a fixed set of entries and send them through the zone as one group.
 * Whether a photo is checked is read from the shared array. setPhotoChecked changes nothing and
 * returns the index as is, and the viewer may not scroll away.
 */
package org.sylelin.ui.chat

import java.util.ArrayList

import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.VideoEditedInfo
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.PhotoViewer

class ChatSelectionActionsZoneOpenPhotosEditorClosure internal constructor(
    private val entries: ArrayList<MediaController.PhotoEntry>,
    private val checked: BooleanArray,
    private val zone: ChatSelectionActionsZone,
) : PhotoViewer.EmptyPhotoViewerProvider() {
    override fun sendButtonPressed(index: Int, info: VideoEditedInfo?, notify: Boolean, scheduleDate: Int, ttl: Int, forceDocument: Boolean) {
        // Drop the entries the user unchecked before sending the group
        for (i in entries.indices.reversed()) {
            if (!checked.get(i)) {
                entries.removeAt(i)
            }
        }
        zone.sendPhotosGroup(entries, notify, scheduleDate, forceDocument)
    }

    override fun isPhotoChecked(index: Int): Boolean {
        return checked.get(index)
    }

    override fun setPhotoChecked(index: Int, videoEditedInfo: VideoEditedInfo?): Int {
        return index
    }

    override fun canScrollAway(): Boolean {
        return false
    }

    override fun getThumbForPhoto(messageObject: MessageObject?, fileLocation: TLRPC.FileLocation?, index: Int): ImageReceiver.BitmapHolder? {
        return null
    }
}
