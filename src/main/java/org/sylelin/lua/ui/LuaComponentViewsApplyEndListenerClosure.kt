/*
 * Scroll listener that runs a plugin's end-of-list action when the list reaches its bottom. The
 * action spec and an armed flag are both stored as tags on the list view.
 */
package org.sylelin.lua.ui

import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.R
import org.sylelin.ui.Components.UniversalRecyclerView

class LuaComponentViewsApplyEndListenerClosure(
    private val list: UniversalRecyclerView,
    private val views: LuaComponentViews,
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        // A list without an EndSpec tag has no end action, so its scroll events are ignored.
        val spec = list.getTag(R.id.heli_rv_end_action) as? LuaComponentViews.EndSpec ?: return
        // Fire the end action once per arrival at the bottom; scrolling away re-arms it.
        if (rv.canScrollVertically(1)) {
            list.setTag(R.id.heli_rv_end_armed, false)
            return
        }
        // An unset tag is not true, so the first arrival at the bottom fires the action.
        if (list.getTag(R.id.heli_rv_end_armed) == true) return
        list.setTag(R.id.heli_rv_end_armed, true)
        views.onEvent(spec.action, spec.args)
    }
}
