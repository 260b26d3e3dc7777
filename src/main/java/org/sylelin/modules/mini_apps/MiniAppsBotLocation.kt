/*
 * Tracks whether a bot's location permission was asked and granted.
 */
package org.sylelin.modules.mini_apps

interface MiniAppsBotLocation {
    fun asked(): Boolean
    fun granted(): Boolean
    fun setGranted(granted: Boolean, onFinish: Runnable?)
}
