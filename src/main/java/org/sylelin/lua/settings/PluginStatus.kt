package org.sylelin.lua.settings

/** Where a plugin stands: running, running from a dev folder, stopped for a reason, or unusable. */
sealed class PluginStatus {
    object Enabled : PluginStatus()
    object Dev : PluginStatus()
    data class Disabled(val reason: PluginDisabledReason) : PluginStatus()
    data class Incompatible(val cause: String) : PluginStatus()
}
