/*
 * Connects plugin packages to the package lifecycle: activation asks the native core for its
 * interest bytes, logs their size and refreshes UI rules, while deactivation deletes the plugin's
 * stored settings.
 */
package org.sylelin.lua

import org.sylelin.lua.settings.PluginSettingsStore
import org.sylelin.packages.PackageLog
import org.sylelin.packages.ui.PackageKindRuntime

/**
 * Жизненный цикл plugin-пакета: при активации запрашивает интерес ядра и
 * обновляет правила UI, при деактивации удаляет настройки плагина.
 */
object PluginKindRuntime : PackageKindRuntime {
    override val kind: String = "plugin"

    override fun onActivated(id: String, name: String) {
        // This check sits outside the try, so in a debug build a main-thread call throws out of
        // onActivated instead of being logged.
        LuaNative.checkNotMainThread("PluginKindRuntime.onActivated")
        try {
            val huh = LuaNative.interest()
            PackageLog.append(
                id, "plugin активирован $name: интерес ${huh?.size ?: "—"} байт",
            )
            // The refresh runs only when interest() returns normally; a missing native library
            // skips it and logs a lazy-start note instead.
            UiModifyRefresh.onUiRulesChanged()
        } catch (_: UnsatisfiedLinkError) {
            PackageLog.append(
                id, "plugin активирован $name: моста LuaNative нет (ленивый старт)",
            )
        } catch (e: Throwable) {
            PackageLog.append(
                id, "plugin активирован $name: ${e.message}",
            )
        }
    }

    override fun onDeactivated(id: String) {
        try {
            // A failure here is only logged, and a failure of the log itself is swallowed, so
            // deactivation never throws.
            PluginSettingsStore.uninstall(id)
        } catch (e: Throwable) {
            try {
                PackageLog.append(id, "plugin деактивирован: ${e.message}")
            } catch (_: Throwable) {
                // ошибки журнала игнорируются
            }
        }
    }
}
