package org.sylelin.ui.cells.chatmessage

import android.graphics.drawable.GradientDrawable
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.DispatchQueuePoolBackground
import org.sylelin.messenger.ImageReceiver
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.DominantColors

/**
 * Computes the dominant-colour gradient for a photo placeholder from the
 * photo's `ImageReceiver` bitmap on a background thread.  Results are written
 * back to the `PhotoSize` and, if the cell still shows the same message and
 * bitmap, applied to the cell as its gradient drawable.
 */
internal object InstantViewGradientLoader {

    /**
     * Guards inFlight and generation; request runs on the caller's thread and the completion runs
     * on the UI thread.
     */
    private val lock = Any()
    /**
     * Maps each receiver to the token of its one pending job, so a receiver never has two jobs at
     * once.
     */
    private val inFlight = HashMap<ImageReceiver, Int>(4)
    private var generation = 0

    fun request(cell: ChatMessageCell) {
        val receiver = cell.photoImage ?: return
        // No bitmap yet means nothing to sample; no work is queued and no entry is added.
        val bitmap = receiver.bitmap ?: return
        val photoObject = cell.currentPhotoObject
        val message = cell.currentMessageObject
        val isDarkTheme = Theme.isCurrentThemeDark()

        // De-dupe on the receiver: concurrent requests for the same receiver
        // are dropped.
        val token: Int
        synchronized(lock) {
            if (inFlight.containsKey(receiver)) {
                return
            }
            // Tokens only grow, so a completion whose token no longer matches the map entry is
            // treated as stale and dropped.
            token = ++generation
            inFlight[receiver] = token
        }

        DispatchQueuePoolBackground.execute {
            // Colour extraction is serialised on the DominantColors class lock.
            val colors = synchronized(DominantColors::class.java) {
                DominantColors.getColorsSync(false, bitmap, isDarkTheme)
            }
            // The PhotoSize and cell fields are touched only on the UI thread.
            AndroidUtilities.runOnUIThread {
                synchronized(lock) {
                    if (inFlight[receiver] != token) {
                        return@runOnUIThread  // superseded
                    }
                    // The entry is cleared before the cell checks, so a later request for this
                    // receiver can run even if this result is not painted.
                    inFlight.remove(receiver)
                }
                // The colours are stored on the photo even when the cell has re-bound and is not
                // repainted.
                if (photoObject != null) {
                    photoObject.gradientTopColor = colors[0]
                    photoObject.gradientBottomColor = colors[1]
                }
                // Only repaint if the cell is still showing this message and
                // the photo (a recycled cell may have re-bound meanwhile).
                if (cell.currentMessageObject !== message
                    || cell.photoImage?.bitmap !== bitmap
                ) {
                    return@runOnUIThread
                }
                // An existing gradient is never replaced; only a cell without one gets the new
                // drawable.
                if (cell.gradientDrawable == null) {
                    cell.gradientDrawable = GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        colors
                    )
                    cell.invalidate()
                }
            }
        }
    }
}
