/*
 * Immutable node subtree carried by Insert ops; unlike LuaUiNode it has no numeric id and nests
 * its children directly.
 */
package org.sylelin.lua.ui

class LuaNodeTemplate(
    val key: String,
    val component: LuaComponent,
    val props: Map<String, String>,
    val children: List<LuaNodeTemplate>,
)
