/*
 * Lists installed packages and runs per-package actions by passing a command name and a
 * space-separated argument string to PackageNative.store. Only list reads the reply, parsing it
 * through PackageReport; the other calls discard whatever store returns.
 */
package org.sylelin.packages.ui

import org.sylelin.packages.ListedPackage
import org.sylelin.packages.PackageNative
import org.sylelin.packages.PackageReport

/** Concrete [PackageOpsPort] over the native command channel. */
object NativePackageOps : PackageOpsPort {
    override fun list(): List<ListedPackage> {
        // A null reply from store, or a null from parse, both end in an empty list, so callers see
        // failure the same as having no packages.
        val json = PackageNative.store("list", "") ?: return emptyList()
        return PackageReport.parse(json)?.packages ?: emptyList()
    }

    override fun setAutoUpdate(source: String, name: String, enabled: Boolean) {
        // The flag goes out as 1 or 0, so source main, name foo, enabled true sends "main foo 1".
        PackageNative.store("set-auto-update", "$source $name ${if (enabled) 1 else 0}")
    }

    override fun rollback(source: String, name: String) {
        PackageNative.store("rollback", "$source $name")
    }

    override fun remove(source: String, name: String) {
        PackageNative.store("remove", "$source $name")
    }
}
