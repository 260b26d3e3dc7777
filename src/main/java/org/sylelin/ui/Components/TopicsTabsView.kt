package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout

/**
 * The tabs of a forum's topics over (or beside) the chat. [Position] says where they stand: at
 * the chat's left side or along its top; the chat keeps its list clear of the side they take.
 */
class TopicsTabsView(context: Context) : FrameLayout(context) {

    /** Where the tabs stand. */
    enum class Position { LEFT, TOP }
}
