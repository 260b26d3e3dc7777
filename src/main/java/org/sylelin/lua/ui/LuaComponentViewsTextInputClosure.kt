/*
 * Debounces text edits from a plugin text input: each edit cancels the pending callback for this
 * node and schedules a new one, so the on_change action gets the text only once typing pauses.
 */
package org.sylelin.lua.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class LuaComponentViewsTextInputClosure(
    private val node: LuaUiNode,
    private val views: LuaComponentViews,
    private val view: EditText,
) : TextWatcher {

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(editable: Editable?) {
        // A node without an on_change prop sends nothing.
        val action = node.props["on_change"] as String? ?: return
        // pendingText is kept by the shared views object and keyed by node id, so only the latest
        // runnable for this node can still run.
        views.pendingText[node.id]?.let(view::removeCallbacks)
        // The text is read when the runnable runs, not when it is scheduled; a null editable sends
        // an empty string.
        val run = Runnable { views.onEvent(action, views.textArgs(node, editable?.toString().orEmpty())) }
        views.pendingText[node.id] = run
        // With keys pressed 100 ms apart, the action runs once, 300 ms after the last key.
        view.postDelayed(run, 300L)
    }
}
