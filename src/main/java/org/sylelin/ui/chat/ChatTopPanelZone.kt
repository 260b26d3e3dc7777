package org.sylelin.ui.chat

import android.content.Context
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChatNotificationsPopupWrapper

/**
 * The chat's header: the avatar container with the title, and the "more" item whose menu holds the
 * mute row; behind that row, the notifications popup (sound, mute for a time, mute or unmute,
 * customize), whose rows go through [ChatTopPanelZoneCreateTopPanelChatNotificationsPopupWrapperClosure].
 */
class ChatTopPanelZone(@JvmField val host: ChatTopPanelHost) {

    /** The header's avatar container, which offers the search when the chat allows it. */
    fun createAvatarContainer(context: Context): ChatAvatarContainer {
        val container = ChatTopPanelZoneCreateTopPanelAvatarContainerClosure(context, this, host.chatActivity(), false, host.getThemeDelegate())
        host.setAvatarContainer(container)
        return container
    }

    /** Adds the "more" item to [menu]: its mute row opens the notifications popup. */
    fun createTopPanel(context: Context, menu: ActionBarMenu?) {
        val header = menu?.addItem(HEADER_ITEM, R.drawable.ic_ab_other) ?: return
        header.contentDescription = host.getString(R.string.AccDescrMoreOptions)
        host.setHeaderItem(header)
        val wrapper = ChatNotificationsPopupWrapper(context, host.getCurrentAccount(),
            ChatTopPanelZoneCreateTopPanelChatNotificationsPopupWrapperClosure(header, this), host.getResourceProvider())
        host.setChatNotificationsPopupWrapper(wrapper)
        host.setMuteItem(ActionBarMenuItem.Item(header, MUTE_ROW, R.drawable.msg_mute, host.getString(R.string.Mute)))
        header.setSubItemPage(MUTE_ROW, wrapper.windowLayout)
        host.updateTitleIcons()
    }

    companion object {
        /** The header's "more" item and its mute row. */
        const val HEADER_ITEM = 42
        const val MUTE_ROW = 43
    }
}
