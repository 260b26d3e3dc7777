/*
 * Stacks its child bars vertically and keeps them ordered by a priority per view, highest first.
 * setPriority records the value and sorts the current children. Only if that changes their order
 * does it remove them all and re-add them, each with its own layout params.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/**
 * The bars over the top of the chat's list (a business bot's bar, a pinned message ...), one under
 * another: a bar with a higher priority ([setPriority]) sits nearer the top.
 */
class ChatActivityTopPanelLayout(context: Context) : LinearLayout(context) {
    private val priorities = HashMap<View, Int>()

    init {
        orientation = VERTICAL
    }

    /** Places [view] (a child) by [priority] among the other bars. */
    fun setPriority(view: View, priority: Int) {
        priorities[view] = priority
        // Children never given a priority count as 0, and the sort is stable, so bars with equal
        // priority keep their present order.
        val ordered = (0 until childCount).map { getChildAt(it) }.sortedByDescending { priorities[it] ?: 0 }
        if (ordered == (0 until childCount).map { getChildAt(it) }) return
        val params = ordered.map { it.layoutParams }
        removeAllViews()
        ordered.forEachIndexed { i, child -> addView(child, params[i]) }
    }

    /** Shows or hides the bar [view]. */
    fun setViewVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) VISIBLE else GONE
    }

    /** Names [view] for the layout's log and inspectors (its tag). */
    fun setDebugName(view: View, name: String) {
        view.tag = name
    }
}
