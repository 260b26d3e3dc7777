/*
 * Shows the gigagroup conversion alert for a ChatQuoteZone and acts on the user's choice.
 * Confirming converts the zone's current chat and shows a success undo notice only if the callback
 * reports a gigagroup. Cancelling shows a cancel notice and then drops the CONVERT_GIGAGROUP
 * suggestion for the dialog.
 */
package org.sylelin.ui.chat

import android.app.Activity
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.GigagroupConvertAlert
import org.sylelin.ui.Components.UndoView

/**
 * Gigagroup convert alert shown from [ChatQuoteZone].
 */
class ChatQuoteZoneShowGigagroupConvertAlertClosure1x1x1 internal constructor(
    private val parentActivity: Activity,
    private val zone: ChatQuoteZone,
    chatActivity: ChatActivity
) : GigagroupConvertAlert(parentActivity, chatActivity) {

    override fun onCovert() {
        // Without a current chat, confirming does nothing.
        val chat = zone.host.currentChat ?: return
        zone.host.messagesController.convertToGigaGroup(
            parentActivity,
            chat,
            zone.host.chatActivity
        ) { isGiga ->
            if (isGiga) {
                zone.host.createUndoView()
                zone.host.undoView?.showWithAction(0, UndoView.ACTION_GIGAGROUP_SUCCESS, null)
            }
        }
    }

    override fun onCancel() {
        // The undo view is created before it is read. If it is still null, the method returns
        // before the suggestion is removed.
        zone.host.createUndoView()
        val undoView = zone.host.undoView ?: return
        undoView.showWithAction(0, UndoView.ACTION_GIGAGROUP_CANCEL, null)
        zone.host.messagesController.removeSuggestion(zone.host.dialog_id, "CONVERT_GIGAGROUP")
    }
}
