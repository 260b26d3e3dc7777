package org.sylelin.packages.ui

import android.view.View

/** Install config view contributed by a package kind. */
interface KindSlot {
    /** The config view to host. */
    val view: View

    /** Called when the user confirms. */
    fun onConfirm(): Boolean
}
