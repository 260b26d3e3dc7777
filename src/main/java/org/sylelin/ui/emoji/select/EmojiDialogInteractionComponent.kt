/*
 * Drives one float per emoji view with a single shared animator. Every hold or release cancels the
 * running animation and starts a new 150 ms one from the view's current progress, so a quick
 * release turns a half-grown emoji back without a jump. The host's selected reaction view is set
 * by the long click and read by the release.
 */
package org.sylelin.ui.emoji.select

import android.animation.ValueAnimator
import org.sylelin.ui.SelectAnimatedEmojiDialog

/**
 * The picker's hold-for-a-big-reaction interaction: a long click grows the held emoji
 * ([SelectAnimatedEmojiDialog.ImageViewEmoji.bigReactionSelectedProgress] towards 1) and makes it the
 * host's selected reaction view; the release shrinks it back and clears the selection at the end.
 */
class EmojiDialogInteractionComponent(@JvmField val host: SelectAnimatedEmojiDialog) {
    /**
     * The only animation in flight; it is replaced on every start, so cancel always reaches the
     * running one.
     */
    private var animator: ValueAnimator? = null

    fun onLongClick(view: SelectAnimatedEmojiDialog.ImageViewEmoji): Boolean {
        animator?.cancel()
        host.selectedReactionView = view
        animator = animate(view, view.bigReactionSelectedProgress, 1f).also { it.start() }
        return true
    }

    /** Ends the hold; [EmojiDialogInteractionComponentOnLongClickReleaseClosure2] resets the emoji when it has shrunk. */
    fun onLongClickRelease() {
        // A release with no selected view, as when no long click came first, does nothing.
        val selected = host.selectedReactionView ?: return
        animator?.cancel()
        animator = animate(selected, selected.bigReactionSelectedProgress, 0f).also {
            it.addListener(EmojiDialogInteractionComponentOnLongClickReleaseClosure2(selected, this))
            it.start()
        }
    }

    private fun animate(view: SelectAnimatedEmojiDialog.ImageViewEmoji, from: Float, to: Float): ValueAnimator =
        ValueAnimator.ofFloat(from, to).setDuration(150).apply {
            addUpdateListener {
                // Each frame stores the value and redraws only this emoji.
                view.bigReactionSelectedProgress = it.animatedValue as Float
                view.invalidate()
            }
        }
}
