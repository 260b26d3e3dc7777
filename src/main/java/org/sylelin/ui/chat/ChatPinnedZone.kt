/*
 * Fills the pinned bar's image, counter and button slots from one pinned message, and shares the
 * texts of selected messages. Binding writes the chosen photo size back to the host before loading
 * it, so a later bind can see what was shown. It finishes by asking the host to recheck the list
 * paddings. Sharing reads every selection array and ends the selection only when some text was
 * sent.
 */
package org.sylelin.ui.chat

import android.content.Intent
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.ImageLocation
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC

/**
 * The pinned bar's slots that the forward zone makes and leaves empty: the picture of the pin the
 * bar shows (under its spoiler when it has one), the "n of m" counter and the pin's own button
 * ([bindPinnedSlots]; the title and text stay in the bar's plain line). Also the share of the
 * selected messages ([share]).
 */
class ChatPinnedZone(@JvmField val host: ChatPinnedHost) {

    /**
     * Binds the slots to [message], the pin the bar shows (null: none). A photo pin's picture is
     * loaded into the first picture slot; the screen keeps its location for a later bind.
     */
    fun bindPinnedSlots(message: MessageObject?) {
        val media = message?.messageOwner?.media
        val photo = (media as? TLRPC.TL_messageMediaPhoto)?.photo
        // The main size is the one closest to 40dp in pixels, and the thumb the one closest to the
        // plain number 40. A pin without a photo gives null for both, which hides the slot.
        val size = photo?.let { FileLoader.getClosestPhotoSizeWithSize(it.sizes, AndroidUtilities.dp(40f)) }
        val thumb = photo?.let { FileLoader.getClosestPhotoSizeWithSize(it.sizes, 40) }
        host.pinnedImageLocation = size
        // Blur applies only when a photo size exists and the media is marked as a spoiler.
        host.pinnedImageHasBlur = size != null && media?.spoiler == true
        host.setPinnedImageLocationObject(photo)
        host.setPinnedImageThumbLocation(thumb)
        host.setPinnedImageSize(size?.size ?: 0)
        // The cache type is 2 when the message says its photo or video should be encrypted, and 0
        // otherwise.
        host.setPinnedImageCacheType(if (message?.shouldEncryptPhotoOrVideo() == true) 2 else 0)
        host.pinnedMessageImageView?.get(0)?.let { image ->
            image.hasBlur = host.pinnedImageHasBlur
            if (size != null) {
                image.imageReceiver.setImage(ImageLocation.getForPhoto(size, photo), "50_50", ImageLocation.getForPhoto(thumb, photo), "50_50_b", null, size.size.toLong(), null, message, 0)
            }
            image.visibility = if (size != null) View.VISIBLE else View.GONE
        }
        val index = host.currentPinnedMessageIndex?.get(0) ?: 0
        // The counter shows index + 1, so slot 0 holding 0 shows 1. No message shows 0, and a
        // missing index array counts as 0.
        host.pinnedCounterTextView?.setNumber(if (message == null) 0 else index + 1, host.fragmentOpened)
        host.setPinnedMessageButtonShown(host.pinnedButton(message) != null)
        host.checkListViewPaddings()
    }

    /**
     * Shares the texts of the selected messages, oldest first, one a line, through the system's
     * share sheet, and ends the selection.
     */
    fun share() {
        val activity = host.parentActivity ?: return
        val selected = host.selectedMessagesIds ?: return
        // All selection arrays are flattened together and sorted by ascending id.
        val messages = selected.flatMap { ids -> (0 until ids.size()).map { ids.valueAt(it) } }.sortedBy { it.id }
        // Example: ids 12 "hi", 10 "yo" and 11 with no text give "yo", then "hi" on the next line.
        val text = messages.mapNotNull { it.messageOwner?.message?.takeIf { t -> t.isNotEmpty() } }.joinToString("\n")
        // With no text at all, the method returns before the chooser and leaves the selection
        // open.
        if (text.isEmpty()) return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(send, host.getString(R.string.ShareSelectedMessages)))
        host.hideActionMode()
    }
}
