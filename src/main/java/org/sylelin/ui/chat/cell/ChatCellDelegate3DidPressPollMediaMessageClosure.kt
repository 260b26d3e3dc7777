package org.sylelin.ui.chat.cell

import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC

/**
 * MessageObject over a poll media message that can never be deleted.
 */
class ChatCellDelegate3DidPressPollMediaMessageClosure(message: TLRPC.TL_message, currentAccount: Int) :
    MessageObject(currentAccount, message, false, true) {
    /**
     * Deletion is refused for every chat, including null.
     */
    override fun canDeleteMessage(forAll: Boolean, chat: TLRPC.Chat?): Boolean = false
}
