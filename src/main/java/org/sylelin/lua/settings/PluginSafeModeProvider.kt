package org.sylelin.lua.settings

import android.content.Context
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider

/** The safe-mode page: the plugins safe mode stopped, and one action that enables them all again. */
object PluginSafeModeProvider : HeliSettingsProvider {
    override val id = "plugins_safe_mode"
    override val titleRes = R.string.HeliPluginSafeModeTitle
    override val subtitleRes = R.string.HeliPluginSafeModeInfo
    override val iconRes = R.drawable.heli_ic_plugin

    override fun createItems(context: Context, accountId: Int, onChanged: () -> Unit): List<HeliSettingItem> {
        val items = ArrayList<HeliSettingItem>()
        items.add(HeliSettingItem.Info(LocaleController.getString(
            if (PluginSettingsStore.safeMode) R.string.HeliPluginSafeModeInfo else R.string.HeliPluginSafeModeOff)))
        val stopped = PluginSettingsStore.snapshot().filter {
            (it.status as? PluginStatus.Disabled)?.reason == PluginDisabledReason.SAFE_MODE
        }
        if (stopped.isNotEmpty()) {
            items.add(HeliSettingItem.Header(LocaleController.getString(R.string.HeliPluginListHeader)))
            stopped.forEach { items.add(HeliSettingItem.Info(it.title)) }
        }
        items.add(HeliSettingItem.Section)
        items.add(HeliSettingItem.Action(
            title = LocaleController.getString(R.string.HeliPluginSafeModeEnableAll),
            onClick = { PluginSettingsStore.enableAll { onChanged() } },
        ))
        return items
    }
}
