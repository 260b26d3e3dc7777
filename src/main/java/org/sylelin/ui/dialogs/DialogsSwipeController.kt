/*
 * An ItemTouchHelper callback for one page that never allows dragging and allows swiping only to
 * the left. getMovementFlags decides for each row whether a swipe may start, reading the host's
 * live flags on every call. onSwiped turns a finished swipe into one call of the host's bulk
 * action on a one-item list.
 */
package org.sylelin.ui.dialogs

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.general.GeneralConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.DialogsActivity

/**
 * A chat-list row swiped to the left runs its swipe action through [host]: the chat goes into the
 * archive (out of it when the list is the archive, unless the general settings turn that off); the
 * user's own chat, which is not archived, is pinned or unpinned instead.
 */
class DialogsSwipeController(private val host: DialogsSwipeHost, private val page: DialogsActivity.ViewPage) : ItemTouchHelper.Callback() {

    private fun dialogAt(holder: RecyclerView.ViewHolder): TLRPC.Dialog? = host.swipePageAdapter(page).getItem(holder.adapterPosition)

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dialog = dialogAt(viewHolder)
        // Returning 0 disables the swipe in select mode, when the host has turned swipes off for
        // this touch, on non-chat cells, on rows with no dialog, and on folder rows.
        if (host.swipeOnlySelect || !host.swipeAllowSwipeDuringCurrentTouch || viewHolder.itemView !is DialogCell || dialog == null || dialog is TLRPC.TL_dialogFolder) return 0
        // Inside a folder, the general setting can turn the swipe off; in the main list it has no
        // effect.
        if (host.swipeFolderId != 0 && GeneralConfig.disableUnarchiveSwipe()) return 0
        return makeMovementFlags(0, ItemTouchHelper.LEFT)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val dialog = dialogAt(viewHolder) ?: return
        // The host's sliding view and the row's shift are cleared before the action runs.
        host.swipeSlidingView = null
        viewHolder.itemView.translationX = 0f
        val action = if (dialog.id == host.swipeClientUserId) DialogsActivity.MENU_PIN else DialogsActivity.MENU_ARCHIVE
        // The last argument tells the host whether the swipe came from the main list (folder 0).
        host.swipePerformSelectedDialogsAction(arrayListOf(dialog.id), action, false, host.swipeFolderId == 0)
    }
}
