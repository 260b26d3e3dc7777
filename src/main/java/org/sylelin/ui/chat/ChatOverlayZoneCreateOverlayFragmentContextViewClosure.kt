package org.sylelin.ui.chat

import android.content.Context

import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.FragmentContextView

/**
 * Non-location [FragmentContextView] used by the chat overlay zone.
 * Visibility changes are forwarded to the top-panel layout for the wrapper view.
 */
class ChatOverlayZoneCreateOverlayFragmentContextViewClosure(
    context: Context,
    private val zone: ChatOverlayZone,
    activity: ChatActivity,
    resourcesProvider: ThemeDelegate,
) : FragmentContextView(context, activity, null, false, resourcesProvider) {
    /**
     * The base setVisibility is never called, so this view's own visibility stays unchanged. Only
     * the wrapper is shown or hidden through the top-panel layout. While the wrapper is null, the
     * call has no effect.
     */
    override fun setVisibility(visibility: Int) {
        val parent = zone.host.getFragmentContextViewWrapper()
        if (parent != null) {
            val layout = zone.host.getTopPanelLayout()
            layout?.setViewVisible(parent, visibility == VISIBLE)
        }
    }
}
