package org.sylelin.ui.Components.sharedmedia

import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC

/** [MessageObject] that can never be deleted (`canDeleteMessage` stays false). */
class PollAdapterMessageDelegateDidPressPollMediaClosure1x2x1 internal constructor(message: TLRPC.TL_message, currentAccount: Int) :
    MessageObject(currentAccount, message, false, true) {
    /**
     * Deletion is refused for every forAll value and chat, so delete actions treat this message as
     * undeletable.
     */
    override fun canDeleteMessage(forAll: Boolean, chat: TLRPC.Chat?): Boolean = false
}
