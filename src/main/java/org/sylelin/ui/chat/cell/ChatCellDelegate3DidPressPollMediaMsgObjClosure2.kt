/*
 * Wraps a TL_message for the given account as a MessageObject whose canDeleteMessage answers false
 * in every case.
 */
package org.sylelin.ui.chat.cell

import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC

class ChatCellDelegate3DidPressPollMediaMsgObjClosure2(message: TLRPC.TL_message, currentAccount: Int) :
    MessageObject(currentAccount, message, false, true) {
    override fun canDeleteMessage(forAll: Boolean, chat: TLRPC.Chat?): Boolean = false
}
