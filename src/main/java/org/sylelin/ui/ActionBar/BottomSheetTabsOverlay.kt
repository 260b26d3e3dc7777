/*
 * Declares how the overlay reaches a sheet's Android View: a Sheet gives its SheetView, which
 * gives the View, and either step may yield null.
 */
package org.sylelin.ui.ActionBar

import android.view.View

/** The layer that animates a sheet into and out of its background tab. */
open class BottomSheetTabsOverlay {
    /** A sheet that can go into a tab. */
    interface Sheet {
        fun getWindowView(): SheetView?
    }

    /** The window view of such a sheet. */
    interface SheetView {
        fun getView(): View?
    }
}
