package org.sylelin.ui.chat

import android.content.Context

import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.FragmentContextView

/**
 * Location variant of [FragmentContextView] used by the chat overlay zone.
 * Visibility changes are forwarded to the top-panel layout for the wrapper view.
 */
class ChatOverlayZoneCreateOverlayFragmentLocationContextViewClosure(
    context: Context,
    private val zone: ChatOverlayZone,
    activity: ChatActivity,
    resourcesProvider: ThemeDelegate,
) : FragmentContextView(context, activity, null, true, resourcesProvider) {
    /**
     * Same rule as the non-location view: only the location wrapper is toggled through the
     * top-panel layout. The view's own visibility stays unchanged, and nothing happens while the
     * wrapper is null.
     */
    override fun setVisibility(visibility: Int) {
        val parent = zone.host.getFragmentLocationContextViewWrapper()
        if (parent != null) {
            val layout = zone.host.getTopPanelLayout()
            layout?.setViewVisible(parent, visibility == VISIBLE)
        }
    }
}
