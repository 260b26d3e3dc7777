/*
 * Lets the photo viewer edit a single camera capture and send it through the zone's host. It
 * offers the given bitmap as the preview when there is one, and it does not allow scrolling to
 * other items or capturing more photos.
 */
package org.sylelin.ui.chat

import android.graphics.Bitmap

import java.util.ArrayList

import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.VideoEditedInfo
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.PhotoViewer

class ChatSelectionActionsZoneOpenVideoEditorClosure internal constructor(private val thumb: Bitmap?, private val zone: ChatSelectionActionsZone, private val cameraPhoto: ArrayList<MediaController.PhotoEntry>) :
    PhotoViewer.EmptyPhotoViewerProvider() {
    override fun getThumbForPhoto(messageObject: MessageObject?, fileLocation: TLRPC.FileLocation?, index: Int): ImageReceiver.BitmapHolder? {
        if (thumb != null) {
            return ImageReceiver.BitmapHolder(thumb, null, 0)
        }
        return null
    }

    override fun sendButtonPressed(index: Int, videoEditedInfo: VideoEditedInfo?, notify: Boolean, scheduleDate: Int, ttl: Int, forceDocument: Boolean) {
        // Sends the first entry whatever index is passed, so cameraPhoto must hold at least one
        // entry. The viewer's edit info, notify flag, schedule date and document choice are passed
        // along with it.
        zone.host.sendMedia(cameraPhoto.get(0), videoEditedInfo, notify, scheduleDate, 0, forceDocument, 0L)
    }

    override fun canScrollAway(): Boolean {
        return false
    }

    override fun canCaptureMorePhotos(): Boolean {
        return false
    }
}
