package org.sylelin.packages.ui

import org.sylelin.packages.ListedPackage

/** Operations on installed packages. */
interface PackageOpsPort {
    /** Snapshot of the installed packages with their current version. */
    fun list(): List<ListedPackage>

    /** Roll back to the previous installed version. */
    fun rollback(kind: String, id: String)

    /** Set the per-package auto-update flag. */
    fun setAutoUpdate(kind: String, id: String, enabled: Boolean)

    /** Remove the package. */
    fun remove(kind: String, id: String)
}
