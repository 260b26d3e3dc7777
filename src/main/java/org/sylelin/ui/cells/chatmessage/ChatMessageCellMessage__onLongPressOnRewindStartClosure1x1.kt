package org.sylelin.ui.cells.chatmessage

import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.VideoForwardDrawable

/** Delegate for the VideoForwardDrawable started on rewind during a long press. */
class ChatMessageCellMessage__onLongPressOnRewindStartClosure1x1 internal constructor(private val cell: ChatMessageCell) :
    VideoForwardDrawable.VideoForwardDrawableDelegate {
    override fun invalidate() {
            cell.invalidate()
    }

    /**
     * No follow-up work is done when the rewind animation finishes.
     */
    override fun onAnimationEnd() {
    }
}
