package androidx.recyclerview.widget

import android.content.Context

/** The app's grid layout manager for the chat list: a [GridLayoutManager] whose vertical scrolling can be switched off. */
open class GridLayoutManagerFixed @JvmOverloads constructor(
    context: Context,
    spanCount: Int,
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false,
) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    private var canScrollVertically = true

    fun setCanScrollVertically(value: Boolean) {
        canScrollVertically = value
    }

    override fun canScrollVertically(): Boolean = canScrollVertically && super.canScrollVertically()

    /** Puts row [position] [offset] pixels from the list's top, or from its bottom edge when [bottom]. */
    fun scrollToPositionWithOffset(position: Int, offset: Int, bottom: Boolean) {
        scrollToPositionWithOffset(position, if (bottom) height - offset else offset)
    }
}
