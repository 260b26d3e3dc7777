package org.sylelin.ui.chat

import org.sylelin.ui.ContactAddActivity

/**
 * Reacts to a contact being added by showing an undo notice for the current dialog.
 */
class ChatSearchZoneCreateTopPanelClosure2x4 internal constructor(private val zone: ChatSearchZone) :
    ContactAddActivity.ContactAddActivityDelegate {
    override fun didAddToContacts() {
        val h = zone.host
        // The undo view is built when there is none yet and a context to build it with.
        if (h.undoView == null && h.getContext() != null) {
            h.createUndoView()
        }
        // Checked again because createUndoView() can still leave the view null.
        if (h.undoView != null) {
            h.undoView?.showWithAction(h.dialogId, 8, zone.host.currentUser)
        }
    }
}
