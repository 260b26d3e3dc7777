/*
 * Takes patch batches for one plugin's screen and passes each batch, in order, to a private
 * LuaUiTree, to the PluginSettingsPage cache under pluginId, and to the render callback.
 */
package org.sylelin.lua.settings

import org.sylelin.lua.ui.LuaPatchOp
import org.sylelin.lua.ui.LuaUiHost
import org.sylelin.lua.ui.LuaUiTree

class ScreenPatchHost(
    private val pluginId: String,
    private val render: (List<LuaPatchOp>) -> Unit,
) : LuaUiHost.PatchConsumer {

    private val tree = LuaUiTree()

    override fun consume(ops: List<LuaPatchOp>) {
        // Each step is wrapped on its own, so a failure in one still lets the rest run; errors are
        // dropped.
        try { tree.apply(ops) } catch (t: Throwable) {}
        try { PluginSettingsPage.put(pluginId, ops) } catch (t: Throwable) {}
        try { render(ops) } catch (t: Throwable) {}
    }
}
