/*
 * Edits a plugin UI tree: insert a template at an index under a parent, or remove, move or replace
 * props by node id. The parent is nullable, as in LuaUiNode.
 */
package org.sylelin.lua.ui

sealed class LuaPatchOp {
    class Insert(val parent: Int?, val index: Int, val node: LuaNodeTemplate) : LuaPatchOp()
    class Remove(val id: Int) : LuaPatchOp()
    class Move(val id: Int, val parent: Int?, val index: Int) : LuaPatchOp()
    class SetProps(val id: Int, val props: Map<String, String>) : LuaPatchOp()
}
