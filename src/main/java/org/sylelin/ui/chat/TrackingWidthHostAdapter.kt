/*
 * Both members read and write straight through to the ChatActivity, so widths that
 * TrackingWidthSimpleTextView publishes land on the activity's own pinnedCounterTextViewX.
 */
package org.sylelin.ui.chat

import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.NumberTextView

/**
 * Host-facade adapter mapping [TrackingWidthHost] onto a [ChatActivity] instance.
 */
class TrackingWidthHostAdapter(private val facade: ChatActivity) : TrackingWidthHost {
    override var pinnedCounterTextViewX: Int
        get() = facade.pinnedCounterTextViewX
        set(value) { facade.pinnedCounterTextViewX = value }

    override val trackingWidthPinnedCounterTextView: NumberTextView?
        get() = facade.pinnedCounterTextView
}
