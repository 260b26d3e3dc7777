/*
 * Sets up a vertical list around a UniversalAdapter and passes taps and long presses to the given
 * callbacks together with the tapped UItem. An ItemTouchHelper drags rows within a reorder
 * section. The adapter is created first, click and drag handling are attached, and only then does
 * the first update run. When a drag ends, the listenReorder listener gets the section's new order.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.ui.ActionBar.Theme

/**
 * A list built from [UItem]s: [fillItems] gives the rows, taps go to [onClick] and long presses to
 * [onLongClick]; rows of a reorder section can be dragged when [allowReorder] is on.
 */
open class UniversalRecyclerView(
    context: Context,
    currentAccount: Int,
    classGuid: Int,
    dialog: Boolean,
    fillItems: (ArrayList<UItem>, UniversalAdapter) -> Unit,
    onClick: ((UItem, View, Int, Float, Float) -> Unit)?,
    onLongClick: ((UItem, View, Int, Float, Float) -> Boolean)?,
    resourcesProvider: Theme.ResourcesProvider?,
) : RecyclerListView(context, resourcesProvider) {

    /** The list's adapter. */
    @JvmField val adapterProp: UniversalAdapter
    /**
     * The touch helper reads this on every gesture, so allowReorder can turn dragging on or off at
     * any time.
     */
    private var reorderAllowed = false
    private var onReordered: ((Int, ArrayList<UItem>) -> Unit)? = null
    /**
     * Positions of the current drag, -1 when no drag is in progress; dragTo follows the row's
     * latest position.
     */
    private var dragFrom = -1
    private var dragTo = -1

    init {
        layoutManager = LinearLayoutManager(context)
        adapterProp = UniversalAdapter(this, context, currentAccount, classGuid, dialog, fillItems, resourcesProvider)
        adapter = adapterProp
        setOnItemClickListener(OnItemClickListenerExtended { view, position, x, y ->
            val item = adapterProp.getItem(position) ?: return@OnItemClickListenerExtended
            // Rows with their own clickCallback handle the tap themselves, except expandable
            // switches, whose callback belongs to the switch; disabled rows reach no callback.
            if (item.clickCallback != null && item.viewType != UItem.VIEW_TYPE_EXPANDABLE_SWITCH || !item.enabled) return@OnItemClickListenerExtended
            // A tap on an expandable row's switch is the switch's own.
            if (view is org.sylelin.ui.Cells.TextCheckCell2 && item.viewType == UItem.VIEW_TYPE_EXPANDABLE_SWITCH && x >= view.checkBox.left) return@OnItemClickListenerExtended
            onClick?.invoke(item, view, position, x, y)
        })
        // Set only when a callback exists; a position with no row reports the press as unhandled.
        if (onLongClick != null) {
            setOnItemLongClickListener(object : OnItemLongClickListenerExtended {
                override fun onItemClick(view: View, position: Int, x: Float, y: Float): Boolean {
                    val item = adapterProp.getItem(position) ?: return false
                    return onLongClick(item, view, position, x, y)
                }
            })
        }
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun isLongPressDragEnabled(): Boolean = reorderAllowed

            // Vertical dragging only and no swipe; rows outside a reorder section can't be picked
            // up.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int =
                if (reorderAllowed && adapterProp.isReorderItem(viewHolder.adapterPosition))
                    makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) else 0

            override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                // A refused swap, with the target outside the section, stops the move. Otherwise
                // the first from and the latest to are kept: dragging row 3 down two rows gives
                // moves 3 to 4 and 4 to 5, so dragFrom is 3 and dragTo is 5.
                if (!adapterProp.swapElements(from, to)) return false
                if (dragFrom < 0) dragFrom = from
                dragTo = to
                return true
            }

            override fun onSwiped(viewHolder: ViewHolder, direction: Int) {}

            override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Runs when the dragged row is let go. A press that never moved leaves dragTo at
                // -1 and reports nothing; otherwise the listener gets the final position and the
                // section's rows in their new order.
                if (dragTo >= 0) onReordered?.invoke(dragTo, adapterProp.reorderSectionItems(dragTo))
                dragFrom = -1
                dragTo = -1
            }
        }).attachToRecyclerView(this)
        // The first fill, run once the adapter is attached to this list.
        adapterProp.update(false)
    }

    /** Draws the sections (white groups on grey). */
    fun setSections() {
        // The grey shows through rows bound with a transparent background, so rows in white
        // sections stand out as cards.
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider))
    }

    fun allowReorder(value: Boolean) { reorderAllowed = value }

    /** [listener] gets the section's rows in their new order after a drag ends. */
    fun listenReorder(listener: (Int, ArrayList<UItem>) -> Unit) { onReordered = listener }
}
