/*
 * Builds an AlertDialog list from the controller's cached badges. A tap runs
 * HeliDeviceAuth.putSelectBadge on the global queue, away from the caller's thread. Only a true
 * result makes the controller refetch, and the resulting load notification lets open pages rebind.
 */
package org.sylelin.badges

import android.app.Dialog
import android.content.Context
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.Utilities
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.Theme

/**
 * The badge picker: the signed-in user's badges as a list (the selected one checked). Picking one sends
 * the choice to the badges service (a signed PUT) and fetches the feed again.
 */
object HeliBadgePicker {

    /** A picker for [userId]'s own badges, or null when [userId] is not the signed-in user or holds fewer than two. */
    @JvmStatic
    fun create(context: Context, userId: Long, resourcesProvider: Theme.ResourcesProvider?): Dialog? {
        // Compares against the selected account's user, not the user of any other signed-in
        // account.
        if (userId != UserConfig.getInstance(UserConfig.selectedAccount).clientUserId) return null
        val badges = SylelinBadgesController.getInstance().getUserBadges(userId) ?: return null
        val grants = badges.grants ?: return null
        if (grants.size < 2) return null
        val selected = badges.selected()
        // Labels follow the order of grants, so which indexes grants directly. The selected grant,
        // matched by identity, gets a trailing check mark, as in "gold ✓".
        val labels = grants.map { (it.title ?: it.kind) + if (it === selected) " \u2713" else "" }.toTypedArray()
        return AlertDialog.Builder(context, resourcesProvider)
            .setTitle(LocaleController.getString(R.string.HeliBadgePickerTitle))
            .setItems(labels) { _, which -> select(userId, grants[which]) }
            .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
            .create()
    }

    private fun select(userId: Long, grant: BadgesPayload.Grant) {
        Utilities.globalQueue.postRunnable {
            // A false or null result leaves the feed unchanged.
            if (HeliDeviceAuth.putSelectBadge(userId, grant.kind, grant.tier) == true) {
                SylelinBadgesController.getInstance().refresh()
            }
        }
    }
}
