/*
 * Shows a list for one dialog with its read and typing exclusion, each labelled with its current
 * state. Tapping an entry opens a second list of the three states, and the chosen state is written
 * to GhostExclusions.
 */
package org.sylelin.ghost

import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment

object GhostExclusionsUi {
    @JvmStatic
    fun show(fragment: BaseFragment, account: Int, dialogId: Long) {
        // Returns without showing anything if the fragment has no parent activity.
        val activity = fragment.parentActivityProperty() ?: return
        val items = arrayOf<CharSequence>(
            "${LocaleController.getString(R.string.GhostExcludeReadItem)}: ${stateName(GhostExclusions.getReadExclusion(account, dialogId))}",
            "${LocaleController.getString(R.string.GhostExcludeTypingItem)}: ${stateName(GhostExclusions.getTypingExclusion(account, dialogId))}",
        )
        // Item 0 is the read entry and item 1 the typing entry, so which == 0 selects the read
        // picker. The labels are built when the list opens and are not refreshed after a change.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(LocaleController.getString(R.string.GhostExcludeSection))
            .setItems(items) { _, which ->
                showStatePicker(fragment, account, dialogId, which == 0)
            }
            .create()
        fragment.showDialog(dialog)
    }

    private fun showStatePicker(fragment: BaseFragment, account: Int, dialogId: Long, forRead: Boolean) {
        val activity = fragment.parentActivityProperty() ?: return
        // values and labels share indexes, so a tapped position maps straight to the state to
        // store; for example, position 2 stores STATE_NEVER.
        val values = intArrayOf(
            GhostExclusions.STATE_INHERIT,
            GhostExclusions.STATE_ALWAYS,
            GhostExclusions.STATE_NEVER,
        )
        val labels = Array<CharSequence>(values.size) { i -> stateName(values[i]) }
        val current = if (forRead) GhostExclusions.getReadExclusion(account, dialogId)
        else GhostExclusions.getTypingExclusion(account, dialogId)
        val dialog = AlertDialog.Builder(activity)
            .setTitle(LocaleController.getString(if (forRead) R.string.GhostExcludeReadItem else R.string.GhostExcludeTypingItem))
            .setItems(labels) { sheet, which ->
                if (forRead) GhostExclusions.setReadExclusion(account, dialogId, values[which])
                else GhostExclusions.setTypingExclusion(account, dialogId, values[which])
                // Closes the picker once the write is queued.
                sheet.dismiss()
            }
            .create()
        fragment.showDialog(dialog)
    }

    /**
     * Any value other than STATE_ALWAYS or STATE_NEVER, including an unexpected number, shows the
     * inherit label.
     */
    private fun stateName(value: Int) = when (value) {
        GhostExclusions.STATE_ALWAYS -> LocaleController.getString(R.string.GhostExcludeAlways)
        GhostExclusions.STATE_NEVER -> LocaleController.getString(R.string.GhostExcludeNever)
        else -> LocaleController.getString(R.string.GhostExcludeInherit)
    }
}
