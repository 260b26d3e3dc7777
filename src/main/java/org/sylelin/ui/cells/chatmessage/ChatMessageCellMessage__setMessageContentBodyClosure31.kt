package org.sylelin.ui.cells.chatmessage

import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.AnimatedEmojiSpan

/** Invalidate holder for custom emoji spans that invalidates the cell's outbounds. */
class ChatMessageCellMessage__setMessageContentBodyClosure31 internal constructor(internal val cell: ChatMessageCell) :
    AnimatedEmojiSpan.InvalidateHolder {
    /**
     * Outbounds are invalidated rather than the plain view, so emoji frames drawn beyond the
     * cell's bounds are redrawn too.
     */
    override fun invalidate() {
            cell.invalidateOutbounds()
    }
}
