package org.sylelin.lua

import org.sylelin.messenger.FileLog

/**
 * Keeps the engine's `ui_rule` blobs per screen: re-read from [LuaNative.screensWithRules] and
 * [LuaNative.uiRules] whenever the engine signals that the plugins' interest changed.
 */
object PluginBatchWriter {
    @Volatile
    private var rules: Map<String, ByteArray> = emptyMap()

    /** The engine's plugin set changed (`heli/interest-changed/1`). */
    fun onInterestChanged() {
        refreshUiRulesFromNative()
    }

    fun hasUiRules(screen: String): Boolean = rules.containsKey(screen)

    fun uiRules(screen: String): ByteArray? = rules[screen]

    /** Reads the screens that have rules (names joined with U+001F) and each screen's rule blob. */
    fun refreshUiRulesFromNative() {
        try {
            val screens = LuaNative.screensWithRules() ?: return
            val fresh = LinkedHashMap<String, ByteArray>()
            for (screen in String(screens, Charsets.UTF_8).split('\u001F')) {
                if (screen.isEmpty()) continue
                LuaNative.uiRules(screen)?.let { fresh[screen] = it }
            }
            rules = fresh
        } catch (_: UnsatisfiedLinkError) {
            // нативная библиотека не загружена
        } catch (t: Throwable) {
            FileLog.e(t)
        }
    }
}
