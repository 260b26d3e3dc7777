/*
 * Holds two flags that the chat list sets and reads; nothing is drawn here. setWillDraw sets
 * willDraw, while showHidden and doNotShow switch isShowingHidden on and off.
 */
package org.sylelin.ui.Components

/**
 * What the chat list shows while the archive row is pulled down: drawn only when the archive is
 * kept hidden behind a pull ([setWillDraw]); [showHidden] when a hidden archive is there to pull,
 * [doNotShow] when none is.
 */
open class PullForegroundDrawable {

    var willDraw = false
        private set

    /** True while a hidden archive waits behind the pull. */
    var isShowingHidden = false
        private set

    fun setWillDraw(draw: Boolean) {
        willDraw = draw
    }

    fun showHidden() {
        isShowingHidden = true
    }

    fun doNotShow() {
        isShowingHidden = false
    }
}
