package org.sylelin.ui.chat.cell

import android.content.res.Configuration
import android.os.Bundle
import org.sylelin.messenger.MessageObject
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PinchToZoomHelper

/**
 * The chat's answers to the message cells about text selection, orientation, admins, comments,
 * images, selection mode, blur and stickers ([ChatCellDelegateRouter] part 4).
 */
class ChatCellDelegate4(@JvmField val facade: ChatActivity) {
    /** Stickers whose animation played once and should not repeat, by message id. */
    private val noRepeatStickers = HashSet<Int>()

    fun getPinchToZoomHelper(): PinchToZoomHelper? = facade.pinchToZoomHelper
    fun getTextSelectionHelper(): TextSelectionHelper.ChatListTextSelectionHelper? = facade.textSelectionHelper
    fun isLandscape(): Boolean = facade.parentActivity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
    fun getAdminRank(originalId: Long): String? = null
    fun isAdmin(originalId: Long): Boolean = false
    fun isOwner(originalId: Long): Boolean = false
    fun didPressCommentButton(cell: ChatMessageCell?) {}
    fun didPressBoostCounter(cell: ChatMessageCell?) {}
    fun didPressGiveawayChatButton(cell: ChatMessageCell?, index: Int) {}
    /** A tap on a message's photo opens it in the viewer (while messages are selected the tap selects). */
    fun didPressImage(cell: ChatMessageCell?, x: Float, y: Float, fromReplyPreview: Boolean) {
        if (!hasSelectedMessages()) facade.openPhotoViewerForMessage(cell, cell?.getMessageObject())
    }
    fun didPressInstantButton(cell: ChatMessageCell?, type: Int) {}
    fun hasSelectedMessages(): Boolean = facade.selectedMessagesIds[0].size() > 0
    fun invalidateBlur() {
        facade.contentView?.invalidate()
    }
    fun canDrawOutboundsContent(): Boolean = true
    fun didPressAdmin(cell: ChatMessageCell?) {}
    fun onAccessibilityAction(virtualViewId: Int, arguments: Bundle?): Boolean = false

    /** The Update button of a part the app cannot show yet starts the app's update check, forced. */
    fun didPressAppUpdateButton() {
        (facade.parentActivity as? LaunchActivity)?.updateFlow?.checkAppUpdate(true, null, facade.currentAccount)
    }

    fun keyboardIsOpened(): Boolean = false
    fun shouldRepeatSticker(messageObject: MessageObject?): Boolean = messageObject == null || messageObject.id !in noRepeatStickers
    fun setShouldNotRepeatSticker(messageObject: MessageObject?) {
        messageObject?.let { noRepeatStickers.add(it.id) }
    }
    fun onDiceFinished() {}
    fun doNotShowLoadingReply(messageObject: MessageObject?): Boolean = false
    fun didPressRevealSensitiveContent(cell: ChatMessageCell?) {}
    fun didPressSummarize(cell: ChatMessageCell?, isCaption: Boolean) {}
}
