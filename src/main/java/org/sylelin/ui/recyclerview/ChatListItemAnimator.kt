/*
 * Keeps DefaultItemAnimator's animations as they are and adds one hook; of the three stored
 * constructor values, only activity is used here.
 */
package org.sylelin.ui.recyclerview

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.RecyclerListView

/**
 * Item animator of the chat's message list: rows that come, go or move fade and slide as the
 * RecyclerView default does; it keeps the screen, list and theme it animates for.
 */
open class ChatListItemAnimator(
    val activity: ChatActivity?,
    val recyclerListView: RecyclerListView?,
    val resourcesProvider: Theme.ResourcesProvider?,
) : DefaultItemAnimator() {
    /** True while adds, removes, moves or changes are still running. */
    fun isAnimating(): Boolean = isRunning

    /** A row's add or change ends at full alpha: the keeper's translucent deleted mark is put back on it. */
    override fun onAnimationFinished(viewHolder: RecyclerView.ViewHolder) {
        // Runs after every item animation the base class dispatches, removals and moves included;
        // rows that are not message cells are skipped.
        val cell = viewHolder.itemView as? ChatMessageCell ?: return
        // With no activity, the call and its arguments are skipped; a cell without a message
        // object returns before the call.
        activity?.applyDeletedMark(cell, cell.getMessageObject() ?: return)
    }
}
