/*
 * Holds only the contract between a content preview and the screen under it. Every method has a
 * default, so a screen overrides just the actions it supports. The defaults report no schedule
 * mode, dialog 0, no poll, answer or message, no send and no scheduling, and the actions do
 * nothing.
 */
package org.sylelin.ui

import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC

/**
 * The long-press preview of a sticker, GIF or poll media. The screen that shows the content is its
 * [ContentPreviewViewerDelegate]: it says what the preview may offer (send, schedule, vote) and
 * carries those actions out. (The preview window itself comes with the screens that open it.)
 */
class ContentPreviewViewer {

    /** What the screen under a preview offers; every answer defaults to "nothing". */
    interface ContentPreviewViewerDelegate {
        fun isInScheduleMode(): Boolean = false
        fun openSet(set: TLRPC.InputStickerSet?, clearsInputField: Boolean) {}
        fun getDialogId(): Long = 0
        fun getPoll(): TLRPC.TL_messageMediaPoll? = null
        fun getPollAnswer(): TLRPC.PollAnswer? = null
        fun getPollMessageObject(): MessageObject? = null
        fun retractVote() {}
        fun sendVote() {}
        fun needSend(contentType: Int): Boolean = false
        fun canSchedule(): Boolean = false
    }
}
