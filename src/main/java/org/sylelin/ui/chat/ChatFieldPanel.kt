/*
 * Drives a single panel slot above the input field that shows an edit, a reply or a forward, one
 * at a time. Each show path sets the host's state for its mode, pushes the matching change into
 * the shared preview params, and calls show() with a title line and a body line. Each close path
 * goes through hideFieldPanel, which resets fieldPanelShown to PANEL_NONE. Starting a reply clears
 * editing, and starting an edit clears the reply. Ending an edit or a forward closes the panel
 * only when that mode is the one showing.
 */
package org.sylelin.ui.chat

import android.view.View

import java.util.ArrayList

import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.R
import org.sylelin.messenger.UserObject
import org.sylelin.ui.ChatActivity

/**
 * The panel above the input field: what the next message edits ([showFieldPanelForEdit]), answers
 * ([showFieldPanelForReply], with a quote) or forwards ([showFieldPanelForForward]). It keeps the
 * screen's reply, edit and preview state in step through [host] and says which panel shows in
 * [ChatFieldPanelHost.fieldPanelShown].
 */
class ChatFieldPanel(val host: ChatFieldPanelHost) {

    /** The preview params of the screen, made on first use (a secret or no-forwards chat limits them). */
    private fun previewParams(): MessagePreviewParams =
        host.messagePreviewParams ?: MessagePreviewParams(false, host.isPeerNoForwards(), false).also { host.messagePreviewParams = it }

    /** Puts [messageObject]'s text in the field to change it; [show] false (or no message) ends editing. */
    fun showFieldPanelForEdit(show: Boolean, messageObject: MessageObject?) {
        if (!show || messageObject == null) {
            // Ending an edit leaves a reply or forward panel open, because it only closes the edit
            // panel.
            if (host.fieldPanelShown == PANEL_EDIT) {
                host.editingMessageObject = null
                hideFieldPanel()
            }
            return
        }
        // Editing and replying exclude each other, so the reply and its quote are dropped before
        // the edit begins.
        clearReply()
        host.editingMessageObject = messageObject
        show(PANEL_EDIT, LocaleController.getString(R.string.EditMessage) + "\n" + messageObject.messageText)
    }

    /** The next message answers [messageObject] and quotes [quote] of it (null: the whole message); null closes the panel. */
    fun showFieldPanelForReply(messageObject: MessageObject?, quote: ChatActivity.ReplyQuote?) {
        if (host.editingMessageObject != null) host.editingMessageObject = null
        host.replyingMessageObject = messageObject
        // A quote never outlives its message: with no message, any quote passed in is dropped.
        host.replyingQuote = if (messageObject != null) quote else null
        host.chatActivityEnterView?.replyingMessageObject = messageObject
        if (messageObject == null) {
            // The preview params lose their reply as well, so they match the closed panel.
            previewParams().updateReply(null, null, host.dialogId, null)
            // Unlike the edit and forward paths, this closes whatever panel is showing.
            hideFieldPanel()
            return
        }
        previewParams().updateReply(messageObject, host.getValidGroupedMessage(messageObject), host.dialogId, host.replyingQuote)
        val title = LocaleController.formatString(R.string.ReplyTo, replyName(messageObject))
        // The body is either the whole message text or, with a quote, only the quoted text inside
        // curly quotes, placed under the title.
        show(PANEL_REPLY, if (quote == null) title + "\n" + messageObject.messageText else title + "\n\u201C" + quote.text + "\u201D")
        host.chatActivityEnterView?.openKeyboard()
    }

    /**
     * [messages] go with the next message sent from this screen ([ChatFieldPanelHost.forwardMessages]);
     * [show] false drops them. A chat that forbids forwarding takes none.
     */
    fun showFieldPanelForForward(show: Boolean, messages: ArrayList<MessageObject>?) {
        // Each of these cases clears the forward from the preview params. The panel itself closes
        // only if it is the forward panel.
        if (!show || messages.isNullOrEmpty() || host.isPeerNoForwards()) {
            previewParams().updateForward(null, host.dialogId)
            if (host.fieldPanelShown == PANEL_FORWARD) hideFieldPanel()
            return
        }
        previewParams().updateForward(messages, host.dialogId)
        // Keeps the order names are first seen and drops repeats, so five messages from two
        // senders list two names.
        val names = LinkedHashSet<String>()
        // Own messages use the current user's name. Others are looked up by from_id's user id, and
        // an unknown sender gives an empty string, which the next line filters out.
        for (m in messages) names.add(if (m.isOut()) UserObject.getUserName(host.chatActivity().userConfig.currentUser) else m.messageOwner.from_id?.let { senderName(it.user_id) } ?: "")
        show(PANEL_FORWARD, LocaleController.formatString(R.string.ForwardingMessages, messages.size) + "\n" + names.filter { it.isNotEmpty() }.joinToString(", "))
    }

    /** Sends the messages the forward panel holds into this chat and closes the panel. */
    fun sendForwardedMessages(notify: Boolean) {
        // With nothing set to forward, this returns and changes nothing.
        val forward = host.messagePreviewParams?.forwardMessages ?: return
        val selected = ArrayList<MessageObject?>()
        forward.getSelectedMessages(selected)
        // Drops any null entries the selection held.
        val list = ArrayList<MessageObject>(selected.filterNotNull())
        previewParams().updateForward(null, host.dialogId)
        // The params and the panel are cleared before sending, so forwardMessages runs with the
        // forward already dropped.
        if (host.fieldPanelShown == PANEL_FORWARD) hideFieldPanel()
        // An empty selection still closes the panel, but nothing is sent.
        if (list.isNotEmpty()) host.forwardMessages(list, false, notify, false, 0, 0L)
    }

    /** Closes whichever panel shows. */
    fun hideFieldPanel() {
        host.fieldPanelShown = PANEL_NONE
        // Null clears the title and body text.
        host.setFormwardingNameText(null)
        host.replyLayout?.visibility = View.GONE
        // This sets 0, while show() sets 1.
        host.setTopViewWasVisible(0)
        // Only closing updates the bottom overlay; show() does not.
        host.updateBottomOverlay()
    }

    private fun show(panel: Int, text: CharSequence) {
        // Hints are hidden before the panel appears.
        host.hideHints(false)
        host.fieldPanelShown = panel
        host.setFormwardingNameText(text)
        host.replyLayout?.visibility = View.VISIBLE
        host.setTopViewWasVisible(1)
    }

    private fun clearReply() {
        host.replyingMessageObject = null
        host.replyingQuote = null
        host.chatActivityEnterView?.replyingMessageObject = null
    }

    private fun senderName(userId: Long): String =
        host.messagesController.getUser(userId)?.let { UserObject.getUserName(it) } ?: ""

    private fun replyName(messageObject: MessageObject): String =
        if (messageObject.isOut()) UserObject.getUserName(host.chatActivity().userConfig.currentUser) else (messageObject.getFromChatId().takeIf { it != 0L } ?: messageObject.dialogId).let { if (it > 0) senderName(it) else host.messagesController.getChat(-it)?.title ?: "" }

    companion object {
        /**
         * fieldPanelShown always holds one of these values, and PANEL_NONE means no panel is
         * showing.
         */
        const val PANEL_NONE = 0
        const val PANEL_EDIT = 1
        const val PANEL_REPLY = 2
        const val PANEL_FORWARD = 3
    }
}
