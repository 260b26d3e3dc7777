package org.sylelin.ui.chat

import android.content.Context
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.SimpleTextView

/**
 * A `SimpleTextView` whose `createLayout` — when the view is visible and tracking is
 * enabled — publishes the rendered text width (plus 4dp) to the host and re-translates the
 * host's pinned counter text view by that width. Tracking is enabled by default.
 */
class TrackingWidthSimpleTextView(
    context: Context,
    private val host: TrackingWidthHost
) : SimpleTextView(context) {

    /** Whether layout passes publish the text width to the host. */
    var trackWidth = true

    override fun createLayout(width: Int): Boolean {
        val result = super.createLayout(width)
        // An invisible view or disabled tracking leaves the host's x and translation unchanged.
        // For example, a 120px text width at 2x density publishes 128.
        if (trackWidth && visibility == VISIBLE) {
            host.pinnedCounterTextViewX = getTextWidth() + AndroidUtilities.dp(4f)
            host.trackingWidthPinnedCounterTextView?.translationX = host.pinnedCounterTextViewX.toFloat()
        }
        return result
    }
}
