/*
 * Builds a preview for a long-pressed cell. It looks the cell's dialog up in the host's full
 * dialog list, then builds a scrolling popup menu whose items act on that dialog id. It then hands
 * a new ChatActivity and the menu to the host to present together. Every menu item runs its action
 * first and then closes the preview through the host. Nothing is shown, and false is returned,
 * when the host has no activity, the dialog is not loaded, or the host refuses the preview.
 */
package org.sylelin.ui.dialogs

import android.os.Bundle
import android.widget.LinearLayout
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.ChatActivity

/**
 * A long press on a chat's row on a wide screen: the chat opens as a preview over the list, with a menu
 * of its actions (mark as read or unread, pin or unpin); each action closes the preview.
 */
class DialogsPreviewSection(private val host: DialogsPreviewHost) {

    /** Opens the preview of [cell]'s chat; false when it can't be shown. */
    fun showChatPreview(cell: DialogCell): Boolean {
        val activity = host.parentActivity ?: return false
        val dialogId = cell.dialogId
        // The menu needs the dialog's unread and pin state, so a cell whose dialog is not in
        // getAllDialogs gets no preview.
        val dialog = host.messagesController?.getAllDialogs()?.firstOrNull { it.id == dialogId } ?: return false
        val args = Bundle()
        if (dialogId > 0) args.putLong("user_id", dialogId) else args.putLong("chat_id", -dialogId)
        // Filled once the chat is made, so the keyboard callback below finds it.
        val previewActivity = arrayOfNulls<BaseFragment>(1)

        val menu = ActionBarPopupWindow.ActionBarPopupWindowLayout(activity, host.resourceProvider)
        val scroll = DialogsPreviewSectionShowChatPreviewScrollViewClosure(activity)
        val items = LinearLayout(activity)
        items.orientation = LinearLayout.VERTICAL
        scroll.addView(items)
        menu.addView(scroll)
        // Rows are added to the scrolling column in call order, so the read item comes above the
        // pin item.
        fun item(text: Int, action: () -> Unit) {
            val row = ActionBarMenuSubItem(activity, false, false, host.resourceProvider)
            row.setTextAndIcon(LocaleController.getString(text), 0)
            row.setOnClickListener {
                action()
                host.previewFinishPreviewFragment()
            }
            items.addView(row)
        }
        // A positive count or the manual mark alone both count as unread.
        if (dialog.unread_count > 0 || dialog.unread_mark) {
            item(R.string.MarkAsRead) { host.previewMarkAsRead(dialogId) }
        } else {
            item(R.string.MarkAsUnread) { host.previewMarkAsUnread(dialogId) }
        }
        // Pin state is read once, here; the item applies the opposite of this captured value, not
        // of the state at tap time.
        val pinned = host.previewIsDialogPinned(dialog)
        item(if (pinned) R.string.UnpinChat else R.string.PinChat) {
            host.previewPinDialog(dialogId, !pinned, null, 0, true)
        }

        val chat = ChatActivity(args)
        previewActivity[0] = chat
        // When the host turns the preview down, the built menu is dropped and the long press
        // reports false.
        if (!host.previewPresentFragmentAsPreviewWithMenu(chat, menu)) return false
        // The preview keeps clear of the menu below it (no keyboard is up when it opens).
        DialogsPreviewSectionShowChatPreviewClosure4(previewActivity).run(0)
        return true
    }
}
