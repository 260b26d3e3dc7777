package org.sylelin.ui.chat.cell

import android.content.Context
import android.view.View
import androidx.collection.LongSparseArray
import java.util.concurrent.atomic.AtomicReference
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.BulletinFactory
import org.sylelin.ui.Components.ShareAlert
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.NullCheckReporter
import org.sylelin.ui.chat.ThemeDelegate

/**
 * Share alert opened from the side button: `onSend` shows the forwarded undo/bulletin UI
 * in the chat, and `dismissInternal` restores the window's adjust-resize mode and
 * re-layouts the chat before delegating. The chat reads run through
 * [ChatCellDelegate1.facade].
 */
class ChatCellDelegate1DidPressSideButtonClosure7(
    ref: AtomicReference<ArrayList<MessageObject?>?>,
    private val delegate1: ChatCellDelegate1,
    context: Context,
    activity: ChatActivity,
    channel: Boolean,
    delegate: ThemeDelegate
) : ShareAlert(
    context, activity, ref.get(), null, null, channel, null, null, false, false, false, null, delegate
) {

    /**
     * Adjust-resize is requested before super.dismissInternal(), so the mode is in place as the
     * alert closes. A relayout is requested only when the enter view is visible.
     */
    override fun dismissInternal() {
        AndroidUtilities.requestAdjustResize(delegate1.facade.parentActivity, delegate1.facade.classGuid)
        super.dismissInternal()
        val view = delegate1.facade.chatActivityEnterView
        // A missing enter view or fragment view is reported instead of thrown, and the relayout is
        // skipped.
        if (view == null) {
            NullCheckReporter.report("Required value was null.")
        } else if (view.visibility == View.VISIBLE) {
            val fragmentView = delegate1.facade.fragmentView
            if (fragmentView == null) {
                NullCheckReporter.report("Required value was null.")
            } else {
                fragmentView.requestLayout()
            }
        }
    }

    /**
     * createUndoView runs first so that undoView can be read. Nothing is shown when success is false or
     * no undo view exists.
     */
    override fun onSend(dids: LongSparseArray<TLRPC.Dialog?>?, count: Int, topic: TLRPC.TL_forumTopic?, success: Boolean) {
        delegate1.facade.createUndoView()
        val undoView = delegate1.facade.undoView
        if (undoView == null || !success) {
            return
        }
        if (dids == null) {
            NullCheckReporter.report("Required value was null.")
        } else if (dids.size() != 1) {
            undoView.showWithAction(0L, UndoView.ACTION_FWD_MESSAGES, Integer.valueOf(count), Integer.valueOf(dids.size()), null, null)
        } else if (dids.valueAt(0)!!.id == delegate1.facade.userConfig.clientUserId &&
            BulletinFactory.of(delegate1.facade).showForwardedBulletinWithTag(dids.valueAt(0)!!.id, count)
        ) {
            // Forwarded to Saved Messages: the bulletin factory presented it.
        } else {
            undoView.showWithAction(dids.valueAt(0)!!.id, UndoView.ACTION_FWD_MESSAGES, Integer.valueOf(count), topic, null, null)
        }
    }
}
