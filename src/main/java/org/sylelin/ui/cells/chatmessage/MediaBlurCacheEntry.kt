package org.sylelin.ui.cells.chatmessage

import android.graphics.Bitmap

/**
 * Per-photo blur state for the photo blur renderer.
 *
 * @property source the bitmap the blur was derived from.
 * @property blurred blurred bitmap cached for this source.
 * @property round true if [blurred] was baked as a round shape.
 * @property pending true while work for this entry is in flight.
 */
internal class MediaBlurCacheEntry {
    /**
     * Compared against the current bitmap to tell whether blurred is still valid for it.
     */
    var source: Bitmap? = null
    var blurred: Bitmap? = null
    var round: Boolean = false
    /**
     * Set while work for this entry is in flight so the renderer does not start it twice.
     */
    var pending: Boolean = false
}
