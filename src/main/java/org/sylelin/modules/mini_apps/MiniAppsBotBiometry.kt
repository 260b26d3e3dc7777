package org.sylelin.modules.mini_apps

/**
 * Bot biometry permission state; [MiniApps.botBiometry] returns null when the
 * module is disabled.
 */
interface MiniAppsBotBiometry {
    /**
     * asked tells whether the user was prompted; granted is the stored answer.
     */
    fun asked(): Boolean
    fun granted(): Boolean
    fun setGranted(value: Boolean)
}
