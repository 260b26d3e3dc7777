/*
 * Routes a pressed link span to the host's handlers in a fixed order. The span's type is checked
 * first (mono code, formatted date, user mention), then the URL's prefix, with separate branches
 * for a long press and a tap. openExternal wraps opening a URL in a Browser.Progress that it
 * records on the host. A later press can then find that progress and cancel it.
 */
package org.sylelin.ui.chat

import android.text.style.CharacterStyle
import android.text.style.URLSpan
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.browser.Browser
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.FormattedDateSpan
import org.sylelin.ui.Components.URLSpanMono
import org.sylelin.ui.Components.URLSpanUserMention

/**
 * What a link pressed in a chat's message does: code is copied, a hashtag searches the chat (or the
 * screen that opened it), a phone number offers a call, a mention by id opens the user's profile, a
 * long press offers the link's options, a tap goes to the message it names in this chat or opens it.
 */
class ChatLinkZone(val host: ChatLinkHost) {

    fun didPressMessageUrl(span: CharacterStyle?, longPress: Boolean, messageObject: MessageObject?, cell: ChatMessageCell?) {
        // Checked before the URLSpan cast, so these spans never reach the URL branches.
        if (span is URLSpanMono) {
            span.copyToClipboard()
            return
        }
        if (span is FormattedDateSpan) {
            // Handled on tap and long press alike; without a cell nothing happens.
            if (cell != null) host.didLongPressFormattedDate(cell, span, span.text, span.entity)
            return
        }
        // Any other span without a URL ends here, a plain style span for example.
        val url = (span as? URLSpan)?.url ?: return
        // A mention by user id opens that user's profile.
        if (span is URLSpanUserMention && !longPress) {
            // A mention whose URL is not a number does nothing.
            url.toLongOrNull()?.let { host.getChatActivity()?.profileLinks?.openUserProfile(it) }
            return
        }
        // A long-pressed user mention also arrives here, because the mention check above covers
        // only taps.
        if (longPress) {
            when {
                url.startsWith("@") -> host.didLongPressUsername(cell, span, url)
                // The prefix is stripped, so card:1234 passes 1234.
                url.startsWith("card:") -> host.didLongPressCard(cell, span, url.removePrefix("card:"))
                url.startsWith("tel:") -> host.didPressPhoneNumber(cell, span, url)
                else -> host.didLongPressLink(cell, messageObject, span, url)
            }
            return
        }
        when {
            url.startsWith("#") || url.startsWith("$") ->
                if (host.getChatActivity()?.chatActivityDelegate != null) host.openDelegateHashtagSearch(url) else host.openHashtagSearch(url)
            url.startsWith("tel:") -> host.didPressPhoneNumber(cell, span, url)
            // A username becomes a public profile link with the @ dropped.
            url.startsWith("@") -> openExternal(messageObject, span, "https://t.me/" + url.substring(1))
            // A link to a message of this chat goes there in the list; others open as links.
            !host.openLinkInternally(url, cell, span, messageObject?.id ?: 0) -> openExternal(messageObject, span, url)
        }
    }

    /** Opens [url] as the link being resolved for [messageObject] (a newer press cancels it). */
    private fun openExternal(messageObject: MessageObject?, span: CharacterStyle, url: String) {
        // The previous link's progress is cancelled first.
        host.getProgressDialogCurrent()?.cancel()
        host.resetProgressDialogLoading()
        val progress = Browser.Progress()
        host.setProgressDialogAtMessageId(messageObject?.id ?: 0)
        host.setProgressDialogAtMessageType(0)
        host.setProgressDialogLinkSpan(span)
        host.setProgressDialogCurrent(progress)
        // init and end bracket the openUrl call.
        progress.init()
        Browser.openUrl(host.getParentActivity(), url)
        progress.end()
        // Reset only if the slot still holds this progress; a newer one set in the meantime is
        // left alone.
        if (host.getProgressDialogCurrent() === progress) host.resetProgressDialogLoading()
    }
}
