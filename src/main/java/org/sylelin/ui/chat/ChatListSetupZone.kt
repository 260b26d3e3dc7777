/*
 * Builds the chat's RecyclerView once and stores every part on the host right after it is created:
 * the list, a reversed single-column layout manager, the adapter, its view pool and the item
 * animator. Scroll state then drives shared host flags. A finger drag marks the scroll as manual
 * and hides hints. Coming to rest clears the touch flag, hides the floating date and rechecks the
 * go-down button. Every real scroll step moves the poll hint, refreshes the visible part and
 * checks whether an older page should load.
 */
package org.sylelin.ui.chat

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManagerFixed
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.recyclerview.ChatListItemAnimator

/**
 * Sets up the chat's message list through [host]: its layout (newest message at the bottom), the
 * adapter, the item animator, the taps and long presses on rows, and what scrolling does (the
 * floating date, loading older pages, the go-down button, the swipe and hint state).
 */
class ChatListSetupZone(val host: ChatListSetupHost) {

    /** Makes the list, drawn by [ChatMessagesListView] over [listViewHost], and hands its parts to the host. */
    fun createChatListView(context: Context, listViewHost: ChatListViewHost): ChatListRecyclerView {
        // A missing theme throws IllegalStateException, so the host's theme must be set before the
        // list is created.
        val themeDelegate = host.themeDelegate ?: error("the chat has no theme")
        val list = ChatMessagesListView(context, listViewHost, themeDelegate)
        // With span count 1 and reverseLayout true, position 0 is laid out at the bottom, and
        // scrolling up walks towards higher positions.
        val layoutManager = GridLayoutManagerFixed(context, 1, RecyclerView.VERTICAL, true)
        list.layoutManager = layoutManager
        host.chatLayoutManager = layoutManager
        val adapter = ChatActivityAdapter(host.chatActivity())
        list.adapter = adapter
        host.setChatAdapter(adapter)
        host.setChatListViewPool(list.recycledViewPool)
        // With clipToPadding off, rows keep drawing inside the 4dp top and bottom padding while
        // they scroll, instead of being cut at its edge.
        list.clipToPadding = false
        list.setPadding(0, AndroidUtilities.dp(4f), 0, AndroidUtilities.dp(4f))
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Both DRAGGING and SETTLING count as scrolling, so a fling keeps all four
                // scrolling flags set until the list comes to rest.
                val scrolling = newState != RecyclerView.SCROLL_STATE_IDLE
                host.setScrolling(scrolling)
                host.setScrollingChatListView(scrolling)
                host.setScrollingForEffects(scrolling)
                host.scrollingFloatingDate = scrolling
                // Only a finger drag sets scrollByTouch and clears forceScrollToFirst. A smooth
                // scroll started from code enters SETTLING directly and leaves both alone.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    host.scrollByTouch = true
                    host.wasManualScroll = true
                    host.forceScrollToFirst = false
                    host.hideHints(true)
                }
                if (!scrolling) {
                    host.scrollByTouch = false
                    host.hideFloatingDateView(true)
                    host.updatePagedownButtonVisibility(true)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Layout passes can report a scroll of zero. Returning early keeps them from
                // showing the floating date or triggering a load.
                if (dy == 0) return
                // While the list scrolls, the top message's day floats over it.
                if (host.scrollingFloatingDate) host.showFloatingDateView(false)
                // A poll's hint follows the cell it points at.
                val hintCell = host.pollHintCell
                val hint = host.pollHintView
                // Worked example: the cell at y=300, pollHintY=40 and a hint 60 high give
                // translationY 280, so the hint's bottom edge sits at that point inside the cell.
                if (hintCell != null && hint != null) hint.translationY = hintCell.y + host.pollHintY - hint.height
                host.setCheckTextureViewPosition(true)
                // This copies scrollByTouch at every step, so it tells whether the current
                // movement began with a finger.
                host.pagedownButtonShowedByScroll = host.scrollByTouch
                host.invalidateMessagesVisiblePart()
                // The oldest rows are at the top: near it, load the page before them.
                host.checkScrollForLoad(true)
            }
        })
        list.setOnItemClickListener(host.onItemClickListener)
        list.setOnItemLongClickListener(host.onItemLongClickListener)
        val animator = ChatListItemAnimator(host.chatActivity(), list, themeDelegate)
        list.itemAnimator = animator
        host.setChatListItemAnimator(animator)
        return list
    }
}
