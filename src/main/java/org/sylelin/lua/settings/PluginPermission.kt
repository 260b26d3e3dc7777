package org.sylelin.lua.settings

/** A permission a plugin's manifest declares, with whether the user granted it. */
data class PluginPermission(
    val name: String,
    val required: Boolean,
    val reason: String,
    val level: String?,
    var granted: Boolean,
)
