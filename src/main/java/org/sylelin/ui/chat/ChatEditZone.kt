/*
 * Holds no state; every call goes straight to the host, with show set from whether the message is
 * non-null.
 */
package org.sylelin.ui.chat

import org.sylelin.messenger.MessageObject

/** Editing a message through [ChatEditHost]: its text goes in the field and sending changes it; null ends the editing. */
internal class ChatEditZone(private val host: ChatEditHost) {

    fun startEditingMessageObject(messageObject: MessageObject?) = host.showFieldPanelForEdit(messageObject != null, messageObject)
}
