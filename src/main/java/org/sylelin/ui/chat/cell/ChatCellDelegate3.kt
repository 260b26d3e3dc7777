/*
 * Handles a second set of message-cell callbacks by opening screens from the [ChatActivity] it
 * wraps. Custom emoji taps look up the emoji's document, first in the app's known emoji and then
 * in the cell's rich layout, and open its sticker set. Web pages open in the browser. Poll media
 * is rebuilt as a standalone message that keeps the poll message's identity and carries only that
 * media, then goes to a location fragment or the photo viewer. Most other callbacks return
 * defaults (null, false or nothing).
 */
package org.sylelin.ui.chat.cell

import android.text.style.CharacterStyle
import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.AnimatedEmojiDrawable
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.StickersAlert

/**
 * The chat's answers to the message cells about media groups, replies, link progress, via-bot
 * names, web pages, channel recommendations and poll media ([ChatCellDelegateRouter] part 3).
 */
class ChatCellDelegate3(@JvmField val facade: ChatActivity) {

    /**
     * Presses on grouped images get no handling here.
     */
    fun didPressGroupImage(cell: ChatMessageCell?, receiver: ImageReceiver?, extendedMedia: TLRPC.MessageExtendedMedia?, masterX: Float, masterY: Float) {}

    /** A tap on a reply header scrolls to the answered message (one not loaded yet: older pages load until it is there). */
    fun didPressReplyMessage(cell: ChatMessageCell?, id: Int, x: Float, y: Float, isDoubleTap: Boolean) = facade.scrollToMessageId(id)

    /**
     * No link or bot-button address is ever reported as loading, so cells draw no progress for
     * them.
     */
    fun getProgressLoadingLink(cell: ChatMessageCell?): CharacterStyle? = null
    fun getProgressLoadingBotButtonUrl(cell: ChatMessageCell?): String? = null
    fun isProgressLoading(cell: ChatMessageCell?, type: Int): Boolean = false
    fun didStartVideoStream(message: MessageObject?) {}

    /** A tap on a custom emoji (one the app has seen, or one the rich message carries) opens the emoji set it comes from. */
    fun didPressAnimatedEmoji(cell: ChatMessageCell?, span: AnimatedEmojiSpan?): Boolean {
        // A missing span returns false, which tells the caller the tap was not handled.
        val id = span?.documentId ?: return false
        // The app-wide lookup runs first; the cell's rich layout is consulted only when that
        // returns null. If neither has the document, the tap is not handled.
        val document = AnimatedEmojiDrawable.findDocument(facade.currentAccount, id) ?: cell?.richMessageLayout?.getDocument(id) ?: return false
        // The first custom-emoji attribute supplies the set; a document without one is not
        // handled.
        val set = document.attributes.firstOrNull { it is TLRPC.TL_documentAttributeCustomEmoji }?.stickerset ?: return false
        // Without a parent activity nothing opens and false is returned.
        val alert = StickersAlert(facade.parentActivity ?: return false, facade, set, null, null, facade.themeDelegate, false)
        alert.probablyEmojis = true
        facade.showDialog(alert)
        // True marks the tap as handled.
        return true
    }

    /**
     * Via-bot names get no handling here.
     */
    fun didPressViaBot(cell: ChatMessageCell?, botName: String?) {}
    fun didPressViaBotNotInline(cell: ChatMessageCell?, bot: Long) {}
    /**
     * The screen's mode is reported unchanged.
     */
    fun getChatMode(): Int = facade.chatMode

    /** A web page preview opens its address. */
    fun didPressWebPage(cell: ChatMessageCell?, webPage: TLRPC.WebPage?, url: String?, longPress: Boolean) {
        // Long presses on a preview do nothing; the explicit url wins over the page's own address.
        if (!longPress) Browser.openUrl(facade.parentActivity, url ?: webPage?.url)
    }

    fun needOpenWebView(message: MessageObject?, url: String?, title: String?, description: String?, originalUrl: String?, w: Int, h: Int) {
        // The url wins; when it is null, originalUrl is opened instead.
        Browser.openUrl(facade.parentActivity, url ?: originalUrl)
    }

    /**
     * Channel recommendations and poll reloads get no handling here.
     */
    fun didPressChannelRecommendation(cell: ChatMessageCell?, channel: TLObject?, isPromo: Boolean) {}
    fun didPressMoreChannelRecommendations(cell: ChatMessageCell?) {}
    fun didPressChannelRecommendationsClose(cell: ChatMessageCell?) {}
    fun needReloadPolls() {}
    /**
     * The media of a poll (or of one of its answers) opens as a message of its own that can't be deleted from
     * there: a place on the map ([ChatCellDelegate3DidPressPollMediaFragmentClosure]), a photo in the viewer.
     */
    fun didPressPollMedia(cell: ChatMessageCell?, receiver: ImageReceiver?, answer: TLRPC.PollAnswer?, media: TLRPC.MessageMedia?, x: Float, y: Float, longPress: Int) {
        // Without a message owner, or without media, nothing opens.
        val owner = cell?.getMessageObject()?.messageOwner ?: return
        media ?: return
        // The new message copies the poll message's id, date, chat and sender, so the opened view
        // treats it as that message while it carries only the poll's media.
        val message = TLRPC.TL_message().also { it.id = owner.id; it.date = owner.date; it.peer_id = owner.peer_id; it.from_id = owner.from_id }
        val geo = media.geo
        // A real geo point takes precedence over a photo; an empty geo point falls through to the
        // photo branch.
        if (geo != null && geo !is TLRPC.TL_geoPointEmpty) {
            message.media = TLRPC.TL_messageMediaGeo().also { it.geo = geo }
            val location = ChatCellDelegate3DidPressPollMediaFragmentClosure()
            location.setMessageObject(ChatCellDelegate3DidPressPollMediaMessageClosure(message, facade.currentAccount))
            facade.presentFragment(location)
        } else if (media.photo != null) {
            // Only the photo is carried over; a media item with neither a usable geo point nor a
            // photo opens nothing.
            message.media = TLRPC.TL_messageMediaPhoto().also { it.photo = media.photo }
            facade.openPhotoViewerForMessage(cell, ChatCellDelegate3DidPressPollMediaMsgObjClosure(message, facade.currentAccount))
        }
    }
}
