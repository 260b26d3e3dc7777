/*
 * Drives what happens before and after an animated chat-list scroll. When the animation starts,
 * onStartAnimation registers it with the notification center and ends any overlay zoom. When it
 * ends, onEndAnimation scrolls the list to a target message, or else to a stored position, then
 * releases the animation index. recycleView detaches message cells from their delegate and theme.
 * All of its state is handed in through ChatScrollCallbackHost.
 */
package org.sylelin.ui.chat

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessageObject
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.PinchToZoomHelper

class ChatScrollCallback(
    private val host: ChatScrollCallbackHost,
) : RecyclerAnimationScrollHelper.AnimationCallback() {

    /**
     * When this is non-null, onEndAnimation scrolls to this message and ignores position, offset
     * and bottom. It is reset to null after every animation ends.
     */
    internal var scrollTo: MessageObject? = null

    // Offset data applied when scrolling to [scrollTo] after the animation ends.
    internal var lastItemOffset: Int = 0
    internal var lastPadding: Int = 0
    internal var lastBottom: Boolean = false

    /**
     * Used only when scrollTo is null: this is the adapter position and offset that onEndAnimation
     * scrolls to.
     */
    internal var position: Int = 0
    internal var offset: Int = 0
    internal var bottom: Boolean = true

    override fun onStartAnimation() {
        super.onStartAnimation()

        // If there is no notification center, the previous index is kept, so the later
        // onAnimationFinish call gets the same value.
        host.scrollCallbackAnimationIndex =
            host.notificationCenter?.setAnimationInProgress(
                host.scrollCallbackAnimationIndex,
                host.allowedNotificationsDuringChatListAnimations,
            ) ?: host.scrollCallbackAnimationIndex
        val pinchToZoomHelper = host.pinchToZoomHelper
        if (pinchToZoomHelper != null && pinchToZoomHelper.isInOverlayMode) {
            pinchToZoomHelper.finishZoom()
        }
    }

    override fun onEndAnimation() {
        val target = scrollTo
        if (target != null) {
            val chatAdapter = host.chatAdapter
            var scrollIndex = if (chatAdapter != null) {
                chatAdapter.updateRowsSafe()
                chatAdapter.messagesStartRow
            } else {
                0
            }
            // A message missing from the list gives -1 and the scroll is skipped.
            val messageIndex = host.messages?.indexOf(target) ?: -1
            // The row is the list's start row plus the message's index; with messagesStartRow 2
            // and index 5, the list scrolls to row 7.
            scrollIndex += messageIndex
            if (messageIndex >= 0) {
                val chatLayoutManager = host.chatLayoutManager
                // The offset is lastItemOffset plus lastPadding minus the list's top padding; for
                // example 40 + 10 − 20 gives 30.
                chatLayoutManager?.scrollToPositionWithOffset(
                    scrollIndex,
                    (lastItemOffset + lastPadding -
                            host.chatListViewPaddingTop).toInt(),
                    lastBottom,
                )
            }
        } else {
            val chatAdapter = host.chatAdapter
            chatAdapter?.updateRowsSafe()
            val chatLayoutManager = host.chatLayoutManager
            chatLayoutManager?.scrollToPositionWithOffset(position, offset, bottom)
        }
        scrollTo = null

        host.setCheckTextureViewPosition(true)
        host.updateVisibleRows()
        // Posted to the UI thread, so blocked notifications are released only after the scroll and
        // row updates above have run.
        AndroidUtilities.runOnUIThread {
            host.notificationCenter?.onAnimationFinish(host.scrollCallbackAnimationIndex)
        }
    }

    /**
     * Clears the delegate and the resource providers so a recycled cell holds no references to
     * this chat screen.
     */
    override fun recycleView(view: View) {
        if (view is ChatMessageCell) {
            view.setDelegate(null)
            view.resourcesProvider = null
            view.radialProgress.setResourcesProvider(null)
            view.videoRadialProgress.setResourcesProvider(null)
            view.roundVideoPlayingDrawable.setResourcesProvider(null)
        }
    }
}
