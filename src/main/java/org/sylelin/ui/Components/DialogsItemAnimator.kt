/*
 * A DefaultItemAnimator that also redraws its list while the list scrolls during an animation.
 */
package org.sylelin.ui.Components

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/** Animates the chat list's rows as dialogs move, arrive and leave. */
open class DialogsItemAnimator(private val listView: RecyclerView?) : DefaultItemAnimator() {

    /** The list scrolled by [dy] while rows animate: the animating rows are drawn again at their new places. */
    fun onListScroll(dy: Float) {
        // Only while an animation runs; a list without a view does nothing.
        if (isRunning) listView?.invalidate()
    }
}
