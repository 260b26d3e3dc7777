package org.sylelin.messenger

import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity

/**
 * What the input field's preview shows before sending: the message replied to (with its quote), the
 * messages being forwarded and the link preview, each as a [Messages] set.
 */
class MessagePreviewParams(
    @JvmField val isSecret: Boolean,
    @JvmField val noforwards: Boolean,
    @JvmField val isMonoForum: Boolean,
) {
    /** The messages of one preview part, and which of them stay selected. */
    class Messages(@JvmField val dialogId: Long, messages: List<MessageObject>) {
        @JvmField val messages = ArrayList(messages)
        @JvmField val selectedIds = HashSet<Int>().apply { messages.forEach { add(it.id) } }

        /** Adds the selected messages to [out], in order. */
        fun getSelectedMessages(out: MutableList<MessageObject?>) {
            for (m in messages) if (selectedIds.contains(m.id)) out.add(m)
        }
    }

    @JvmField var replyMessage: Messages? = null
    @JvmField var forwardMessages: Messages? = null
    @JvmField var linkMessage: Messages? = null
    @JvmField var webpage: TLRPC.WebPage? = null
    @JvmField var quote: ChatActivity.ReplyQuote? = null
    @JvmField var quoteStart = 0
    @JvmField var quoteEnd = 0

    /** Sets the reply part: [replyMessage] (its whole album when [group] is given) and its [quote]. */
    fun updateReply(replyMessage: MessageObject?, group: MessageObject.GroupedMessages?, dialogId: Long, quote: ChatActivity.ReplyQuote?) {
        if (isSecret || replyMessage == null) {
            this.replyMessage = null
            this.quote = null
            return
        }
        val list = group?.messages?.takeIf { it.isNotEmpty() } ?: listOf(replyMessage)
        this.replyMessage = Messages(dialogId, list)
        this.quote = quote
        if (quote != null) {
            quoteStart = quote.start
            quoteEnd = quote.end
        }
    }

    /** Sets the forwarded part; null or empty clears it. */
    fun updateForward(messages: ArrayList<MessageObject>?, dialogId: Long) {
        forwardMessages = if (messages.isNullOrEmpty() || noforwards) null else Messages(dialogId, messages)
    }

    /** Sets the link preview part from [foundWebPage]; null clears it. */
    fun updateLink(
        currentAccount: Int, foundWebPage: TLRPC.WebPage?, text: CharSequence?,
        replyMessage: MessageObject?, quote: ChatActivity.ReplyQuote?, editingMessage: MessageObject?,
    ) {
        webpage = foundWebPage
        if (foundWebPage == null) {
            linkMessage = null
            return
        }
        val msg = TLRPC.TL_message()
        msg.message = text?.toString() ?: ""
        msg.media = TLRPC.TL_messageMediaWebPage().also { it.webpage = foundWebPage }
        msg.out = true
        val mo = MessageObject(currentAccount, msg, true, false)
        linkMessage = Messages(editingMessage?.dialogId ?: replyMessage?.dialogId ?: 0L, listOf(mo))
    }
}
