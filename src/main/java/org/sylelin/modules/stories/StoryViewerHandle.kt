/*
 * Makes a story viewer usable as a BaseFragment.AttachedSheet. Five open overloads start it from a
 * type with a StoriesListHandle, a dialog id, a single story item, an item under an explicit
 * account, or an item inside a list with position and reversed flag, and each takes a
 * StoryPlaceProvider. Stories.createStoryViewer returns it nullable.
 */
package org.sylelin.modules.stories

import android.content.Context
import android.widget.FrameLayout
import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import java.util.ArrayList

// Handle to the story viewer: opening entry points plus lifecycle / sheet / overlay proxies.
interface StoryViewerHandle : BaseFragment.AttachedSheet {
    // Opening entry points.
    fun open(
        context: Context?,
        type: Int,
        storiesList: StoriesListHandle?,
        loadedUser: StoryPlaceProvider?,
    )

    fun open(
        context: Context?,
        dialogId: Long,
        loadedUser: StoryPlaceProvider?,
    )

    fun open(
        context: Context?,
        storyItem: TL_stories.StoryItem?,
        loadedUser: StoryPlaceProvider?,
    )

    /**
     * The only open overload with an account argument; the others carry none.
     */
    fun open(
        currentAccount: Int,
        context: Context?,
        storyItem: TL_stories.StoryItem?,
        loadedUser: StoryPlaceProvider?,
    )

    fun open(
        context: Context?,
        storyItem: TL_stories.StoryItem?,
        storyItems: ArrayList<*>?,
        position: Int,
        storiesList: StoriesListHandle?,
        peerStories: TL_stories.PeerStories?,
        loadedUser: StoryPlaceProvider?,
        reversed: Boolean,
    )

    // Contents-layout proxies.
    fun getCurrentAccount(): Int

    fun onPause()
    fun onResume()
    fun doOnAnimationReady(runnable: Runnable?)
    fun setFromBottomSheet(fromSheet: Boolean)
    fun close(animated: Boolean)
    fun getResourceProvider(): Theme.ResourcesProvider?
    fun listenToAttachedSheet(sheet: BaseFragment.AttachedSheet?): Boolean
    fun getContainerForBulletin(): FrameLayout
    fun updatePlayingMode()
}
