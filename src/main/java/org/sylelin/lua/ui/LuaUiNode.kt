/*
 * Mutable node in a built UI tree; it links its parent and children by numeric id rather than by
 * object reference, and its props map is replaced as a whole.
 */
package org.sylelin.lua.ui

class LuaUiNode(
    val id: Int,
    val key: String,
    val component: LuaComponent,
    var props: Map<String, String>,
    val children: MutableList<Int> = mutableListOf(),
    var parent: Int? = null,
)
