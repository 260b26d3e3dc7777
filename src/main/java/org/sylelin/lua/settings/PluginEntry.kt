/*
 * A mutable record of one plugin's metadata, permissions, status and developer stats. Each entry
 * gets its own PluginDevStats unless one is passed in.
 */
package org.sylelin.lua.settings

class PluginEntry(
    val id: String,
    var title: String,
    var version: String,
    var sdkMin: String,
    var sdkMax: String,
    var deprecatedSdk: Boolean,
    var incompatibleCause: String?,
    var isDev: Boolean,
    var hasSettingsPage: Boolean,
    val permissions: MutableList<PluginPermission>,
    var status: PluginStatus,
    val dev: PluginDevStats = PluginDevStats(),
    var authorFingerprint: String? = null
)
