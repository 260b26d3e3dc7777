package org.sylelin.ui.chat

import org.sylelin.ui.Components.NumberTextView

/**
 * Minimal host surface consumed by [TrackingWidthSimpleTextView].
 *
 * The view reads/writes the pinned counter x position and, when tracking, translates the
 * pinned counter text view (a `NumberTextView`) by it.
 */
interface TrackingWidthHost {
    /**
     * Written by the view on each tracked layout, then read back to set translationX.
     */
    var pinnedCounterTextViewX: Int
    /**
     * May be null, and in that case only the x value is stored.
     */
    val trackingWidthPinnedCounterTextView: NumberTextView?
}
