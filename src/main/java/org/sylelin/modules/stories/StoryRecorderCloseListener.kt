/*
 * Passed to StoriesFeature.openRepost; onPrepareClose may return a null View.
 */
package org.sylelin.modules.stories

import android.view.View

interface StoryRecorderCloseListener {
    fun onPrepareClose(archived: Boolean, from: Long): View?
}
