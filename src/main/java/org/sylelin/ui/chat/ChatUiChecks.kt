package org.sylelin.ui.chat

import android.view.View

/**
 * The chat screen's checks of the views that lie behind others (C3): while the found messages
 * show as a list over the chat (or a hashtag page of other chats shows), the message list under them
 * is not drawn; it shows again when they go, and the bars over the list follow.
 */
class ChatUiChecks(private val host: ChatUiChecksHost) {

    /** Hides the message list while the search results' list or a hashtag page of other chats covers it, and shows it again after. */
    fun checkUi_backgroundViewVisible() {
        val searchListShown = host.animatorSearchResultAsListVisibility?.value == true
        val covered = searchListShown || host.getHashtagTabsShownT() >= 1f && host.searchViewPager?.currentPosition != ChatSearchZone.PAGE_THIS_CHAT
        host.chatListView?.visibility = if (covered) View.INVISIBLE else View.VISIBLE
        host.sideControlsButtonsLayout?.visibility = if (covered) View.INVISIBLE else View.VISIBLE
        host.checkUi_topFade(null)
        host.checkUi_messagesSearchListPadding(null)
    }
}
