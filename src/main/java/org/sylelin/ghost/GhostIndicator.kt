package org.sylelin.ghost

/** Decisions for the ghost-mode indicator. */
object GhostIndicator {

    /** True only when ghost is on AND the user opted in to the status indicator. */
    @JvmStatic
    fun isVisible(account: Int): Boolean =
        GhostConfig.isGhostActive(account) && GhostConfig.showStatus()
}
