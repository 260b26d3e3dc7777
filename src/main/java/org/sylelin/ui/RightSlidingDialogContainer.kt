package org.sylelin.ui

import android.content.Context
import android.widget.FrameLayout

/** The panel that slides in over the chat list with a chat (wide screens); [currentFragmetDialogId] is that chat. */
class RightSlidingDialogContainer(context: Context) : FrameLayout(context) {

    /** The dialog of the chat the panel shows, 0 when it shows none. */
    @JvmField var currentFragmetDialogId = 0L
}
