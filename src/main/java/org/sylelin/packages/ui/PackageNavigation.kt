package org.sylelin.packages.ui

import android.content.Context
import org.sylelin.ui.ActionBar.ActionBarLayout
import org.sylelin.ui.HeliSectionActivity
import org.sylelin.ui.LaunchActivity

object PackageNavigation {
    /** Kind and id of the package whose card was opened last. */
    var openPkg: Pair<String?, String?>? = null
        private set

    /** Open the package's settings card. */
    fun openCard(activity: Context, kind: String, id: String) {
        // Set before the activity check, so it changes even when no card can be opened.
        openPkg = kind to id
        // Only a LaunchActivity can host the card; any other context makes this a silent no-op.
        val launch = activity as? LaunchActivity ?: return
        launch.actionBarLayoutField()?.presentFragment(
            HeliSectionActivity(PackageCardProvider),
        )
    }

    /** Open the install sheet for a local archive (import action). */
    fun openInstallerForFile(activity: Context, path: String?) {
        // A non-LaunchActivity context does nothing, and a null path is handed through to forFile
        // unchanged.
        val launch = activity as? LaunchActivity ?: return
        launch.actionBarLayoutField()?.presentFragment(
            PackageInstallActivity.forFile(path),
        )
    }
}
