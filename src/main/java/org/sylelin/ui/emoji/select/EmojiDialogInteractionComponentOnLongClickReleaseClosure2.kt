package org.sylelin.ui.emoji.select

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import org.sylelin.ui.SelectAnimatedEmojiDialog

/**
 * Listener for the long-click release animation: when it ends, resets the selected emoji's
 * big-reaction progress and clears the host's selected reaction view.
 */
class EmojiDialogInteractionComponentOnLongClickReleaseClosure2(
    private val selected: SelectAnimatedEmojiDialog.ImageViewEmoji,
    private val interactionComponent: EmojiDialogInteractionComponent,
) : AnimatorListenerAdapter() {

    /**
     * Runs only once the release animation finishes, so the selected emoji keeps its big-reaction
     * state for the whole animation and resets afterwards.
     */
    override fun onAnimationEnd(animator: Animator) {
        selected.bigReactionSelectedProgress = 0f
        interactionComponent.host.selectedReactionView = null
        // Redraws the grid because clearing the selected view changes how cells are drawn.
        interactionComponent.host.emojiGridView.invalidate()
    }
}
