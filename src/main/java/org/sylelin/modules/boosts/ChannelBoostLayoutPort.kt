package org.sylelin.modules.boosts

import android.view.View
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.blur3.capture.IBlur3Capture

/**
 * Port of the channel-boost layout. The main app docks [layoutView], reads [boostListView] and
 * sets the blur capture target through this interface.
 */
interface ChannelBoostLayoutPort {
    /** The container view of the layout. */
    val layoutView: View

    /** The list inside the layout. */
    val boostListView: RecyclerListView

    /** The blur-capture target of the layout. */
    var blurCapture: IBlur3Capture?

}
