/*
 * Handles the host's observed notifications by id. The two list-refresh ids both rebuild the list
 * through the host, and the migration id shows or fades a full-screen hint. The hint view lives in
 * the host's lifecycle field, so repeated start notifications add it only once, and a finish with
 * no hint does nothing. Any other id is ignored.
 */
package org.sylelin.ui.dialogs

import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.Components.LayoutHelper

/**
 * The chat list's answers to the notifications it observes: reloads of the dialogs, and the hint shown
 * over the list while the account's database is upgraded (faded out and cleared from the host when done).
 */
class DialogsNotificationSection(@JvmField val host: DialogsActivity) {

    fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.dialogsNeedReload || id == NotificationCenter.updateInterfaces) {
            host.updateList()
        } else if (id == NotificationCenter.onDatabaseMigration) {
            // A missing or non-Boolean first argument counts as a finished migration.
            val migrating = args.getOrNull(0) as? Boolean ?: false
            val hint = host.lifecycleDatabaseMigrationHint
            if (migrating && hint == null) {
                // The hint needs a FrameLayout root; with any other root, no hint is added and
                // none is stored.
                val root = host.fragmentView as? FrameLayout ?: return
                val view = TextView(root.context)
                view.text = LocaleController.getString(R.string.DatabaseMigrationHint)
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                view.gravity = Gravity.CENTER
                view.setPadding(AndroidUtilities.dp(24f), 0, AndroidUtilities.dp(24f), 0)
                view.setTextColor(host.getThemedColor(Theme.key_windowBackgroundWhiteGrayText2))
                view.setBackgroundColor(host.getThemedColor(Theme.key_windowBackgroundWhite))
                // The hint fills the root and is added last, so it covers the list beneath it.
                root.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
                host.setLifecycleDatabaseMigrationHint(view)
            } else if (!migrating && hint != null) {
                // Only the 150 ms fade starts here; the host's hint field stays set until the end
                // listener, given the hint and this section, acts.
                hint.animate().alpha(0f).setDuration(150)
                    .setListener(DialogsNotificationSectionDidReceivedNotificationClosure2(hint, this)).start()
            }
        }
    }
}
