/*
 * Wires a long press on the send button to a schedule-date picker from AlertsCreator for the
 * host's current picks.
 */
package org.sylelin.ui.dialogs

import android.view.View
import org.sylelin.ui.Components.AlertsCreator
import org.sylelin.ui.DialogsActivity

/**
 * Picking chats in select mode: a long press on the send button schedules the send, and the picked
 * date goes with the selected chats to the select delegate.
 */
class DialogsSelectSection(@JvmField val host: DialogsActivity) {

    /** Shows the schedule picker for the selected chats. */
    fun onSendLongClick(view: View?): Boolean {
        // With nothing picked, the long press stays unhandled.
        if (host.selectedDialogs.isEmpty()) return false
        // Only the first picked dialog goes to the picker; a null picker also leaves the press
        // unhandled.
        val dialog = AlertsCreator.createScheduleDatePickerDialog(host.parentActivity, host.selectedDialogs[0],
            DialogsSelectSectionOnSendLongClickClosure2x1(this), host.resourceProvider) ?: return false
        host.showDialog(dialog)
        return true
    }
}
