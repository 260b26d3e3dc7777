/*
 * Gives the photo viewer the on-screen position of a poll message's media, so it can animate
 * opening and closing from the list. getPlaceForPhoto scans the adapter's list view children for
 * the ChatMessageCell whose message id matches. It then picks that cell's image receiver and
 * returns its window coordinates, optional thumbnail and corner radius. forceAllInGroup returns
 * true.
 */
package org.sylelin.ui.Components.sharedmedia

import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.PhotoViewer

class PollAdapterMessageDelegateDidPressPollMediaClosure1x11 internal constructor(private val adapter: PollAdapter) : PhotoViewer.EmptyPhotoViewerProvider() {
    override fun forceAllInGroup(): Boolean = true

    override fun getPlaceForPhoto(
        messageObject: MessageObject?,
        fileLocation: TLRPC.FileLocation?,
        index: Int,
        needPreview: Boolean,
        closing: Boolean
    ): PhotoViewer.PlaceProviderObject? {
        // Returns null when the list is missing, when messageObject is null, or when no visible
        // cell yields an image receiver.
        val listView = adapter.getListView() ?: return null
        val count = listView.childCount
        for (i in 0 until count) {
            val view = listView.getChildAt(i)
            var imageReceiver: ImageReceiver? = null
            if (view is ChatMessageCell && messageObject != null) {
                val msg = view.getMessageObject()
                if (msg != null && msg.id == messageObject.id) {
                    // Example: with pollMediaMapping [2, 0] and index 1, the cell's photo slot 0
                    // is used. An index outside the mapping falls back to the slot with the same
                    // number.
                    val map = msg.pollMediaMapping
                    // Media indices may be remapped to the cell's own photo slots
                    imageReceiver = if (map != null && index >= 0 && index < map.size) {
                        view.getPhotoImage(map[index])
                    } else {
                        view.getPhotoImage(index)
                    }
                }
            }
            if (imageReceiver == null) continue
            val coords = IntArray(2)
            view.getLocationInWindow(coords)
            val p = PhotoViewer.PlaceProviderObject()
            p.viewX = coords[0]
            // Y is shifted by the cell's top padding, so the place starts at the content rather
            // than the cell edge.
            p.viewY = coords[1] + view.paddingTop
            p.parentView = listView
            p.animatingImageView = null
            p.imageReceiver = imageReceiver
            if (needPreview) {
                p.thumb = imageReceiver.bitmapSafe
            }
            p.radius = imageReceiver.getRoundRadius(true)
            // No extra clipping is applied on either edge.
            p.clipTopAddition = 0
            p.clipBottomAddition = 0
            return p
        }
        return null
    }
}
