package org.sylelin.ui.recyclerview

import androidx.recyclerview.widget.DefaultItemAnimator

import org.sylelin.ui.ActionBar.Theme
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
}
