package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout

/** A popup's pages (a menu and its sub-menus) that swipe back to the first one. */
class PopupSwipeBackLayout(context: Context) : FrameLayout(context) {

    /** Told a height (for example the keyboard's) the popup must keep clear of. */
    interface IntCallback {
        fun run(value: Int)
    }
}
