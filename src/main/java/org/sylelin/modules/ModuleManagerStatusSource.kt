/*
 * Forwards every query unchanged to ModuleManager, so each answer reflects its state at call time;
 * nothing is held here.
 */
package org.sylelin.modules

/** [ModuleStatusSource] на живом [ModuleManager]. */
object ModuleManagerStatusSource : ModuleStatusSource {
    override fun isInstalled(name: String): Boolean = ModuleManager.isInstalled(name)

    override fun isSuspended(name: String): Boolean = ModuleManager.isSuspended(name)

    override fun isPendingRestart(name: String): Boolean = ModuleManager.isPendingRestart(name)

    override fun isLocallyDisabled(name: String): Boolean = ModuleManager.isLocallyDisabled(name)

    /**
     * Null until noteInstalledRevision records a code; reset clears it again.
     */
    override fun installedRevisionCode(name: String): Long? = ModuleManager.installedRevisionCode(name)
}
