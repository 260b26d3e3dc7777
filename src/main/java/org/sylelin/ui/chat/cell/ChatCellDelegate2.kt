/*
 * Answers message-cell callbacks by handing each one to the [ChatActivity] it wraps, mostly by a
 * single call into that screen's helpers. Bot buttons are the exception: [didPressBotButton] picks
 * the action from the button's inline type, and for callback buttons [sendBotCallback] sends a
 * network request and shows the answer on the UI thread. Long presses on bot buttons put up a copy
 * dialog instead. The to-do, poll, code-copy and custom-button callbacks have empty bodies or
 * return false.
 */
package org.sylelin.ui.chat.cell

import android.text.style.CharacterStyle
import java.util.ArrayList
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.BotInlineKeyboard
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.R
import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.BulletinFactory

/**
 * The chat's answers to the message cells about links, long presses, bot buttons, reactions,
 * code copy, to-do items and polls ([ChatCellDelegateRouter] part 2).
 */
class ChatCellDelegate2(@JvmField val facade: ChatActivity) {

    /** A long press on the text of a message selects the word under the finger (the list's long press opens the options). */
    fun didLongPress(cell: ChatMessageCell?, x: Float, y: Float) {
        // A null cell does nothing, so no selection starts.
        cell ?: return
        facade.textSelectionHelper.trySelect(cell)
    }

    /** A tapped (or long-pressed) link of a message goes to the chat's link handling. */
    fun didPressUrl(cell: ChatMessageCell?, spoilerUrl: CharacterStyle?, longPress: Boolean) {
        // With a null cell, both the message and the cell passed on are null, and only the span
        // and the long-press flag carry information.
        facade.didPressMessageUrl(spoilerUrl, longPress, cell?.getMessageObject(), cell)
    }

    /**
     * Actions are allowed as soon as the screen has either a user or a chat; with neither, every
     * caller of this check is refused.
     */
    fun canPerformActions(): Boolean = facade.currentUser != null || facade.currentChat != null

    /**
     * A bot button of a message does what its kind says: opens its address, sends its data to the
     * bot (the bot's answer shows), copies its text, opens a profile or starts an inline query.
     */
    fun didPressBotButton(cell: ChatMessageCell?, button: TL_keyboard.KeyboardButtonProto?) {
        // A cell without a message object ignores the press.
        val message = cell?.getMessageObject() ?: return
        // A button that is not a [TL_keyboard.KeyboardInlineButton] gives a null type, so no
        // branch matches and nothing happens; inline types not listed here are ignored the same
        // way.
        when (val type = (button as? TL_keyboard.KeyboardInlineButton)?.type) {
            is TL_keyboard.TL_inlineButtonTypeUrl, is TL_keyboard.TL_inlineButtonTypeUrlAuth, is TL_keyboard.TL_inlineButtonTypeWebView ->
                Browser.openUrl(facade.parentActivity, type.url)
            is TL_keyboard.TL_inlineButtonTypeCallback -> sendBotCallback(message, type.data)
            is TL_keyboard.TL_inlineButtonTypeCopy ->
                if (AndroidUtilities.addToClipboard(type.copy_text)) BulletinFactory.of(facade).createCopyBulletin(LocaleController.getString(R.string.TextCopied)).show()
            is TL_keyboard.TL_inlineButtonTypeUserProfile -> facade.openUserProfile(type.user_id)
            is TL_keyboard.TL_inlineButtonTypeSwitchInline -> facade.processSwitchButton(type, message)
        }
    }

    /** Sends [data] of a callback button of [message] to its bot; the answer opens its address, or shows as an alert or a bulletin. */
    private fun sendBotCallback(message: MessageObject, data: ByteArray?) {
        // The request names the chat, the message and the button's data, which is enough for the
        // server to identify the pressed button.
        val req = TLRPC.TL_messages_getBotCallbackAnswer()
        req.peer = facade.messagesController.getInputPeer(message.dialogId)
        req.msg_id = message.id
        req.data = data
        // The response may arrive off the main thread, and dialogs, bulletins and the browser must
        // be started on it.
        facade.connectionsManager.sendRequest(req) { response, error ->
            AndroidUtilities.runOnUIThread {
                val answer = response as? TLRPC.TL_messages_botCallbackAnswer
                // Branch order sets priority: an error wins, then an address, then a non-empty
                // message. For example, an answer with both a url and a message only opens the
                // url, and one with neither shows nothing.
                when {
                    error != null -> BulletinFactory.of(facade).showForError(error)
                    answer == null -> {}
                    !answer.url.isNullOrEmpty() -> Browser.openUrl(facade.parentActivity, answer.url)
                    answer.message.isNullOrEmpty() -> {}
                    // Without a parent activity the lambda returns and no alert is shown.
                    answer.alert -> facade.showDialog(AlertDialog.Builder(facade.parentActivity ?: return@runOnUIThread)
                        .setMessage(answer.message).setPositiveButton(LocaleController.getString(R.string.OK), null).create())
                    else -> BulletinFactory.of(facade).createSimpleBulletin(0, answer.message).show()
                }
            }
        }
    }

    /**
     * Custom bot buttons get no handling here.
     */
    fun didPressCustomBotButton(cell: ChatMessageCell?, button: BotInlineKeyboard.ButtonCustom?) {}

    /** A long press on a bot button offers to copy its address or the data it sends. */
    fun didLongPressBotButton(cell: ChatMessageCell?, button: TL_keyboard.KeyboardButtonProto?) {
        // Non-inline buttons, or buttons without a type, offer no copy dialog.
        val type = (button as? TL_keyboard.KeyboardInlineButton)?.type ?: return
        // The first non-null field wins: address, copy text, inline query, then the callback bytes
        // read as UTF-8. A callback button whose only field is its data shows that data as text.
        val value = type.url ?: type.copy_text ?: type.query ?: type.data?.toString(Charsets.UTF_8)
        // An empty or missing value shows no dialog.
        if (value.isNullOrEmpty()) return
        val activity = facade.parentActivity ?: return
        // The dialog's title shows the value, and its single item copies it; the bulletin appears
        // only when the clipboard accepted the copy.
        facade.showDialog(AlertDialog.Builder(activity).setTitle(value).setItems(arrayOf(LocaleController.getString(R.string.Copy))) { _, _ ->
            if (AndroidUtilities.addToClipboard(value)) BulletinFactory.of(facade).createCopyBulletin(LocaleController.getString(R.string.TextCopied)).show()
        }.create())
    }
    /**
     * Replying is allowed exactly when [canPerformActions] allows actions.
     */
    fun canPerformReply(): Boolean = canPerformActions()
    /** A tap on a reaction under a message toggles it; a long press ([longPress]) opens its popup (through the list adapter's host). */
    fun didPressReaction(cell: ChatMessageCell?, reaction: TLRPC.ReactionCount?, longPress: Boolean, x: Float, y: Float) {
        // If the adapter or its host is missing, the press is dropped.
        facade.chatAdapter?.host?.didPressReaction(cell, reaction, longPress, x, y)
    }

    /**
     * Code copy, premium bulletin, to-do, vote, poll-option and cancel-send callbacks below do
     * nothing here; the Boolean ones report false.
     */
    fun didPressCodeCopy(cell: ChatMessageCell?, code: MessageObject.TextLayoutBlock?) {}

    fun needShowPremiumBulletin(currentAccount: Int) {}
    fun didPressToDoButton(cell: ChatMessageCell?, item: TLRPC.TodoItem?, isExtendedMedia: Boolean): Boolean = false
    fun didLongPressToDoButton(cell: ChatMessageCell?, item: TLRPC.TodoItem?): Boolean = false
    fun didPressVoteButtons(cell: ChatMessageCell?, up: ArrayList<*>?, x: Int, y: Int, flags: Int) {}
    fun didLongPressPollOption(cell: ChatMessageCell?, answer: TLRPC.PollAnswer?): Boolean = false
    fun didPressCancelSendButton(cell: ChatMessageCell?) {}
}
