package org.sylelin.ui.Components.chat

import android.view.View

/**
 * Which of the views at the chat's bottom shows: the input bar, or (while messages are selected or
 * the chat is searched) the bar that stands in its place.
 */
class ChatActivityBottomViewsVisibilityController(private val inputView: View?) {
    private var currentBar: View? = null

    /** Shows [bar] (null: none) in the input bar's place, or the input bar again. */
    fun show(bar: View?) {
        // This is an identity check, so showing the same bar again doesn't hide it first.
        if (currentBar !== bar) currentBar?.visibility = View.INVISIBLE
        currentBar = bar
        bar?.visibility = View.VISIBLE
        inputView?.visibility = if (bar == null) View.VISIBLE else View.INVISIBLE
    }
}
