package org.sylelin.packages.ui

/** Per-kind activation hooks, called when a package of this kind is activated or removed. */
interface PackageKindRuntime {
    /**
     * Key used by PackageKinds; a later runtime with the same kind replaces the earlier one.
     */
    val kind: String
    fun onActivated(id: String, version: String)
    fun onDeactivated(id: String)
}
