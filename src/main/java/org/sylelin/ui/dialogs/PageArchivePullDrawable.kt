/*
 * Tracks one page's pull as a fraction that never goes below zero, fed by PageLayoutManager's
 * leftover scroll. The 72 dp threshold is turned into pixels on every pull, and every change
 * redraws the list.
 */
package org.sylelin.ui.dialogs

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.Components.PullForegroundDrawable
import org.sylelin.ui.DialogsActivity

/**
 * The archive pull of one chat-list page: how far the top of the list is pulled down, and the text to
 * show for it ([activatedMessage] until the pull passes the threshold, then [deactivatedMessage]).
 */
internal class PageArchivePullDrawable(
    private val listView: DialogsActivity.DialogsRecyclerView,
    private val activatedMessage: String,
    private val deactivatedMessage: String,
) : PullForegroundDrawable() {

    /** The pull as a share of the threshold (1 = far enough to let go). */
    var pullProgress = 0f
        private set

    /** The text the pull shows now. */
    val message: String get() = if (pullProgress >= 1f) deactivatedMessage else activatedMessage

    fun pullBy(pixels: Int) {
        // Each pixel adds 1/threshold. For example, with a 216 px threshold, a 54 px pull adds
        // 0.25; taking back more than was pulled stops at 0.
        pullProgress = (pullProgress + pixels / AndroidUtilities.dp(PULL_THRESHOLD_DP).toFloat()).coerceAtLeast(0f)
        listView.invalidate()
    }

    /** Let go: true when the pull passed the threshold. */
    fun release(): Boolean {
        val passed = pullProgress >= 1f
        // Reset on every release, so each pull is judged once and the next drag starts from zero.
        pullProgress = 0f
        return passed
    }

    private companion object {
        const val PULL_THRESHOLD_DP = 72f
    }
}
