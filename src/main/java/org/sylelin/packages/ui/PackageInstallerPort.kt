package org.sylelin.packages.ui

import android.content.Context

/** Installs staged packages into their slot. */
interface PackageInstallerPort {
    /** Commit a staged candidate; false if the install failed. */
    fun install(context: Context, staged: StagedPackage): Boolean
}
