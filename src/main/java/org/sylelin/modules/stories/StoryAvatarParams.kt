/*
 * Holds drawing options for an avatar with story state: story item, resources, segments,
 * animation, archive and inside flags, plus touch handling and a detach hook.
 * StoriesFeature.createAvatarParams builds it and drawAvatarWithStory takes it.
 */
package org.sylelin.modules.stories

import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.ActionBar.Theme

interface StoryAvatarParams {
    interface Delegate {
        fun openStory(userId: Long, onDone: Runnable?)

        // Default no-op.
        fun onLongPress() {}
    }

    fun setResourcesProvider(resourcesProvider: Theme.ResourcesProvider?)
    fun setStoryItem(storyItem: TL_stories.StoryItem?)
    fun setDrawSegments(enabled: Boolean)
    fun setAnimate(animate: Boolean)

    // Archived-story rendering mode.
    fun setArchive(archive: Boolean)

    fun setDrawInside(enabled: Boolean)
    fun getOriginalAvatarRect(): RectF?
    fun getDrawnLive(): Boolean
    fun onDetachFromWindow()
    fun checkOnTouchEvent(event: MotionEvent?, view: View?): Boolean
}
