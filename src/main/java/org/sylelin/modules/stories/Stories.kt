package org.sylelin.modules.stories

import org.sylelin.modules.ModuleManager
import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.ActionBar.BaseFragment

// Resolves the registered stories feature; falls back to a no-op implementation when none is registered.
object Stories {
    /**
     * Null when no "stories" feature is registered.
     */
    @JvmStatic
    fun facade(): StoriesFeature? =
        ModuleManager.facade("stories", StoriesFeature::class.java)

    /**
     * Never null: falls back to NoStories so callers need no null checks.
     */
    @JvmStatic
    fun feature(): StoriesFeature = facade() ?: NoStories

    /**
     * Still null without a registered feature, because the default createStoryViewer returns null.
     */
    @JvmStatic
    fun createStoryViewer(fragment: BaseFragment): StoryViewerHandle? =
        feature().createStoryViewer(fragment)

    /**
     * Always false without a registered feature.
     */
    @JvmStatic
    fun isBotPreview(item: TL_stories.StoryItem): Boolean =
        feature().isBotPreview(item)

    // No-op feature relying on the interface defaults.
    private object NoStories : StoriesFeature
}
