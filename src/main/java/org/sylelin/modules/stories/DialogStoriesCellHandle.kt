/*
 * Declares the controls for the stories cell in the dialog list. Its Delegate is what
 * StoriesFeature.createDialogStoriesCell takes, letting the cell ask the host about touches and
 * report mini-list clicks and long presses. Both setProgressToCollapse and openStoryRecorder are
 * overloaded.
 */
package org.sylelin.modules.stories

import android.view.View
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.Components.HintView2

interface DialogStoriesCellHandle {
    interface Delegate {
        fun allowTouches(): Boolean
        fun onMiniListClicked()
        fun onUserLongPressed(child: View?, id: Long)
    }

    fun setProgressToCollapse(value: Float)
    fun scrollToFirstCell()
    fun updateItems(animated: Boolean, animateExpanded: Boolean)
    fun updateStatus(user: TLRPC.User?, online: Boolean)
    fun isExpanded(): Boolean
    fun getPremiumHint(): HintView2?
    fun showPremiumHint()
    fun setProgressToCollapse(value: Float, animateExpanded: Boolean)
    fun openSelfStories()
    fun setTitleOverlayText(title: String?, resId: Int)
    fun getK(): Float
    fun setClipTop(clipTop: Int)
    fun setOverscroll(overscrollX: Float)
    fun updateColors()
    /**
     * scrollTo returns a Boolean and findStoryCell a nullable View, which openStoryForCell accepts
     * as is.
     */
    fun scrollTo(peerId: Long): Boolean
    fun findStoryCell(peerId: Long): View?
    fun openStoryForCell(cell: View?)
    fun getOverScrollCoef(): Float
    fun setMenuItemsOffset(x: Float)
    fun setAllowGlobalUpdates(v: Boolean)
    fun setActionBar(actionBar: ActionBar?)
    fun overscrollProgress(): Float
    fun onResume()
    fun openOverscrollSelectedStory(): Boolean
    fun openStoryRecorder(peerId: Long)
    fun openStoryRecorder()
}
