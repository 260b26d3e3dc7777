package org.sylelin.ui.chat.cell

import android.text.style.CharacterStyle
import java.util.ArrayList
import org.sylelin.messenger.BotInlineKeyboard
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity

/**
 * The chat's answers to the message cells about links, long presses, bot buttons, reactions,
 * code copy, to-do items and polls ([ChatCellDelegateRouter] part 2).
 */
class ChatCellDelegate2(@JvmField val facade: ChatActivity) {

    /** A long press on the text of a message selects the word under the finger (the list's long press opens the options). */
    fun didLongPress(cell: ChatMessageCell?, x: Float, y: Float) {
        cell ?: return
        facade.textSelectionHelper.trySelect(cell)
    }

    /** A tapped (or long-pressed) link of a message goes to the chat's link handling. */
    fun didPressUrl(cell: ChatMessageCell?, spoilerUrl: CharacterStyle?, longPress: Boolean) {
        facade.didPressMessageUrl(spoilerUrl, longPress, cell?.getMessageObject(), cell)
    }

    fun canPerformActions(): Boolean = facade.currentUser != null || facade.currentChat != null
    fun didPressBotButton(cell: ChatMessageCell?, button: TL_keyboard.KeyboardButtonProto?) {}
    fun didPressCustomBotButton(cell: ChatMessageCell?, button: BotInlineKeyboard.ButtonCustom?) {}
    fun didLongPressBotButton(cell: ChatMessageCell?, button: TL_keyboard.KeyboardButtonProto?) {}
    fun canPerformReply(): Boolean = canPerformActions()
    fun didPressReaction(cell: ChatMessageCell?, reaction: TLRPC.ReactionCount?, isSelected: Boolean, x: Float, y: Float) {}

    fun didPressCodeCopy(cell: ChatMessageCell?, code: MessageObject.TextLayoutBlock?) {}

    fun needShowPremiumBulletin(currentAccount: Int) {}
    fun didPressToDoButton(cell: ChatMessageCell?, item: TLRPC.TodoItem?, isExtendedMedia: Boolean): Boolean = false
    fun didLongPressToDoButton(cell: ChatMessageCell?, item: TLRPC.TodoItem?): Boolean = false
    fun didPressVoteButtons(cell: ChatMessageCell?, up: ArrayList<*>?, x: Int, y: Int, flags: Int) {}
    fun didLongPressPollOption(cell: ChatMessageCell?, answer: TLRPC.PollAnswer?): Boolean = false
    fun didPressCancelSendButton(cell: ChatMessageCell?) {}
}
