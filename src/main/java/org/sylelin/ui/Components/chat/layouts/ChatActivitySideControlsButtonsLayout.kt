/*
 * Stacks its child buttons vertically, with the orientation set once at construction.
 */
package org.sylelin.ui.Components.chat.layouts

import android.content.Context
import android.widget.LinearLayout

/** The round buttons at the bottom end of the chat's list (go down, mentions, reactions), one above another. */
class ChatActivitySideControlsButtonsLayout(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }
}
