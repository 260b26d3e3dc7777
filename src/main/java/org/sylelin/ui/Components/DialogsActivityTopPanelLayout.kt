/*
 * A vertical LinearLayout, so the panels added to it stack top to bottom in the order they are
 * added.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.widget.LinearLayout

/** The panels stacked over the chat list (playing music, live location and other context views). */
class DialogsActivityTopPanelLayout(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }
}
