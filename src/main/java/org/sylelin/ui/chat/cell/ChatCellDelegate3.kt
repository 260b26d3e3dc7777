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

    fun didPressGroupImage(cell: ChatMessageCell?, receiver: ImageReceiver?, extendedMedia: TLRPC.MessageExtendedMedia?, masterX: Float, masterY: Float) {}

    /** A tap on a reply header scrolls to the answered message. */
    fun didPressReplyMessage(cell: ChatMessageCell?, id: Int, x: Float, y: Float, isDoubleTap: Boolean) {
        facade.scrollToMessageId(id)
    }

    fun getProgressLoadingLink(cell: ChatMessageCell?): CharacterStyle? = null
    fun getProgressLoadingBotButtonUrl(cell: ChatMessageCell?): String? = null
    fun isProgressLoading(cell: ChatMessageCell?, type: Int): Boolean = false
    fun didStartVideoStream(message: MessageObject?) {}

    /** A tap on a custom emoji (one the app has seen, or one the rich message carries) opens the emoji set it comes from. */
    fun didPressAnimatedEmoji(cell: ChatMessageCell?, span: AnimatedEmojiSpan?): Boolean {
        val id = span?.documentId ?: return false
        val document = AnimatedEmojiDrawable.findDocument(facade.currentAccount, id) ?: cell?.richMessageLayout?.getDocument(id) ?: return false
        val set = document.attributes.firstOrNull { it is TLRPC.TL_documentAttributeCustomEmoji }?.stickerset ?: return false
        val alert = StickersAlert(facade.parentActivity ?: return false, facade, set, null, null, facade.themeDelegate, false)
        alert.probablyEmojis = true
        facade.showDialog(alert)
        return true
    }

    fun didPressViaBot(cell: ChatMessageCell?, botName: String?) {}
    fun didPressViaBotNotInline(cell: ChatMessageCell?, bot: Long) {}
    fun getChatMode(): Int = facade.chatMode

    /** A web page preview opens its address. */
    fun didPressWebPage(cell: ChatMessageCell?, webPage: TLRPC.WebPage?, url: String?, longPress: Boolean) {
        if (!longPress) Browser.openUrl(facade.parentActivity, url ?: webPage?.url)
    }

    fun needOpenWebView(message: MessageObject?, url: String?, title: String?, description: String?, originalUrl: String?, w: Int, h: Int) {
        Browser.openUrl(facade.parentActivity, url ?: originalUrl)
    }

    fun didPressChannelRecommendation(cell: ChatMessageCell?, channel: TLObject?, isPromo: Boolean) {}
    fun didPressMoreChannelRecommendations(cell: ChatMessageCell?) {}
    fun didPressChannelRecommendationsClose(cell: ChatMessageCell?) {}
    fun needReloadPolls() {}
    fun didPressPollMedia(cell: ChatMessageCell?, receiver: ImageReceiver?, answer: TLRPC.PollAnswer?, media: TLRPC.MessageMedia?, x: Float, y: Float, longPress: Int) {}
}
