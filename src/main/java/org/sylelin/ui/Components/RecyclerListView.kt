/*
 * Feeds the list's touch stream through a GestureDetector from an item touch listener. Taps,
 * double taps and long presses become row callbacks carrying the adapter position and the touch
 * point relative to the row. Once an extended long press takes a gesture, the list intercepts the
 * rest of it and hands moves and the release to that listener. An empty view is shown while the
 * adapter has no rows, tracked by a data observer registered in setAdapter.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.ui.ActionBar.Theme

/** A RecyclerView that reports taps and long presses on its rows. */
open class RecyclerListView @JvmOverloads constructor(
    context: Context,
    protected val resourcesProvider: Theme.ResourcesProvider? = null,
) : RecyclerView(context) {

    fun interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun interface OnItemClickListenerExtended {
        fun onItemClick(view: View, position: Int, x: Float, y: Float)
        /** A second tap on the same row soon after the first. */
        fun onDoubleTap(view: View, position: Int, x: Float, y: Float) {}
    }

    fun interface OnItemLongClickListener {
        fun onItemClick(view: View, position: Int): Boolean
    }

    interface OnItemLongClickListenerExtended {
        fun onItemClick(view: View, position: Int, x: Float, y: Float): Boolean
        fun onMove(dx: Float, dy: Float) {}
        fun onLongClickRelease() {}
    }

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemClickListenerExtended: OnItemClickListenerExtended? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null
    private var onItemLongClickListenerExtended: OnItemLongClickListenerExtended? = null

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down lets the detector go on to report taps and long presses for this
        // gesture.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val child = findChildViewUnder(e.x, e.y) ?: return false
            val position = getChildAdapterPosition(child)
            // Disabled rows, and rows whose adapter position is not known, take no tap.
            if (position == NO_POSITION || !child.isEnabled) return false
            val x = e.x - child.left
            val y = e.y - child.top
            // When both kinds of click listener are set, both are called, the plain one first.
            onItemClickListener?.onItemClick(child, position)
            onItemClickListenerExtended?.onItemClick(child, position, x, y)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val child = findChildViewUnder(e.x, e.y) ?: return false
            val position = getChildAdapterPosition(child)
            if (position == NO_POSITION || !child.isEnabled) return false
            // Only the extended listener hears double taps; the first tap of the pair was already
            // reported through onSingleTapUp.
            onItemClickListenerExtended?.onDoubleTap(child, position, e.x - child.left, e.y - child.top)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val child = findChildViewUnder(e.x, e.y) ?: return
            val position = getChildAdapterPosition(child)
            if (position == NO_POSITION) return
            // The plain listener wins when set. Its Boolean is never null, so the extended
            // listener is asked only when no plain listener exists.
            val handled = onItemLongClickListener?.onItemClick(child, position)
                ?: onItemLongClickListenerExtended?.onItemClick(child, position, e.x - child.left, e.y - child.top)
            // Haptic feedback happens only when a listener handled the press and in-app vibration
            // is on for the selected account.
            if (handled == true && org.sylelin.general.GeneralConfig.inAppVibration(org.sylelin.messenger.UserConfig.selectedAccount)) child.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS)
            // Only a handled extended long press takes over the rest of the gesture; this point is
            // the base for the first move delta.
            if (handled == true && onItemLongClickListener == null) longPressedAt = android.graphics.PointF(e.x, e.y)
        }
    })

    /** Where the finger last was since a long press took the gesture (null when none did). */
    private var longPressedAt: android.graphics.PointF? = null

    init {
        addOnItemTouchListener(object : SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                gestures.onTouchEvent(e)
                // Returns true while a long press holds the gesture, which makes the list take the
                // remaining events from its rows.
                return afterLongPress(e)
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                // After interception, later events arrive here instead of above, and they still
                // need move and release handling.
                afterLongPress(e)
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                // A row that keeps the gesture to itself (a chip, a seek bar) makes it no tap or long press of the list.
                if (disallowIntercept) gestures.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
            }
        })
    }

    /** A gesture a long press took belongs to the long press listener: each move goes to it, then the release. */
    private fun afterLongPress(e: MotionEvent): Boolean {
        val held = longPressedAt
        if (e.actionMasked == MotionEvent.ACTION_MOVE && held != null) {
            // Deltas are measured from the previous move: moving from x 100 to 110 and then to 125
            // reports 10, then 15.
            onItemLongClickListenerExtended?.onMove(e.x - held.x, e.y - held.y)
            held.set(e.x, e.y)
        }
        if ((e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) && held != null) {
            longPressedAt = null
            onItemLongClickListenerExtended?.onLongClickRelease()
        }
        // held was read before longPressedAt was cleared, so the final up or cancel still returns
        // true and stays with the list.
        return held != null
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) { onItemClickListener = listener }
    fun setOnItemClickListener(listener: OnItemClickListenerExtended?) { onItemClickListenerExtended = listener }
    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) { onItemLongClickListener = listener }
    fun setOnItemLongClickListener(listener: OnItemLongClickListenerExtended?) { onItemLongClickListenerExtended = listener }

    private var emptyView: View? = null
    private var animateEmptyView = false
    /**
     * Re-checks emptiness on any change, insert or remove. Moves and item updates keep the count
     * and are not watched.
     */
    private val emptyObserver = object : AdapterDataObserver() {
        override fun onChanged() = checkIfEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = checkIfEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = checkIfEmpty()
    }

    /** Shows [view] (and hides the list) while the adapter has no rows. */
    fun setEmptyView(view: View?) {
        emptyView = view
        checkIfEmpty()
    }

    /** Whether the empty view fades in and out instead of switching at once. */
    fun setAnimateEmptyView(animate: Boolean, style: Int) {
        animateEmptyView = animate
    }

    /** Instant clicks fire on the tap itself; the list's taps already do (nothing waits for a double tap). */
    fun setInstantClick(instant: Boolean) {}

    /** Whether the rows are reported to accessibility services. */
    fun setAccessibilityEnabled(enabled: Boolean) {
        importantForAccessibility = if (enabled) IMPORTANT_FOR_ACCESSIBILITY_AUTO else IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Detaches from the old adapter first, so its later changes no longer toggle the empty
        // view.
        getAdapter()?.unregisterAdapterDataObserver(emptyObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(emptyObserver)
        // Checked at once, because a new adapter may already be empty or already filled.
        checkIfEmpty()
    }

    private fun checkIfEmpty() {
        val view = emptyView ?: return
        // A missing adapter counts as empty.
        val empty = (adapter?.itemCount ?: 0) == 0
        val target = if (empty) VISIBLE else GONE
        // Returns early when the visibility would not change, so the fade runs only on a switch to
        // visible.
        if (view.visibility == target) return
        // Only showing fades in (alpha 0 to 1 over 150ms); hiding is always immediate.
        if (animateEmptyView && empty) {
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(150).start()
        }
        view.visibility = target
    }


    /** Base adapter whose rows say whether they take taps. */
    abstract class SelectionAdapter<VH : ViewHolder> : Adapter<VH>() {
        abstract fun isEnabled(holder: ViewHolder): Boolean
    }

    /** A view holder for any row view. */
    open class Holder(itemView: View) : ViewHolder(itemView)
}
