/*
 * Extends GridLayoutManager with three changes for the chat list. A flag can forbid vertical
 * scrolling. A reversed list keeps its rows in place on screen when its top padding changes
 * between layouts. A scroll can be given an offset measured from the bottom edge.
 */
package androidx.recyclerview.widget

import android.content.Context

/** The app's grid layout manager for the chat list: a [GridLayoutManager] whose vertical scrolling can be switched off. */
open class GridLayoutManagerFixed @JvmOverloads constructor(
    context: Context,
    spanCount: Int,
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false,
) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    /**
     * This flag can only forbid scrolling, because the override ANDs it with the base class's
     * answer.
     */
    private var canScrollVertically = true

    fun setCanScrollVertically(value: Boolean) {
        canScrollVertically = value
    }

    override fun canScrollVertically(): Boolean = canScrollVertically && super.canScrollVertically()

    /** The top padding at the last layout. */
    private var laidOutPaddingTop = -1

    /**
     * A reversed list anchors its rows to its bottom, and the base class takes any change of its room for one there:
     * the rows are shifted back by the top padding's change, so the bottom row stays and the room goes to the older rows.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // The stored padding is -1 until the first real layout, so that layout shifts nothing.
        // After that, padding going from 100 to 160 moves the rows down 60 pixels before the base
        // class lays them out.
        if (reverseLayout && laidOutPaddingTop >= 0) offsetChildrenVertical(paddingTop - laidOutPaddingTop)
        if (!state.isPreLayout) laidOutPaddingTop = paddingTop
        super.onLayoutChildren(recycler, state)
    }

    /** Puts row [position] [offset] pixels from the list's top, or from its bottom edge when [bottom]. */
    fun scrollToPositionWithOffset(position: Int, offset: Int, bottom: Boolean) {
        // The bottom form becomes a top offset: with height 1000 and offset 200, the row lands 800
        // pixels from the top.
        scrollToPositionWithOffset(position, if (bottom) height - offset else offset)
    }
}
