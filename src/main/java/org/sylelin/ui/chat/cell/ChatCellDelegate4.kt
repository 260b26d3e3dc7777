/*
 * Answers a third set of message-cell callbacks: it exposes the screen's helpers and state
 * (pinch-zoom, text selection, orientation, chat mode, selection), and routes comment, giveaway
 * and image taps into the [ChatActivity] it wraps. Image taps branch on invoices: a payment form
 * is requested from the server and the checkout fragment opens on the UI thread once it arrives. A
 * per-instance set of message ids remembers stickers that should not animate again. Admin,
 * keyboard and several other queries return fixed defaults.
 */
package org.sylelin.ui.chat.cell

import android.content.res.Configuration
import android.os.Bundle
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PaymentFormActivity
import org.sylelin.ui.PinchToZoomHelper

/**
 * The chat's answers to the message cells about text selection, orientation, admins, comments,
 * images, selection mode, blur and stickers ([ChatCellDelegateRouter] part 4).
 */
class ChatCellDelegate4(@JvmField val facade: ChatActivity) {
    /** Stickers whose animation played once and should not repeat, by message id. */
    private val noRepeatStickers = HashSet<Int>()

    /**
     * Both helpers come straight from the screen and may be null.
     */
    fun getPinchToZoomHelper(): PinchToZoomHelper? = facade.pinchToZoomHelper
    fun getTextSelectionHelper(): TextSelectionHelper.ChatListTextSelectionHelper? = facade.textSelectionHelper
    /**
     * With no parent activity, the orientation counts as not landscape.
     */
    fun isLandscape(): Boolean = facade.parentActivity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
    /**
     * No admin rank, admin or owner status is ever reported here.
     */
    fun getAdminRank(originalId: Long): String? = null
    fun isAdmin(originalId: Long): Boolean = false
    fun isOwner(originalId: Long): Boolean = false
    /** A channel post's comment button opens its comments: the linked discussion group at the post. */
    fun didPressCommentButton(cell: ChatMessageCell?) {
        val message = cell?.getMessageObject() ?: return
        // Only posts whose replies carry comments and a nonzero linked channel id open anything.
        val replies = message.messageOwner.replies?.takeIf { it.comments && it.channel_id != 0L } ?: return
        facade.openDiscussionMessageChat(replies.channel_id, message, message.id, 0L, -1, 0, null)
    }
    /** A giveaway's boost counter offers boosting the chat ([org.sylelin.ui.chat.ChatBoostsZone.openBoostForUsers]). */
    fun didPressBoostCounter(cell: ChatMessageCell?) = facade.boostsZone.openBoostForUsers(cell)
    /** A giveaway's chat button [index] opens that channel (or a winner's profile). */
    fun didPressGiveawayChatButton(cell: ChatMessageCell?, index: Int) {
        // A null cell does nothing.
        facade.boostsZone.onGiveawayChatButtonPressed(cell ?: return, index)
    }
    /**
     * A tap on a message's photo opens it in the viewer; on an invoice it asks the payment service for the
     * invoice's form and opens the checkout with it. While messages are selected the tap only selects.
     */
    fun didPressImage(cell: ChatMessageCell?, x: Float, y: Float, fromReplyPreview: Boolean) {
        // A cell without a message ignores the tap.
        val message = cell?.getMessageObject() ?: return
        // Any non-invoice media goes to the photo viewer, but not while messages are selected.
        if (message.messageOwner.media !is TLRPC.TL_messageMediaInvoice) {
            if (!hasSelectedMessages()) facade.openPhotoViewerForMessage(cell, message)
            return
        }
        // Checked before the request is built, so selecting never sends a payment request.
        if (hasSelectedMessages()) return
        val request = TLRPC.TL_payments_getPaymentForm()
        // The invoice is named by the chat's input peer and the message id.
        request.invoice = TLRPC.TL_inputInvoiceMessage().also { it.peer = facade.messagesController.getInputPeer(message.dialogId); it.msg_id = message.id }
        // Errors are not inspected; any response that is not a [TLRPC.PaymentForm] ends silently.
        facade.connectionsManager.sendRequest(request) { response, _ ->
            val form = response as? TLRPC.PaymentForm ?: return@sendRequest
            // The network callback may run off the main thread, so the fragment is opened from the
            // UI thread; it takes the screen's account.
            AndroidUtilities.runOnUIThread { facade.presentFragment(PaymentFormActivity(form, message, facade).also { it.currentAccount = facade.currentAccount }) }
        }
    }
    /**
     * Instant-view buttons get no handling here.
     */
    fun didPressInstantButton(cell: ChatMessageCell?, type: Int) {}
    /**
     * Only the first selection set is counted; for example, one selected id in it makes this true.
     */
    fun hasSelectedMessages(): Boolean = facade.selectedMessagesIds[0].size() > 0
    fun invalidateBlur() {
        // With no content view, nothing is invalidated.
        facade.contentView?.invalidate()
    }
    /**
     * Cells may always draw outside their bounds.
     */
    fun canDrawOutboundsContent(): Boolean = true
    fun didPressAdmin(cell: ChatMessageCell?) {}
    /**
     * Accessibility actions are never handled here.
     */
    fun onAccessibilityAction(virtualViewId: Int, arguments: Bundle?): Boolean = false

    /** The Update button of a part the app cannot show yet starts the app's update check, forced; a check that finds none says the app is current. */
    fun didPressAppUpdateButton() {
        (facade.parentActivity as? LaunchActivity)?.updateFlow?.checkAppUpdate(true, Browser.Progress(), facade.currentAccount)
    }

    /**
     * The keyboard is always reported as closed.
     */
    fun keyboardIsOpened(): Boolean = false
    /**
     * A null message always repeats. For example, after [setShouldNotRepeatSticker] with a message
     * of id 42, any message with id 42 returns false until this object is gone; the shown code
     * never clears the set.
     */
    fun shouldRepeatSticker(messageObject: MessageObject?): Boolean = messageObject == null || messageObject.id !in noRepeatStickers
    fun setShouldNotRepeatSticker(messageObject: MessageObject?) {
        // A null message is ignored; adding an id that is already present changes nothing.
        messageObject?.let { noRepeatStickers.add(it.id) }
    }
    /**
     * Dice, reply-loading, sensitive-content and summarize callbacks have fixed defaults here.
     */
    fun onDiceFinished() {}
    fun doNotShowLoadingReply(messageObject: MessageObject?): Boolean = false
    fun didPressRevealSensitiveContent(cell: ChatMessageCell?) {}
    fun didPressSummarize(cell: ChatMessageCell?, isCaption: Boolean) {}
}
