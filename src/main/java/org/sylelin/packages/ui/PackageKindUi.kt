package org.sylelin.packages.ui

import android.content.Context

/** Per-kind UI seam. */
interface PackageKindUi {
    /**
     * Registry key in PackageKinds; registering another UI with this kind replaces this one.
     */
    val kind: String

    /**
     * The kind's row for this package. Returns the slot to render, or null for no slot.
     */
    fun slot(context: Context, staged: StagedPackage): KindSlot?
}
