/*
 * Why a plugin is disabled; the settings card shows a different status text for each value.
 */
package org.sylelin.lua.settings

enum class PluginDisabledReason {
    USER,
    ERRORS,
    KILL_SWITCH,
    SAFE_MODE
}
