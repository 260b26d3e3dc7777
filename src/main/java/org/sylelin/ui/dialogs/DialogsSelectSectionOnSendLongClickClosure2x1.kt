/*
 * Stores the picked schedule date and repeat period on the owner's host. It then turns each
 * selected dialog entry into a topic key and sends the keys, with the comment text, to the select
 * delegate.
 */
package org.sylelin.ui.dialogs

import org.sylelin.messenger.MessagesStorage
import org.sylelin.ui.Components.AlertsCreator

class DialogsSelectSectionOnSendLongClickClosure2x1(
    private val owner: DialogsSelectSection,
) : AlertsCreator.ScheduleDatePickerDelegate {
    override fun didSelectDate(notify: Boolean, scheduleDate: Int, repeatPeriod: Int) {
        owner.host.selectScheduleDate = scheduleDate
        owner.host.selectScheduleRepeatPeriod = repeatPeriod
        // The date and period are saved before this check, so they stay set even when no delegate
        // or selection exists.
        if (owner.host.selectDelegate == null || owner.host.selectedDialogs.isEmpty()) return
        val dialogsResult = ArrayList<MessagesStorage.TopicKey>()
        val size = owner.host.selectedDialogs.size
        var i = 0
        while (i < size) {
            // Each entry is cast to Number and paired with topic id 0, so a non-numeric entry
            // throws ClassCastException.
            dialogsResult.add(MessagesStorage.TopicKey.of((owner.host.selectedDialogs[i] as Number).toLong(), 0L))
            i++
        }
        owner.host.selectDelegate?.didSelectDialogs(owner.host.dialogsActivity, dialogsResult, owner.host.commentView?.getFieldText(), false, notify, scheduleDate, repeatPeriod, null)
    }
}
