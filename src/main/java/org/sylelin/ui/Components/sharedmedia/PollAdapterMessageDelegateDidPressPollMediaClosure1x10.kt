/*
 * Wraps a TL_message as a MessageObject for the given account that refuses deletion for any chat,
 * whether for all or not.
 */
package org.sylelin.ui.Components.sharedmedia

import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC

class PollAdapterMessageDelegateDidPressPollMediaClosure1x10 internal constructor(message: TLRPC.TL_message, currentAccount: Int) :
    MessageObject(currentAccount, message, false, true) {
    override fun canDeleteMessage(forAll: Boolean, chat: TLRPC.Chat?): Boolean = false
}
