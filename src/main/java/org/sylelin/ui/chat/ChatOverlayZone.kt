/*
 * Builds the views laid over the chat list and stores each one in the host. These are a centred
 * loading spinner, two bars placed in the top panel through hidden wrappers, and a reversed
 * mentions list at the bottom. Nothing is built if the host has no content view. The bars are
 * skipped when the top panel is missing, leaving those host fields unset. createTopPanel runs
 * before the panel is read, so the panel exists to receive the wrappers.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.RadialProgressView

/**
 * The views over the chat's list: the player bar and the live-location bar among the bars at the
 * top, the loading spinner in the middle and the mentions panel over the input bar. [createOverlay]
 * builds them once and hands each back to the [host], which keeps them.
 */
class ChatOverlayZone(val host: ChatOverlayHost) {

    /** Builds the overlay views into the screen's content view (and its top panel) for the chat the host shows. */
    fun createOverlay(context: Context) {
        val root = host.getContentView() ?: return
        val chatActivity = host.chatActivity()
        val theme = chatActivity.themeDelegate

        // The spinner while the first page loads: a service-coloured rounded square behind a radial progress.
        val progressView = FrameLayout(context)
        // The spinner frame starts invisible but still takes part in layout. It fills the content
        // view except for a 52dp strip at the bottom, the same strip the mentions panel keeps.
        progressView.visibility = View.INVISIBLE
        val progressView2 = ChatOverlayZoneCreateOverlayProgressView2Closure(context, this)
        // Added first, so the 32dp ring added next draws over it. Both are centred.
        progressView.addView(progressView2, LayoutHelper.createFrame(36, 36, Gravity.CENTER))
        val progressBar = RadialProgressView(context, theme)
        // The ring's size is set in pixels from 28dp, smaller than its 32dp frame.
        progressBar.setSize(AndroidUtilities.dp(28))
        progressView.addView(progressBar, LayoutHelper.createFrame(32, 32, Gravity.CENTER))
        root.addView(progressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat(), Gravity.TOP or Gravity.START, 0f, 0f, 0f, 52f))
        // The host receives all three views separately: the outer frame, the square and the ring.
        host.setProgressView(progressView)
        host.setProgressView2(progressView2)
        host.setProgressBar(progressBar)

        // The player bar and the live-location bar: each in a wrapper among the top panel's bars,
        // which shows or hides the wrapper as the bar asks.
        chatActivity.createTopPanel()
        val topPanel = host.getTopPanelLayout()
        if (topPanel != null) {
            // Each bar sits hidden in a wrapper of its own in the top panel, at its priority.
            fun wrap(bar: View, priority: Int, name: String): FrameLayout {
                val wrapper = FrameLayout(context)
                wrapper.addView(bar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
                wrapper.visibility = View.GONE
                topPanel.addView(wrapper, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
                // Priority and debug name are set on the wrapper, not on the bar, so the panel
                // orders and labels the wrapper itself.
                topPanel.setPriority(wrapper, priority)
                topPanel.setDebugName(wrapper, name)
                return wrapper
            }
            val contextView = ChatOverlayZoneCreateOverlayFragmentContextViewClosure(context, this, chatActivity, theme)
            // The wrapper is handed to the host before the bar itself, each through its own
            // setter.
            host.setFragmentContextViewWrapper(wrap(contextView, PRIORITY_PLAYER, "fragmentContextView"))
            host.setFragmentContextView(contextView)

            val locationView = ChatOverlayZoneCreateOverlayFragmentLocationContextViewClosure(context, this, chatActivity, theme)
            host.setFragmentLocationContextViewWrapper(wrap(locationView, PRIORITY_LOCATION, "fragmentLocationContextView"))
            host.setFragmentLocationContextView(locationView)
        }

        // The mentions panel grows upwards from the input bar; a tap on a row goes to the host's listener.
        val mentions = ChatOverlayZoneCreateOverlayMentionContainerClosure(context, this, host.getDialog_id(), chatActivity.topicId, chatActivity, theme)
        // The panel is reversed and anchored with Gravity.BOTTOM 52dp above the bottom edge.
        mentions.setReversed(true)
        // The host's listener is read once here, so a listener the host replaces later is not
        // picked up by this list.
        mentions.listView.setOnItemClickListener(host.getMentionsOnItemClickListener())
        root.addView(mentions, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.BOTTOM, 0f, 0f, 0f, 52f))
        host.setMentionContainer(mentions)
    }

    private companion object {
        /** The player bar sits above the live-location bar, both under the pinned message. */
        const val PRIORITY_PLAYER = 2
        const val PRIORITY_LOCATION = 1
    }
}
