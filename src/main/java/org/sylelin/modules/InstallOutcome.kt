package org.sylelin.modules

/** Result of a split install or removal by a [SplitPackageInstaller]. */
sealed class InstallOutcome {
    /** The system took the change; it is live after the app restarts. */
    data class PendingRestart(val restartHint: String) : InstallOutcome()

    /** The change was refused; [reason] says why. */
    data class Failed(val reason: String) : InstallOutcome()
}
