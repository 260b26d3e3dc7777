/*
 * Connects the forward/reply/link preview to the chat forward zone's host. Each remove action
 * dismisses the preview, clears the matching host state and MessagePreviewParams entry, and then
 * lets the zone pick a field panel. Dismiss callbacks reconcile the host's replying quote with the
 * params and restore the keyboard and resize mode. selectAnotherChat copies the selected forward
 * messages into the host's selection and opens a DialogsActivity chooser, with the host's
 * chatActivity as its delegate.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.os.Bundle
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.DialogObject
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.MessagePreviewView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.DialogsActivity

class ChatForwardZoneOpenForwardingPreviewForwardingPreviewViewClosure(
    context: Context,
    private val messagePreviewParams: MessagePreviewParams,
    delegate: ThemeDelegate?,
    type: Int,
    private val zone: ChatForwardZone,
    private val chatActivityEnterView: ChatActivityEnterView,
    chatActivity: ChatActivity,
    factory: BlurredBackgroundDrawableViewFactory?,
    fromPeer: TLRPC.User?,
    fromChat: TLRPC.Chat?,
    authorId: Int,
    replies: Boolean
) : MessagePreviewView(
    context, chatActivity, factory, messagePreviewParams,
    fromPeer, fromChat, authorId, delegate, type, replies
) {

    /**
     * Clears the web page from the host and the enter view, then rebuilds the link with null. The
     * replying message is passed on only when it is not the thread's own message, so the thread
     * root is not treated as a reply.
     */
    override fun removeLink() {
        dismiss(true)
        zone.host.setFoundWebPage(null)
        if (zone.host.getChatActivityEnterView() != null) {
            zone.host.getChatActivityEnterView()?.setWebPage(null, false)
        }
        if (zone.host.getMessagePreviewParams() != null) {
            zone.host.getMessagePreviewParams()?.updateLink(
                zone.host.currentAccount, null, null,
                (if (zone.host.getReplyingMessageObject() !== zone.host.getThreadMessageObject()) zone.host.getReplyingMessageObject() else null),
                zone.host.getReplyingQuote(), zone.host.getEditingMessageObject()
            )
        }
        // Called last, so the panel choice sees the cleared state.
        zone.fallbackFieldPanel()
    }

    /**
     * Drops only the quote and keeps the reply, so the plain reply panel is shown for the same
     * message.
     */
    override fun removeQuote() {
        dismiss(true)
        zone.host.setReplyingQuote(null)
        zone.host.showFieldPanelForReply(zone.host.getReplyingMessageObject())
    }

    /**
     * Clears both the reply and its quote, then resets the params' reply for this dialog.
     */
    override fun removeReply() {
        dismiss(true)
        zone.host.setReplyingMessageObject(null)
        zone.host.setReplyingQuote(null)
        if (zone.host.getMessagePreviewParams() != null) {
            zone.host.getMessagePreviewParams()?.updateReply(null, null, zone.host.dialog_id, null)
        }
        zone.fallbackFieldPanel()
    }

    override fun removeForward() {
        super.removeForward()
        dismiss(true)
        if (zone.host.getMessagePreviewParams() != null) {
            zone.host.getMessagePreviewParams()?.updateForward(null, zone.host.dialog_id)
        }
        zone.fallbackFieldPanel()
    }

    /**
     * On a completed dismiss, the emoji view is unfrozen after a 15 ms delay rather than at once.
     */
    override fun onFullDismiss(done: Boolean) {
        zone.host.detachMessagePreview(zone.host.getMessagePreviewParams())
        if (done) {
            AndroidUtilities.runOnUIThread({
                if (zone.host.getChatActivityEnterView() != null) {
                    zone.host.getChatActivityEnterView()?.freezeEmojiView(false)
                }
            }, 15)
        }
    }

    /**
     * An existing quote is kept when the new selection is empty or points at the same message. For
     * example, an old quote on message 10 with a new one on 10 stays unchanged, while a new one on
     * 12 replaces it. With no old quote, the params' quote is always taken.
     */
    override fun onQuoteSelectedPart() {
        val oldReply = (if (zone.host.getReplyingQuote() != null) zone.host.getReplyingQuote()!!.message else null)
        val newReply: MessageObject? = if (messagePreviewParams.quote != null) messagePreviewParams.quote!!.message else null
        if (oldReply != null && (newReply == null || oldReply.id == newReply.id)) {
            return
        }
        zone.host.setReplyingQuote(messagePreviewParams.quote)
    }

    override fun onDismiss(done: Boolean) {
        zone.host.setForwardingPreviewView(null)
        zone.host.checkShowBlur(true)
        val messagePreviewParams = zone.host.getMessagePreviewParams()
        if (messagePreviewParams != null) {
            // These two checks adopt the params' quote when the host has none, and clear the
            // host's quote when the params have none.
            if (zone.host.getReplyingQuote() == null) {
                zone.host.setReplyingQuote(messagePreviewParams.quote)
            }
            if (messagePreviewParams.quote == null) {
                zone.host.setReplyingQuote(null)
            }
            // A surviving quote is marked current and given the preview's start and end. It is
            // re-shown only when the host reports field panel state 2.
            if (zone.host.getReplyingQuote() != null) {
                zone.host.getReplyingQuote()!!.outdated = false
                zone.host.getReplyingQuote()!!.start = messagePreviewParams.quoteStart
                zone.host.getReplyingQuote()!!.end = messagePreviewParams.quoteEnd
                zone.host.updateReplyQuote(zone.host.getReplyingQuote())
                if (zone.host.getFieldPanelShown() == 2) {
                    zone.host.showFieldPanelForReplyQuote(zone.host.getReplyingMessageObject(), zone.host.getReplyingQuote())
                }
            } else {
                val messages: MutableList<MessageObject?> = ArrayList()
                if (messagePreviewParams.forwardMessages != null) {
                    messagePreviewParams.forwardMessages!!.getSelectedMessages(messages)
                }
                zone.fallbackFieldPanel()
            }
        }
        zone.host.setForbidForwardingWithDismiss(false)
        // The keyboard reopens only if it was visible before and the dismissal completed. The flag
        // is reset, so this happens once.
        if (zone.keyboardWasVisible && done) {
            AndroidUtilities.runOnUIThread({ zone.host.getChatActivityEnterView()?.openKeyboard() }, 50)
            zone.keyboardWasVisible = false
        }
        // Whatever the outcome, the activity is returned to adjust-resize input mode.
        AndroidUtilities.requestAdjustResize(zone.host.parentActivity, zone.host.classGuid)
    }

    override fun selectAnotherChat(quote: Boolean) {
        // dismiss(false) means onDismiss will not reopen the keyboard before the chooser opens.
        dismiss(false)
        val messagePreviewParams = zone.host.getMessagePreviewParams()
        if (messagePreviewParams == null) {
            return
        }
        if (!quote) {
            zone.host.setIgnoreDraft(true)
        }

        // hasPoll tells the chooser what kind of poll is being forwarded. A public poll is not
        // downgraded by a later regular poll, so regular, public, regular gives 2.
        var hasPoll = 0 // 0 no poll, 1 regular poll, 2 public poll, 3 todo
        var hasInvoice = false
        var selectedCount = 0
        if (messagePreviewParams.forwardMessages != null) {
            val messages = ArrayList<MessageObject?>().also { messagePreviewParams.forwardMessages!!.getSelectedMessages(it) }.filterNotNull()
            val count = messages.size
            selectedCount = count
            var a = 0
            while (a < count) {
                val messageObject = messages[a]
                if (messageObject.isTodo) {
                    hasPoll = 3
                } else if (messageObject.isPoll) {
                    if (hasPoll != 2) {
                        hasPoll = if (messageObject.isPublicPoll) 2 else 1
                    }
                } else if (messageObject.isInvoice) {
                    hasInvoice = true
                }
                // Each selected message is recorded in the host's first selection bucket by id.
                // Repeated ids overwrite each other.
                zone.host.getSelectedMessagesIds()!![0].put(messageObject.id, messageObject)
                a++
            }
        }
        val messageObject = messagePreviewParams.replyMessage
        // The reply travels with the forward only outside quote mode, only when the reply group
        // has messages, and only when no quote is set.
        val replyTo = (!quote && messageObject != null && messageObject.messages != null
                && !messageObject.messages.isEmpty()) && messagePreviewParams.quote == null

        val args = Bundle()
        args.putBoolean("onlySelect", true)
        args.putInt("dialogsType", 3)
        // The "quote" argument is stored as the negation of the parameter.
        args.putBoolean("quote", !quote)
        args.putBoolean("reply_to", replyTo)
        if (replyTo) {
            if (messageObject == null || messageObject.messages == null) return
            val peerId = DialogObject.getPeerDialogId(messageObject.messages[0].fromPeer)
            // The author is passed only when it is a positive peer id other than 0, the current
            // dialog and the signed-in user.
            if (peerId != 0L && peerId != zone.host.dialogId && peerId != zone.host.userConfig?.clientUserId && peerId > 0) {
                args.putLong("reply_to_author", peerId)
            }
        }
        args.putInt("hasPoll", hasPoll)
        args.putBoolean("hasInvoice", hasInvoice)
        args.putInt(
            "messagesCount", selectedCount
        )
        args.putBoolean("canSelectTopics", true)
        // The chooser reports the chosen dialog back to the host's chatActivity.
        val fragment = DialogsActivity(args)
        fragment.setDelegate(zone.host.chatActivity)
        zone.host.presentFragment(fragment)
    }
}
