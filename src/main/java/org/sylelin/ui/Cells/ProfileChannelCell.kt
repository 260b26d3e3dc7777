package org.sylelin.ui.Cells

import android.content.Context
import android.widget.FrameLayout

/** A profile's personal-channel row, showing the channel's latest message. */
open class ProfileChannelCell(context: Context) : FrameLayout(context) {
    /** Fetches the latest message of a profile's channel for the cell. */
    interface ChannelMessageFetcher
}
