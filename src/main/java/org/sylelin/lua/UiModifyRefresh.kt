package org.sylelin.lua

import org.sylelin.packages.PackageLog

/**
 * Рефреш ui-гейта: после установки/переключения пакета просит [UiModify] перечитать активные `ui_rule`.
 */
object UiModifyRefresh {

    /**
     * Перечитать `ui_rule` после установки/переключения пакета. Любой сбой только логируется
     * в PackageLog (best-effort), наружу не бросается.
     */
    fun onUiRulesChanged() {
        try {
            UiModify.onUiRulesChanged()
        } catch (e: Throwable) {
            // Logging is wrapped separately so a failing log never escapes to the caller after the
            // refresh itself has failed.
            try {
                PackageLog.append("plugins", "UiModifyRefresh: ${e.message}")
            } catch (_: Throwable) {
                // Лог — best-effort: его сбой не должен ронять вызывающего.
            }
        }
    }
}
