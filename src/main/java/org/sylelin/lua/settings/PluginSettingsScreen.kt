package org.sylelin.lua.settings

import android.content.Context
import android.view.View
import android.widget.ScrollView
import org.sylelin.lua.LuaNative
import org.sylelin.lua.ui.LuaComponentViews
import org.sylelin.lua.ui.LuaUiHost
import org.sylelin.lua.ui.LuaUiRenderer
import org.sylelin.lua.ui.UiEventEncoder
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.R
import org.sylelin.messenger.Utilities
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.LaunchActivity

/**
 * A plugin's own settings page: it shows what the plugin draws on the surface `settings:<id>` (UI
 * patches that come through [LuaUiHost.PluginUiPatchSink]), first replaying the patches it drew
 * before, and tells the plugin when the page opens and when its controls are used.
 */
class PluginSettingsScreen(private val pluginId: String, private val title: String?) : BaseFragment() {

    private val surface = "settings:$pluginId"

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setTitle(title ?: pluginId)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) finishFragment()
            }
        })
        val views = LuaComponentViews(context) { action, args -> send(action, args) }
        val renderer = LuaUiRenderer(context, views)
        PluginSettingsPage.peek(pluginId)?.let { renderer.render(it) }
        LuaUiHost.PluginUiPatchSink.attachHost(surface, ScreenPatchHost(pluginId) { ops -> renderer.render(ops) })
        val scroll = ScrollView(context)
        scroll.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        scroll.addView(renderer.rootView)
        fragmentView = scroll
        send("open", "")
        return scroll
    }

    override fun onFragmentDestroy() {
        LuaUiHost.PluginUiPatchSink.detachHost(surface)
        super.onFragmentDestroy()
    }

    private fun send(action: String, args: String) {
        Utilities.stageQueue.postRunnable {
            try {
                LuaNative.onUiEvent(UiEventEncoder.encode(surface, action, args))
            } catch (_: UnsatisfiedLinkError) {
                // нативная библиотека не загружена
            } catch (t: Throwable) {
                FileLog.e(t)
            }
        }
    }

    companion object {
        /** Presents the settings page of plugin [id] in the launch activity. */
        fun open(context: Context, id: String?, title: String?) {
            val pluginId = id ?: return
            (context as? LaunchActivity)?.actionBarLayoutField()?.presentFragment(PluginSettingsScreen(pluginId, title))
        }
    }
}
