/*
 * Supplies a content-preview delegate bound to one poll message cell, its poll media and an
 * optional chosen answer. Sticker-set requests open a StickersAlert built from the adapter's
 * context, host profile activity and resources provider. Vote calls go through SendMessagesHelper
 * for the adapter's current account, using whatever message object the cell holds at call time.
 * Scheduling and sending are reported as unavailable.
 */
package org.sylelin.ui.Components.sharedmedia

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.StickersAlert
import org.sylelin.ui.ContentPreviewViewer

class PollAdapterMessageDelegateDidPressPollMediaClosure1x1 internal constructor(
    private val adapter: PollAdapter,
    private val messageMedia: TLRPC.MessageMedia,
    private val answer: TLRPC.PollAnswer?,
    private val cell: ChatMessageCell
) : ContentPreviewViewer.ContentPreviewViewerDelegate {
    override fun isInScheduleMode(): Boolean = false

    override fun openSet(set: TLRPC.InputStickerSet?, clearsInputField: Boolean) {
        if (set == null) return
        // The set is copied into a fresh TL_inputStickerSetID that carries only its id and access
        // hash before being handed to the alert.
        val local = TLRPC.TL_inputStickerSetID().apply {
            access_hash = set.access_hash
            id = set.id
        }
        val alert = StickersAlert(adapter.mContext, adapter.host.getProfileActivity(), local, null, null, adapter.resourcesProvider, false)
        alert.setCalcMandatoryInsets(true)
        alert.setClearsInputField(clearsInputField)
        alert.show()
    }

    override fun getDialogId(): Long = adapter.host.getDialogId()

    override fun getPoll(): TLRPC.TL_messageMediaPoll {
        // Unchecked cast: throws ClassCastException if the media given at construction is not a
        // TL_messageMediaPoll.
        return messageMedia as TLRPC.TL_messageMediaPoll
    }

    override fun getPollAnswer(): TLRPC.PollAnswer? = answer

    override fun getPollMessageObject(): MessageObject? = cell.getMessageObject()

    override fun retractVote() {
        // Passes null answers for the cell's message, unlike sendVote below, which passes a
        // one-element list.
        SendMessagesHelper.getInstance(adapter.currentAccount).sendVote(cell.getMessageObject(), null, null)
    }

    override fun sendVote() {
        // With no answer bound, the call does nothing.
        answer ?: return
        val answers = ArrayList<TLRPC.PollAnswer>(1).apply { add(answer) }
        SendMessagesHelper.getInstance(adapter.currentAccount).sendVote(cell.getMessageObject(), answers, null)
    }

    override fun needSend(contentType: Int): Boolean = false

    override fun canSchedule(): Boolean = false
}
