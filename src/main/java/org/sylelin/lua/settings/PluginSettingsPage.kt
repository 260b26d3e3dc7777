package org.sylelin.lua.settings

import org.sylelin.lua.ui.LuaPatchOp

/** The last UI patches each plugin drew on its settings page; a plugin with none has no page yet. */
object PluginSettingsPage {
    private val pages = HashMap<String, List<LuaPatchOp>>()

    fun peek(id: String): List<LuaPatchOp>? = synchronized(pages) { pages[id] }

    fun put(id: String, ops: List<LuaPatchOp>) {
        synchronized(pages) { pages[id] = pages[id].orEmpty() + ops }
    }
}
