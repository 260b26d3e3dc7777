package org.sylelin.modules.stories

import android.view.View

/**
 * Supplies the view the closing recorder animates back to.
 */
interface StoryClosingViewProvider {
    // Invoked before the placement pass so the host can lay out the closing view first.
    fun preLayout(dialogId: Long, onDone: Runnable?)
    /**
     * Null when no view matches id, so the closing animation has no target.
     */
    fun getView(id: Long): View?
}
