/*
 * Adapts the shared chat-list text selection helper to one chat screen, which it reaches through a
 * ChatTextSelectionHost. The host supplies the paddings for the selection area, the theme for
 * colors, and the dialog, chat and message flags that decide whether quoting or copying is
 * allowed. setChatActivity binds or unbinds the host. With no host bound, paddings are 0, colors
 * come from the default theme, canShowQuote returns false and canCopy returns true. A quote click
 * either opens the reply panel in the visible input field or stores the reply and opens a dialog
 * picker.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.view.View

import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.UserObject
import org.sylelin.modules.translate.Translate
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.DialogsActivity

class ChatActivityTextSelectionHelper : TextSelectionHelper.ChatListTextSelectionHelper() {
    private var host: ChatTextSelectionHost? = null

    /**
     * Cancels running animations and clears the selection and overlay before switching hosts, so
     * nothing selected against the previous host is drawn with the new one; null detaches.
     */
    fun setChatActivity(host: ChatTextSelectionHost?) {
        cancelAllAnimators()
        clear()
        this.textSelectionOverlay = null
        this.host = host
    }

    override fun getParentTopPadding(): Int {
        val host = this.host ?: return 0
        return host.chatListViewPaddingTop.toInt()
    }

    override fun getParentBottomPadding(): Int {
        val host = this.host ?: return 0
        return host.blurredViewBottomOffset
    }

    override fun getThemedColor(key: Int): Int {
        if (host == null) {
            return Theme.getColor(key, null as Theme.ResourcesProvider?)
        }
        return Theme.getColor(key, host!!.themeDelegate)
    }

    override fun getResourcesProvider(): Theme.ResourcesProvider? {
        return if (host != null) host!!.themeDelegate else null
    }

    override fun canShowQuote(): Boolean {
        val host = this.host
        // For dialog id 489000L, quoting is refused before any other check.
        if (host != null && host.dialogId == 489000L) return false
        val cell = this.selectedView as ChatMessageCell?
        val message = if (cell != null) cell.getMessageObject() else null
        // The no-forwards restriction comes either from the host or from the selected message's
        // owner.
        val isPeerNoForwards = (host != null && host.isPeerNoForwards) ||
                (message != null && message.messageOwner != null && message.messageOwner.noforwards)
        return host != null && host.currentEncryptedChat == null && !(cell != null && (
                message == null || message.type == 23 ||
                        message.isVoiceTranscriptionOpen() || message.isInvoice ||
                        message.getDisplayRichMessage() != null || host.textSelectionHelper?.isDescription == true
                )) &&
                !Translate.isTranslatingDialog(
                    host.currentAccount(),
                    host.dialog_id
                ) &&
                !UserObject.isService(host.dialog_id) &&
                (!isPeerNoForwards || host.currentChat == null || ChatObject.canWriteToChat(
                    host.currentChat
                ))
    }

    override fun canCopy(): Boolean {
        val host = this.host
        // The same dialog id 489000L always allows copying, ahead of the no-forwards checks.
        if (host != null && host.dialogId == 489000L) return true
        val cell = this.selectedView as ChatMessageCell?
        val message = cell?.getMessageObject()
        // Example: with no host the result is true; dialogId -5 whose controller reports
        // no-forwards gives false; dialogId 7 with a message marked noforwards also gives false.
        return host == null ||
                ((host.dialogId >= 0 || host.messagesController?.isPeerNoForwards(host.dialogId) != true) &&
                        (message == null || message.messageOwner == null || !message.messageOwner.noforwards))
    }

    override fun onQuoteClick(message: MessageObject?, start: Int, end: Int, displayText: CharSequence?) {
        if (message == null) return
        val host = this.host ?: return
        // Clamps the quote to quoteLengthMax characters: start 10, end 5000 and max 1024 give
        // 1034. With no controller the bound is start + end, which leaves end unchanged for a
        // non-negative start.
        var finalEnd = Math.min(end, start + (host.messagesController?.quoteLengthMax ?: end))
        var finalMessage: MessageObject? = message
        // In a grouped message that is not a document group, the quote targets the group's caption
        // message, which may be null.
        if (message.groupId != 0L) {
            val group = host.getGroup(message.groupId)
            if (group != null && !group.isDocuments) {
                finalMessage = group.captionMessage
            }
        }
        if (finalMessage == null) return
        val replyQuote = ChatActivity.ReplyQuote.from(finalMessage, start, finalEnd)
        if (replyQuote == null || replyQuote.text == null) return
        val enterView = host.chatActivityEnterView
        // When the input field is visible, the reply panel is shown there; otherwise the reply is
        // stored on the host and passed on through a dialog picker.
        if (enterView != null && enterView.visibility == View.VISIBLE) {
            if (host.actionBar?.isActionModeShowed == true) {
                host.clearSelectionMode()
            }
            host.showFieldPanelForReplyQuote(finalMessage, replyQuote)
            if (host.chatActivityEnterView != null) {
                host.chatActivityEnterView?.openKeyboard()
            }
        } else {
            // The quote and message are stored first because updateReply below reads them back
            // from the host.
            host.replyingQuote = replyQuote
            host.replyingMessageObject = finalMessage
            host.setForbidForwardingWithDismiss(false)
            val params = MessagePreviewParams(
                host.currentEncryptedChat != null,
                host.isPeerNoForwards,
                ChatObject.isMonoForum(host.currentChat)
            )
            host.setMessagePreviewParams(params)
            params.updateReply(
                host.replyingMessageObject,
                host.getGroup(finalMessage.groupId),
                host.dialogId,
                host.replyingQuote
            )
            val args = Bundle().apply {
                putBoolean("onlySelect", true)
                putInt("dialogsType", 3)
                putBoolean("quote", true)
                putInt("messagesCount", 1)
                putBoolean("canSelectTopics", true)
            }
            val fragment = DialogsActivity(args)
            // The delegate is attached before the picker fragment is presented.
            host.setDialogsDelegate(fragment)
            host.presentFragment(fragment)
        }
    }
}
