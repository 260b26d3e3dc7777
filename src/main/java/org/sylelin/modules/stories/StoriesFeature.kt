package org.sylelin.modules.stories

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.view.View
import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.RecyclerListView
import java.util.ArrayList

/**
 * Every member has a default, so an absent feature acts as empty, with no stories and no
 * permission to post.
 */
interface StoriesFeature {
    // Data / state; no-ops when no feature is present.
    fun processUpdate(currentAccount: Int, update: TL_stories.TL_updateStory?) {}
    fun markStoriesAsReadFromServer(currentAccount: Int, peer: Long, maxReadId: Int) {}
    fun updateStoriesFromFullPeer(currentAccount: Int, peerId: Long, peerStories: TL_stories.PeerStories?) {}
    fun setStealthMode(currentAccount: Int, stealthMode: TL_stories.TL_storiesStealthMode?) {}
    fun updateStoryReaction(
        currentAccount: Int,
        dialogId: Long,
        storyId: Int,
        reaction: TLRPC.Reaction?,
    ) {
    }

    fun updateBlockUser(currentAccount: Int, userId: Long, blocked: Boolean, processBlock: Boolean) {}
    fun onPremiumChanged(currentAccount: Int) {}
    fun cleanup(currentAccount: Int) {}
    fun invalidateStoryLimit(currentAccount: Int) {}
    fun removeContact(currentAccount: Int, userId: Long) {}
    /**
     * The Boolean queries default to false, so without a feature the UI hides story affordances.
     */
    fun hasStories(currentAccount: Int): Boolean = false
    fun hasUnreadStories(currentAccount: Int, peer: Long): Boolean = false
    fun hasLiveStory(currentAccount: Int, dialogId: Long): Boolean = false
    fun hasHiddenStories(currentAccount: Int): Boolean = false
    fun hasOnlySelfStories(currentAccount: Int): Boolean = false
    /**
     * Element type is left open; callers must cast entries themselves.
     */
    fun getDialogListStories(currentAccount: Int, selected: Boolean): List<*> = emptyList<Any>()
    fun toggleHidden(
        currentAccount: Int,
        dialogId: Long,
        hide: Boolean,
        unreadOnly: Boolean,
        unselectHidden: Boolean,
    ) {
    }

    fun loadStories(currentAccount: Int) {}
    fun loadHiddenStories(currentAccount: Int) {}
    fun loadAllStories(currentAccount: Int) {}
    fun getStealthMode(currentAccount: Int): TL_stories.TL_storiesStealthMode? = null
    fun canPostStories(currentAccount: Int, dialogId: Long): Boolean = false
    /**
     * Null means no limit applies, or that no feature is present.
     */
    fun getActiveStoryLimitType(currentAccount: Int, active: Int): Int? = null
    // Builds the full-screen story viewer; null when no feature is present.
    fun createStoryViewer(fragment: BaseFragment): StoryViewerHandle? = null
    // Closes the global (cross-fragment) story-viewer stack; no-op without a feature.
    fun closeGlobalInstances() {}
    // Whether the global story viewer's open/close animation is in flight; false without a feature.
    fun isViewerAnimationInProgress(): Boolean = false

    // UI placement providers; null when no feature is present.
    fun createListPlaceProvider(
        list: RecyclerListView,
        loadMore: Boolean,
        loadNext: StoryLoadNext?,
    ): StoryPlaceProvider? = null

    /**
     * Null without a feature, so drawAvatarWithStory then receives a null p.
     */
    fun createAvatarParams(
        build: Boolean,
        resourcesProvider: Theme.ResourcesProvider?,
        delegate: StoryAvatarParams.Delegate?,
    ): StoryAvatarParams? = null
    /**
     * False means no story ring was drawn and the caller should draw the plain avatar.
     */
    fun drawAvatarWithStory(
        storyId: Long,
        canvas: Canvas?,
        receiver: ImageReceiver?,
        p: StoryAvatarParams?,
    ): Boolean = false

    // Story media decoration. Null when no feature is present.
    fun createStoryWidgetsImageDecorator(storyItem: TL_stories.StoryItem?): ImageReceiver.Decorator? = null

    // Privacy type of a story, or -1 when no feature is present.
    fun getStoryPrivacyType(currentAccount: Int, storyItem: TL_stories.StoryItem?): Int = -1

    // Local first-frame image path of an uploading story (null when no feature / not uploading).
    fun getUploadingStoryFirstFramePath(storyEntry: MessageObject?): String? = null

    // Opens the story recorder; false when no feature is present.
    fun openStoryRecorder(
        activity: Activity?,
        currentAccount: Int,
        fragmentView: View?,
        dialogId: Long,
        limitType: Int?,
        closingListener: StoryClosingViewProvider?,
        fromGallery: Boolean,
    ): Boolean = false

    // Opens the story recorder in repost mode for the given messages; false when no feature is present.
    fun openRepost(
        activity: Activity?,
        currentAccount: Int,
        fragmentView: View?,
        messages: ArrayList<*>,
        closingListener: StoryRecorderCloseListener?,
    ): Boolean = false

    // Whether the story recorder is currently visible; false when no feature is present.
    fun isRecorderVisible(): Boolean = false

    // Span for the camera button; null when no feature is present.
    fun cameraButtonSpan(context: Context): CharSequence? = null

    // Builds the stories cell for the dialog list, or null when the feature is absent.
    fun createDialogStoriesCell(
        context: Context,
        fragment: BaseFragment?,
        currentAccount: Int,
        type: Int,
        delegate: DialogStoriesCellHandle.Delegate?,
    ): View? = null

    // Builds the stealth mode alert; null when no feature is present.
    fun createStealthModeAlert(
        context: Context?,
        cooldownUntil: Float,
        currentAccount: Int,
        resourcesProvider: Theme.ResourcesProvider?,
        onEnabledCallback: Utilities.Callback<Any?>?,
    ): BottomSheet? = null

    /**
     * No-op without a feature.
     */
    fun showStealthModeEnabledBulletin() {}
    /**
     * False without a feature, which matches Stories.isBotPreview.
     */
    fun isBotPreview(item: TL_stories.StoryItem): Boolean = false
}
