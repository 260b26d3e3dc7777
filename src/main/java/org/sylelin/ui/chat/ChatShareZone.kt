/*
 * Creates or reuses the chat's attach sheet through the host, and brings the keyboard back when
 * such a sheet closes. The sheet and the keyboard flag both live on the host, so the zone holds no
 * state of its own.
 */
package org.sylelin.ui.chat

import org.sylelin.ui.Components.ChatAttachAlert

/**
 * The chat's share zone: the attach sheet it makes for the chat
 * ([ChatShareZoneCreateChatAttachViewChatAttachAlertClosure]) and the input field's keyboard while
 * the sheet closes.
 */
class ChatShareZone(val host: ChatShareHost) {

    /** Makes the attach sheet for the chat, unless an open one is there already; the sheet is the host's. */
    fun createChatAttachView(): ChatAttachAlert? {
        // A dismissed sheet is never reused; a new one replaces it on the host.
        host.getChatAttachAlert()?.takeIf { !it.isDismissed }?.let { return it }
        val activity = host.parentActivity ?: return null
        val chat = host.chatActivity ?: return null
        val delegate = host.getThemeDelegate() ?: return null
        val alert = ChatShareZoneCreateChatAttachViewChatAttachAlertClosure(activity, this, chat, delegate)
        host.setChatAttachAlert(alert)
        return alert
    }

    /**
     * The attach sheet (or another dialog with a text field) closes: once it is gone ([reset]) the
     * keyboard comes back when it was open as the sheet opened ([ChatShareHost.getOpenKeyboardOnAttachMenuClose]).
     */
    fun onEditTextDialogClose(resetStatus: Boolean, reset: Boolean) {
        if (!reset || !host.getOpenKeyboardOnAttachMenuClose()) return
        // The flag is cleared before the keyboard opens, so a second close does nothing.
        host.setOpenKeyboardOnAttachMenuClose(false)
        host.getChatActivityEnterView()?.openKeyboard()
    }
}
