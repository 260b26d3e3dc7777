package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout

/** The line between messages of different topics in a forum's chat. */
class TopicSeparator {

    /** The separator as a view of its own: the chat floats one over the list's top. */
    class Cell(context: Context) : FrameLayout(context)
}
