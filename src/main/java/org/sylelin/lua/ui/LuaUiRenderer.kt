package org.sylelin.lua.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.UniversalRecyclerView

/**
 * Maintains a [LuaUiTree] mirror and an id→View map, applying [LuaPatchOp]s
 * incrementally so updates touch only the changed subtree (reconciliation).
 */
class LuaUiRenderer(
    private val context: Context,
    private val views: LuaComponentViews,
    /** Sink for UI→plugin events. */
    private val onEvent: (String, String) -> Unit = { _, _ -> },
) {
    private val tree = LuaUiTree()
    /** node id → the View instance currently bound to it. */
    private val boundViews = LinkedHashMap<Int, View>()

    val rootView: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
    }

    /** Apply a decoded patch batch. */
    fun render(ops: List<LuaPatchOp>) {
        for (op in ops) applyOp(op)
    }

    /** Drop all views and bound state. */
    fun clear() {
        rootView.removeAllViews()
        boundViews.clear()
    }

    private fun applyOp(op: LuaPatchOp) {
        when (op) {
            is LuaPatchOp.Insert -> {
                // Mirror the insert into the tree first (LuaUiTree owns the
                // subtree shape), then build the corresponding View subtree.
                tree.apply(listOf(op))
                val parent = op.parent
                if (parent == null) {
                    // A root insert whose template the tree could not place leaves no root, and
                    // then the current views stay in place.
                    val rootId = tree.root ?: return
                    // A new root replaces the whole tree, so every old view and binding is dropped
                    // before the rebuild.
                    rootView.removeAllViews()
                    boundViews.clear()
                    buildSubtree(rootId)?.let {
                        rootView.addView(
                            it,
                            LayoutHelper.createFrame(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT.toFloat()
                            )
                        )
                    }
                } else {
                    val parentView = boundViews[parent] ?: return
                    val parentNode = tree.get(parent) ?: return
                    // The tree has already inserted the node at its clamped index, so the new
                    // child sits at min(index, size-1); for index 7 into a parent now holding 3
                    // children, the view is taken from slot 2.
                    val at = op.index.coerceAtMost(parentNode.children.size - 1)
                    // Negative only when the parent node has no children, which means the tree
                    // rejected the insert.
                    if (at < 0) return
                    val childView = buildSubtree(parentNode.children[at]) ?: return
                    attachChild(parentView, childView, at)
                }
            }
            is LuaPatchOp.Remove -> {
                // Detach the view from its parent, then drop bookkeeping for
                // the whole subtree.
                // A list child has no parent view, so its list is refilled after the removal.
                val list = boundViews.entries.firstOrNull { (id, v) ->
                    v is UniversalRecyclerView && tree.get(id)?.children?.contains(op.id) == true
                }
                boundViews[op.id]?.let(::detachView)
                removeBoundSubtree(op.id)
                tree.apply(listOf(op))
                list?.let { (id, v) ->
                    tree.get(id)?.let { views.fillList(v as UniversalRecyclerView, it, tree) }
                }
            }
            is LuaPatchOp.Move -> {
                // The view is read before the tree applies the move; if the tree rejects the move
                // (cycle, self-parent, missing parent) the view is still detached and may not be
                // re-attached.
                val view = boundViews[op.id]
                tree.apply(listOf(op))
                if (view != null) {
                    detachView(view)
                    val parent = op.parent
                    if (parent == null) {
                        rootView.removeAllViews()
                        rootView.addView(view)
                    } else {
                        val parentView = boundViews[parent] ?: return
                        val parentNode = tree.get(parent) ?: return
                        // Clamped to at least zero so attachChild never gets a negative index.
                        val at = op.index.coerceAtMost(parentNode.children.size - 1)
                            .coerceAtLeast(0)
                        attachChild(parentView, view, at)
                    }
                }
            }
            is LuaPatchOp.SetProps -> {
                tree.apply(listOf(op))
                val node = tree.get(op.id) ?: return
                // Only rebinds when a view exists; nodes shown inside a recycler list have no
                // bound view here.
                boundViews[op.id]?.let { views.bind(it, node) }
            }
        }
    }

    /** Build a View subtree for [nodeId], bind props/events + children. */
    private fun buildSubtree(nodeId: Int): View? {
        val node = tree.get(nodeId) ?: return null
        val view = views.create(node)
        // Registered before the children are built so that each descendant's id maps to its own
        // view.
        boundViews[nodeId] = view

        // Containers: each family has its own child-hosting rules.
        when (view) {
            is LinearLayout -> for (childId in node.children) {
                buildSubtree(childId)?.let {
                    // The component's own layout params win; otherwise children stack full-width
                    // and wrap their height.
                    val lp = it.layoutParams
                        ?: LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    view.addView(it, lp)
                }
            }
            is FrameLayout -> for (childId in node.children) {
                buildSubtree(childId)?.let { view.addView(it) }
            }
            is ScrollView -> node.children.firstOrNull()?.let { childId ->
                buildSubtree(childId)?.let { view.addView(it) }
            }
            is UniversalRecyclerView -> {
                // List children are not hosted as Views: the list is filled
                // from the tree nodes instead.
                views.fillList(view, node, tree)
            }
            is RadioGroup -> {
                // Lua children are not hosted here.
            }
            else -> if (view is ViewGroup) {
                for (childId in node.children) {
                    buildSubtree(childId)?.let { view.addView(it) }
                }
            }
        }
        return view
    }

    /** Attach [child] into [parent] at [index] per the container's rules. */
    private fun attachChild(parent: View, child: View, index: Int) {
        when (parent) {
            is LinearLayout -> parent.addView(
                child, index.coerceAtMost(parent.childCount)
            )
            is FrameLayout -> parent.addView(
                child, index.coerceAtMost(parent.childCount)
            )
            is ScrollView -> {
                // A ScrollView holds a single child, so the existing one is replaced.
                parent.removeAllViews()
                parent.addView(child)
            }
            is UniversalRecyclerView -> {
                // Children changed: refill the list from its bound node.
                val node = (parent.getTag(1819635311)
                    as? LuaComponentViews.BoundNode)
                    ?.let { tree.get(it.nodeId) }
                if (node != null) views.fillList(parent, node, tree)
            }
            is ViewGroup -> parent.addView(
                child, index.coerceAtMost(parent.childCount)
            )
        }
    }

    private fun detachView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    private fun removeBoundSubtree(nodeId: Int) {
        val node = tree.get(nodeId)
        // Ids are removed even when the node is already gone from the tree, so stale bindings
        // cannot survive.
        boundViews.remove(nodeId)
        if (node != null) {
            for (childId in node.children) removeBoundSubtree(childId)
        }
    }
}
