/*
 * The visibility is read before hiding, so destroy restores the state at construction, not any
 * change made in between; INVISIBLE keeps the view's layout space.
 */
package org.sylelin.ui.photoviewer

import android.view.View

/** Hides [view] while the viewer covers it; [destroy] gives it back the visibility it had. */
class ViewVisibilityController(private val view: View) {
    private val visibility = view.visibility

    init {
        view.visibility = View.INVISIBLE
    }

    fun destroy() {
        view.visibility = visibility
    }
}
