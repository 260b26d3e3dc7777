/*
 * Passed to StoryViewerHandle.open; preLayout and findView both take a dialog id and a story id.
 */
package org.sylelin.modules.stories

interface StoryPlaceProvider {
    fun preLayout(dialogId: Long, storyId: Int, runnable: Runnable?)
    fun findView(
        dialogId: Long,
        storyId: Int,
        type: Int,
        isSelf: Int,
        provider: StoryTransitionHolder?,
    ): Boolean
}
