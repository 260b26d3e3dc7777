/*
 * Routes a tap on a chat-list row, asking [host] for everything outside the list: navigation, the
 * picking state, write checks and the messages controller. The row comes from the adapter, and
 * only a DialogsAdapter yields one, so any other adapter or a missing item ends the tap with
 * nothing done. The picking branch is tested before any chat is opened, so while picking, a tap
 * never opens a chat.
 */
package org.sylelin.ui.dialogs

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.DialogObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.DialogsActivity

/**
 * A tap on a row of the chat list: the archive row opens the archive, a picker hands the chat to its
 * delegate (or, while chats are being picked, adds or removes it), a forum opens its topics and any
 * other chat opens.
 */
class DialogsClickSection(private val host: DialogsClickHost) {

    fun onItemClick(view: View?, position: Int, adapter: RecyclerView.Adapter<*>?, touchX: Float, touchY: Float) {
        val dialog = (adapter as? DialogsAdapter)?.getItem(position) ?: return
        if (dialog is TLRPC.TL_dialogFolder || DialogObject.isFolderDialogId(dialog.id)) {
            val args = Bundle()
            // Folder id 1 is passed whichever folder row was tapped.
            args.putInt("folderId", 1)
            host.presentFragment(DialogsActivity(args))
            return
        }
        val dialogId = dialog.id
        if (host.getOnlySelect()) {
            // A chat that fails either check is neither picked nor handed on.
            if (!host.validateSlowModeDialog(dialogId) || !host.checkCanWrite(dialogId)) return
            // Once one chat is picked, taps add or remove picks; with none picked, the tap ends
            // the pick with this chat alone.
            if (host.getSelectedDialogs().isNotEmpty()) {
                host.addOrRemoveSelectedDialog(dialogId, view)
                host.showOrUpdateActionMode(dialogId, view)
            } else {
                host.didSelectResult(dialogId, 0, true, false)
            }
            return
        }
        val args = Bundle()
        // A chat's id is negative, so id -42 goes out as chat_id 42.
        if (dialogId > 0) args.putLong("user_id", dialogId) else args.putLong("chat_id", -dialogId)
        // A message the search found opens its chat at that message, the found words quoted.
        val found = (dialog as? PageDialogsAdapter.FoundMessageRow)?.message
        if (found != null) args.putInt("message_id", found.id)
        val controller = host.getClickMessagesController()
        // Forums return here, before checkCanOpenChat, so that check gates only other chats.
        if (controller.isForum(dialogId)) {
            host.presentFragment(DialogsClickSectionOnItemClickTopicsFragmentClosure(args))
            return
        }
        if (!controller.checkCanOpenChat(args, host.getDialogsActivity())) return
        // The list stays as it is while the chat slides in.
        host.setSlowedReloadAfterDialogClick(true)
        host.presentFragment(if (found != null) DialogsQuoteBridge.highlightFoundQuote(ChatActivity(args), found) else ChatActivity(args))
    }
}
