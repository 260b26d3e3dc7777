/*
 * An avatar container for the chat top panel whose hooks query zone.host on every call, so they
 * follow the host's current mode and search state.
 */
package org.sylelin.ui.chat

import android.content.Context

import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatAvatarContainer

class ChatTopPanelZoneCreateTopPanelAvatarContainerClosure internal constructor(
    context: Context,
    private val zone: ChatTopPanelZone,
    parentActivity: ChatActivity,
    occupyStatusBar: Boolean,
    resourcesProvider: ThemeDelegate?,
) : ChatAvatarContainer(context, parentActivity, occupyStatusBar, resourcesProvider) {

    override fun useAnimatedSubtitle(): Boolean {
        return zone.host.getChatMode() == 3
    }

    /**
     * Search is offered only outside containers, preview and bubble modes, with a search item
     * present and no search running, and in thread chats only for topics.
     */
    override fun canSearch(): Boolean {
        return !zone.host.isInsideContainer()
            && !zone.host.isInPreviewMode()
            && !zone.host.getInBubbleMode()
            && zone.host.searchItem != null
            && !zone.host.getSearching()
            && (!zone.host.isThreadChat() || zone.host.isTopic())
    }

    override fun openSearch() {
        // Supported tags open search with an empty string; otherwise null is passed.
        zone.host.openSearchWithText(if (zone.host.isSupportedTags()) "" else null)
    }
}
