package org.sylelin.ui.chat.cell

import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.browser.Browser
import org.sylelin.ui.ChatActivity

/**
 * Messages-loaded callback used when opening a chat: once the messages load (or fail to),
 * it ends [progress] and presents [chatActivity] through the delegate's facade.
 */
class ChatCellDelegate2OpenChatClosure1x1(
    private val progress: Browser.Progress,
    private val delegate: ChatCellDelegate2,
    private val chatActivity: ChatActivity
) : MessagesController.MessagesLoadedCallback {

    /**
     * Success and error both end the progress and present the chat, so the chat opens even when
     * loading fails.
     */
    override fun onMessagesLoaded(fromCache: Boolean) {
        progress.end()
        delegate.facade.presentFragment(chatActivity)
    }

    override fun onError() {
        progress.end()
        delegate.facade.presentFragment(chatActivity)
    }
}
