package org.sylelin.lua.ui

/**
 * Pure data model for the Lua plugin UI tree, driven by [LuaPatchOp]s.
 * Nodes live in an int-id table with nullable free slots.
 *
 * This class has no Android dependencies and does not import any generated
 * FlatBuffers types — it consumes the already-decoded op model.
 *
 * Illegal ops (missing id, cycle, remove/move of missing node, oversized key)
 * are silently ignored. No exceptions during apply.
 */
class LuaUiTree {
    private val nodes: ArrayList<LuaUiNode?> = arrayListOf()
    var root: Int? = null
        private set

    private var nextViewSeq = 1

    fun get(id: Int): LuaUiNode? = nodes.getOrNull(id)

    // ---- Allocation / detached subtree instantiation ----

    private fun alloc(key: String, component: LuaComponent, props: Map<String, String>, parent: Int?): Int {
        // Ids are never reused: freed slots stay null and new nodes always append, so an id keeps
        // meaning one node for the tree's lifetime.
        val id = nodes.size
        nodes.add(
            LuaUiNode(
                id = id, key = key, component = component, props = props,
                children = ArrayList(), parent = parent
            )
        )
        return id
    }

    /** Iterative DFS instantiation of a detached template subtree. */
    private fun instantiateDetached(template: LuaNodeTemplate): Int? {
        // Oversized key rejected
        if (template.key.length > MAX_KEY_LENGTH) return null
        val rootId = alloc(template.key, template.component, template.props, null)
        val stack = ArrayDeque<Pair<Int, LuaNodeTemplate>>()
        stack.addLast(rootId to template)
        while (stack.isNotEmpty()) {
            val (id, tmpl) = stack.removeLast()
            val node = get(id) ?: continue
            val children = mutableListOf<Int>()
            for (child in tmpl.children) {
                if (child.key.length > MAX_KEY_LENGTH) continue
                val childId = alloc(
                    child.key, child.component, child.props, id
                )
                children.add(childId)
                stack.addLast(childId to child)
            }
            // Children are appended after the loop so the order matches the template even though
            // the stack pops in reverse.
            node.children.addAll(children)
        }
        return rootId
    }

    private fun dropSubtree(id: Int) {
        val target = get(id) ?: return
        val parent = target.parent
        if (parent != null) {
            get(parent)?.children?.removeAll { it == id }
        } else if (root == id) {
            root = null
        }
        val stack = ArrayDeque<Int>()
        stack.addLast(id)
        while (stack.isNotEmpty()) {
            val current = stack.removeLast()
            val children = nodes.getOrNull(current)?.children?.toList() ?: emptyList()
            // Slots are nulled, not removed, so the ids of other nodes stay valid as indexes.
            if (current < nodes.size) nodes[current] = null
            stack.addAll(children)
        }
    }

    private fun detach(id: Int) {
        val node = get(id) ?: return
        val parent = node.parent
        if (parent != null) {
            get(parent)?.children?.removeAll { it == id }
        } else if (root == id) {
            root = null
        }
        node.parent = null
    }

    /**
     * Walks up the parent chain from subtreeRoot looking for indexOf; the guard treats a chain
     * longer than the node count as a cycle and reports true so the move is refused.
     */
    private fun isWithin(indexOf: Int, subtreeRoot: Int): Boolean {
        var cur: Int? = subtreeRoot
        var guard = 0
        while (cur != null) {
            if (cur == indexOf) return true
            cur = get(cur)?.parent
            guard++
            if (guard > nodes.size) return true
        }
        return false
    }

    // ---- Apply ----

    fun apply(ops: List<LuaPatchOp>) {
        for (op in ops) {
            when (op) {
                is LuaPatchOp.Insert -> applyInsert(op)
                is LuaPatchOp.Remove -> {
                    get(op.id) ?: continue // missing id ignored
                    dropSubtree(op.id)
                }
                is LuaPatchOp.Move -> applyMove(op)
                is LuaPatchOp.SetProps -> {
                    val node = get(op.id) ?: continue // missing id ignored
                    node.props = op.props
                }
            }
        }
    }

    private fun applyInsert(op: LuaPatchOp.Insert) {
        val parent = op.parent
        if (parent == null) {
            // Full-root replacement
            val oldRoot = root
            // The old root subtree is freed before allocation, so the new root gets a fresh id at
            // the end of the table.
            if (oldRoot != null) dropSubtree(oldRoot)
            val rootId = alloc(op.node.key, op.node.component, op.node.props, null)
            root = rootId
            val stack = ArrayDeque<Pair<Int, LuaNodeTemplate>>()
            stack.addLast(rootId to op.node)
            while (stack.isNotEmpty()) {
                val (id, tmpl) = stack.removeLast()
                val node = get(id) ?: continue
                val children = mutableListOf<Int>()
                for (child in tmpl.children) {
                    if (child.key.length > MAX_KEY_LENGTH) continue
                    val childId = alloc(child.key, child.component, child.props, id)
                    children.add(childId)
                    stack.addLast(childId to child)
                }
                node.children.addAll(children)
            }
            return
        }

        // Missing parent id ignored
        val parentNode = get(parent) ?: return
        // Oversized root key: skip the whole subtree
        val childRoot = instantiateDetached(op.node) ?: return
        // Index out-of-range clamps to append
        val clampedIndex = op.index.coerceAtMost(parentNode.children.size)
        parentNode.children.add(clampedIndex, childRoot)
        get(childRoot)?.parent = parent
    }

    private fun applyMove(op: LuaPatchOp.Move) {
        // Missing node or parent ignored
        if (get(op.id) == null) return
        val parent = op.parent
        if (parent != null) {
            // Self / cycle / missing parent ignored (node stays put)
            if (parent == op.id) return
            // Refuses to move a node under its own descendant, which would form a cycle.
            if (isWithin(op.id, parent)) return
            if (get(parent) == null) return
        }

        // Detach happens before the parent's list is read, so a move within the same parent
        // indexes the list without the node.
        detach(op.id)
        val node = get(op.id) ?: return

        if (parent != null) {
            val parentNode = get(parent) ?: return
            // Index out-of-range clamps to append
            val clampedIndex = op.index.coerceAtMost(parentNode.children.size)
            parentNode.children.add(clampedIndex, op.id)
            node.parent = parent
        } else {
            // Root move: old root is dropped (so that moved node becomes root)
            val oldRoot = root
            // The moved node was detached first, so dropping the old root does not free it even
            // when it came from that subtree.
            if (oldRoot != null) dropSubtree(oldRoot)
            root = op.id
            node.parent = null
        }
    }

    companion object {
        /** Structural limit: max key length for structural ids. */
        private const val MAX_KEY_LENGTH = 1_024
    }
}
