package org.sylelin.ui.chat

import org.sylelin.messenger.MessageObject
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell

/**
 * What the rows on screen update as the list scrolls or lays out ([updateMessagesVisiblePart]):
 * the service rows learn where they stand (for their backgrounds), the chat is read up to the
 * newest incoming message shown, the polls shown are noted, and the video a link asked for (or,
 * with scrollToVideo, the first video shown) starts once its row is on screen.
 */
class ChatVisiblePartZone(@JvmField val host: ChatVisiblePartHost) {

    /** The newest message this zone read on the server; rows at or below it are not read again. */
    private var readUpTo = 0

    fun updateMessagesVisiblePart(inLayout: Boolean) {
        val list = host.getChatListView() ?: return
        val adapter = host.getChatAdapter() ?: return
        val height = list.measuredHeight
        if (height <= 0) return
        val top = host.getChatListViewPaddingTop()
        var newestShown = 0
        var newestUnreadShown = 0
        var video: MessageObject? = null
        var videoCell: ChatMessageCell? = null
        val polls = host.getPollsToCheck()
        polls?.clear()
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            if (child.bottom <= top || child.top >= height) continue
            if (child is ChatActionCell) child.setVisiblePart(child.y, host.getServiceHeight(child))
            val message = adapter.messageAt(list.getChildAdapterPosition(child)) ?: continue
            if (message.id <= 0) continue
            newestShown = maxOf(newestShown, message.id)
            if (!message.isOut() && message.isUnread()) newestUnreadShown = maxOf(newestUnreadShown, message.id)
            if (message.isPoll) polls?.add(message)
            if (video == null && wantsToPlay(message)) {
                video = message
                videoCell = child as? ChatMessageCell
            }
        }
        if (newestShown > 0) host.setLastMessageId(newestShown)
        if (video != null) host.openPhotoViewerForMessage(videoCell, video)
        if (newestUnreadShown > readUpTo && !host.getPaused() && host.getChatMode() == 0 && !host.getInPreviewMode()) {
            readUpTo = newestUnreadShown
            host.getMessagesController().markDialogAsRead(host.getDialogId(), newestUnreadShown)
            host.setFirstUnreadSent(true)
            host.inlineUpdate1()
        }
        if (!inLayout) host.inlineUpdate2()
    }

    /** The row's message is the video a link asked for, or (no link asked) a video the chat plays when shown. */
    private fun wantsToPlay(message: MessageObject): Boolean {
        val linked = host.getStartFromVideoMessageId()
        if (linked != 0) return message.id == linked
        return host.getScrollToVideo() && (message.isVideo() || message.isRoundVideo())
    }
}
