/*
 * Holds the flag that a pinch zoom is drawn over the chat; only the class can set it, and
 * finishZoom clears it.
 */
package org.sylelin.ui

/**
 * Zoom of a message's media by two fingers, drawn over the chat while it runs. The chat finishes
 * it when a scroll animation ends.
 */
class PinchToZoomHelper {
    /** True while a zoomed copy is drawn over the list. */
    var isInOverlayMode: Boolean = false
        private set

    /** Ends the zoom and drops the overlay. */
    fun finishZoom() {
        isInOverlayMode = false
    }
}
