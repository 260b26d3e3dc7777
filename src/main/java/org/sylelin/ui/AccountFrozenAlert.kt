/*
 * Shows a one-button alert on the top fragment saying the account is frozen.
 */
package org.sylelin.ui

import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.AlertDialog

/** Tells the user that the account is frozen and cannot start new chats. */
object AccountFrozenAlert {

    @JvmStatic
    fun show(currentAccount: Int) {
        // With no top fragment, or no activity attached to it, the alert is silently skipped.
        val fragment = LaunchActivity.lastFragment ?: return
        val context = fragment.parentActivity ?: return
        fragment.showDialog(AlertDialog.Builder(context, fragment.resourceProvider)
            .setTitle(LocaleController.getString(R.string.AccountFrozenTitle))
            .setMessage(LocaleController.getString(R.string.AccountFrozenText))
            .setPositiveButton(LocaleController.getString(R.string.OK), null)
            .create())
    }
}
