package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.chat.ThemeDelegate

/**
 * The preview over the chat of what is being forwarded, replied to or linked, with its options:
 * the part [type] names ([TAB_FORWARD], [TAB_REPLY], [TAB_LINK]) shows its messages and the actions
 * that drop it ([removeForward], [removeReply], [removeQuote], [removeLink]), send it to
 * [selectAnotherChat], or keep it ([dismiss] with done). A tap beside the card keeps it too.
 */
open class MessagePreviewView(
    context: Context,
    val chatActivity: ChatActivity,
    val factory: BlurredBackgroundDrawableViewFactory?,
    private val messagePreviewParams: MessagePreviewParams,
    val fromPeer: TLRPC.User?,
    val fromChat: TLRPC.Chat?,
    val authorId: Int,
    val themeDelegate: ThemeDelegate?,
    val type: Int,
    val replies: Boolean
) : FrameLayout(context) {

    private var dismissing = false
    private val card = LinearLayout(context)

    init {
        setBackgroundColor(0x66000000)
        setOnClickListener { dismiss(true) }
        card.orientation = LinearLayout.VERTICAL
        card.setBackgroundColor(color(Theme.key_chat_messagePanelBackground))
        card.isClickable = true
        addView(card, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM))
        card.addView(line(previewText(), Theme.key_chat_messagePanelText) {})
        when (type) {
            TAB_FORWARD -> {
                card.addView(line(LocaleController.getString(R.string.SelectAnotherChat), Theme.key_chat_messagePanelSend) { selectAnotherChat(false) })
                card.addView(line(LocaleController.getString(R.string.DoNotForward), Theme.key_chat_messagePanelSend) { removeForward() })
            }
            TAB_REPLY -> {
                card.addView(line(LocaleController.getString(R.string.SelectAnotherChat), Theme.key_chat_messagePanelSend) { selectAnotherChat(true) })
                if (messagePreviewParams.quote != null) {
                    card.addView(line(LocaleController.getString(R.string.RemoveQuote), Theme.key_chat_messagePanelSend) { removeQuote() })
                }
                card.addView(line(LocaleController.getString(R.string.DoNotReply), Theme.key_chat_messagePanelSend) { removeReply() })
            }
            else -> card.addView(line(LocaleController.getString(R.string.RemoveLinkPreview), Theme.key_chat_messagePanelSend) { removeLink() })
        }
        card.addView(line(LocaleController.getString(R.string.Done), Theme.key_chat_messagePanelSend) { dismiss(true) })
    }

    private fun color(key: Int): Int = themeDelegate?.getColor(key) ?: Theme.getColor(key)

    private fun line(text: CharSequence, colorKey: Int, onClick: () -> Unit): TextView = TextView(context).also {
        it.text = text
        it.setTextColor(color(colorKey))
        it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        it.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12))
        it.setOnClickListener { onClick() }
    }

    /** The messages of the part shown: the forwarded ones, the reply (its quote, if any), or the link. */
    private fun previewText(): CharSequence {
        val shown = ArrayList<MessageObject?>()
        when (type) {
            TAB_FORWARD -> messagePreviewParams.forwardMessages?.getSelectedMessages(shown)
            TAB_REPLY -> {
                messagePreviewParams.quote?.let { return "\u201C" + it.text + "\u201D" }
                messagePreviewParams.replyMessage?.getSelectedMessages(shown)
            }
            else -> return messagePreviewParams.webpage?.url ?: ""
        }
        return shown.filterNotNull().joinToString("\n") { it.messageText?.toString() ?: "" }
    }

    /** Closes the preview; [done] keeps what it shows, else the action that closes it decides. */
    open fun dismiss(done: Boolean) {
        if (dismissing) return
        dismissing = true
        onDismiss(done)
        (parent as? android.view.ViewGroup)?.removeView(this)
        onFullDismiss(done)
    }

    /** The forwarded messages are dropped: none stays selected. */
    open fun removeForward() {
        messagePreviewParams.forwardMessages?.selectedIds?.clear()
    }

    open fun removeLink() {}
    open fun removeQuote() {}
    open fun removeReply() {}
    /** The user chose another part of the reply's text to quote ([MessagePreviewParams.quote]). */
    open fun onQuoteSelectedPart() {}
    /** Called as the preview starts closing, and [onFullDismiss] once it is gone. */
    open fun onDismiss(done: Boolean) {}
    open fun onFullDismiss(done: Boolean) {}
    /** Sends the previewed messages to a chat the user picks ([quote]: the reply goes there as a quote). */
    open fun selectAnotherChat(quote: Boolean) {}

    companion object {
        const val TAB_FORWARD = 0
        const val TAB_REPLY = 1
        const val TAB_LINK = 2
    }
}
