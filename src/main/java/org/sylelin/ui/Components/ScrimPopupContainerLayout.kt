/*
 * Holds a scrim popup's rows in a LinearLayout that is always vertical from construction.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.widget.LinearLayout

/** The column a scrim popup (a menu over the dimmed chat) holds its rows in. */
open class ScrimPopupContainerLayout(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }
}
