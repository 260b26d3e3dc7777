/*
 * The adapter receives updateVisibility as its callback, and that is the only path that shows or
 * hides the panel. A change in canOpen therefore takes effect only at the adapter's next call. The
 * shown flag makes onOpen and onClose fire only on a real change. Scroll events become onScrolled
 * calls that say whether the list sits at its top, with true as the second argument once scrolling
 * comes to rest.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.MentionsAdapter
import org.sylelin.ui.ChatActivity

/**
 * The mentions panel above the chat's input bar: the list of [adapter]'s users for the "@query"
 * being typed. It shows while the adapter has rows and [canOpen] allows it; subclasses hear of it
 * opening and closing, of inline-bot searches and clicks, and of the list's scrolling.
 */
open class MentionsContainerView(
    context: Context,
    dialogId: Long,
    topicId: Long,
    chatActivity: ChatActivity,
    resourcesProvider: Theme.ResourcesProvider?,
) : FrameLayout(context) {

    /** The rows; the chat listens to their taps. */
    val listView = RecyclerListView(context, resourcesProvider)
    private val layoutManager = LinearLayoutManager(context)
    val adapter: MentionsAdapter = MentionsAdapter(context, chatActivity.currentAccount, resourcesProvider) { updateVisibility() }
    /**
     * Mirrors the visibility; false matches the GONE set in init.
     */
    private var shown = false

    init {
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        listView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider))
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is false when no rows hide above, so the offset counts
                // as zero.
                onScrolled(!recyclerView.canScrollVertically(-1), false)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) onScrolled(!recyclerView.canScrollVertically(-1), true)
            }
        })
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        // Stays hidden until the adapter first reports rows.
        visibility = GONE
    }

    /** Lists the rows bottom-up (the panel grows upwards from the input bar) or top-down. */
    fun setReversed(reversed: Boolean) {
        layoutManager.reverseLayout = reversed
    }

    private fun updateVisibility() {
        // Example: three rows with canOpen true show the panel; zero rows hide it whatever canOpen
        // returns.
        val open = adapter.itemCount > 0 && canOpen()
        if (open == shown) return
        shown = open
        visibility = if (open) VISIBLE else GONE
        if (open) onOpen() else onClose()
    }

    open fun canOpen(): Boolean = true
    open fun onOpen() {}
    open fun onClose() {}
    open fun onContextSearch(searching: Boolean) {}
    open fun onContextClick(result: TLRPC.BotInlineResult?) {}
    open fun onScrolled(offsetIsZero: Boolean, scrollAnimationFinished: Boolean) {}
}
