/*
 * Shows a terms-of-use dialog with Accept and Cancel and reports acceptance to the caller.
 */
package org.sylelin.ui

import android.content.Context
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.Utilities
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.Theme

/** The terms a user accepts before a mini app opens from the side menu; the callback gets true on accept. */
object WebAppDisclaimerAlert {

    @JvmStatic
    fun show(context: Context, callback: Utilities.Callback<Boolean>, user: Any?, resourcesProvider: Theme.ResourcesProvider?) {
        // Only Accept runs the callback, always with true; Cancel and any other dismissal never
        // call it.
        AlertDialog.Builder(context, resourcesProvider)
            .setTitle(LocaleController.getString(R.string.TermsOfUse))
            .setMessage(LocaleController.getString(R.string.BotWebAppDisclaimerText))
            .setPositiveButton(LocaleController.getString(R.string.Accept)) { _, _ -> callback.run(true) }
            .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
            .show()
    }
}
