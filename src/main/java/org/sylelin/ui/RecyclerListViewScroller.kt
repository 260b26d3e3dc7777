/*
 * Wraps one RecyclerView so callers can stop its settling scroll; a scroll that is idle or being
 * dragged is left alone.
 */
package org.sylelin.ui

import androidx.recyclerview.widget.RecyclerView

/** The scroll the chat list runs by itself on a page; [cancel] stops it when the user takes over. */
class RecyclerListViewScroller(private val listView: RecyclerView) {

    /** Stops a scroll the list runs by itself (settling) where it is; a drag of the user goes on. */
    fun cancel() {
        if (listView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) listView.stopScroll()
    }
}
