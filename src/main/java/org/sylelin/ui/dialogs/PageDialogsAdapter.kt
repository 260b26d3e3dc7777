/*
 * A DialogsAdapter for one page that rewrites the dialog list it shows. While the host has a
 * search string, the list becomes the matching chats followed by one FoundMessageRow per found
 * message, and those rows are bound with their message. Otherwise, only the main list (type 0, not
 * picking) gets an archive folder row on top. That row is rebuilt from the archived dialogs each
 * time the list is asked for. The setters only store values for the page.
 */
package org.sylelin.ui.dialogs

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.Components.PullForegroundDrawable
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.DialogsActivity

/**
 * The rows of one chat-list page as [DialogsRootLayoutSection.buildPage] builds it: the dialogs of the
 * page's type and folder, led in the main list by the archive row while the archive holds chats and is
 * not kept hidden behind the pull ([DialogsActivity.ViewPage.archivePullViewState]).
 */
internal class PageDialogsAdapter(
    context: Context,
    private val section: DialogsRootLayoutSection,
    private val viewPage: DialogsActivity.ViewPage,
    listView: DialogsActivity.DialogsRecyclerView,
    private val dialogsActivity: DialogsActivity,
    dialogsType: Int,
    private val folderId: Int,
    private val onlySelect: Boolean,
    private val selectedDialogs: ArrayList<Long>,
    private val currentAccount: Int,
    private val requestPeerType: TLRPC.RequestPeerType?,
) : DialogsAdapter(context, currentAccount, dialogsType, folderId, dialogsActivity.resourceProvider) {

    private var recyclerListView: RecyclerListView? = listView
    private var forceShowEmptyCell = false
    private var openedDialogId = 0L
    private var archivedPullDrawable: PullForegroundDrawable? = null

    fun setRecyclerListView(listView: RecyclerListView?) { recyclerListView = listView }

    /** Right after sign-up the list shows its empty state at once instead of the loading rows. */
    fun setForceShowEmptyCell(force: Boolean) { forceShowEmptyCell = force }

    /** The chat open beside the list on a tablet; its row is highlighted. */
    fun setOpenedDialogId(dialogId: Long) {
        openedDialogId = dialogId
        // Every row is rebound, since any of them may gain or lose the highlight.
        notifyDataSetChanged()
    }

    fun setArchivedPullDrawable(drawable: PullForegroundDrawable?) { archivedPullDrawable = drawable }

    /** The row of a message the search found: its chat, showing that message. */
    class FoundMessageRow(@JvmField val message: MessageObject) : TLRPC.TL_dialog() { init { id = message.dialogId } }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only found-message rows take this path, with the row's view taken as a DialogCell; all
        // other rows, the archive row included, bind through the base adapter.
        val row = getItem(position) as? FoundMessageRow ?: return super.onBindViewHolder(holder, position)
        (holder.itemView as DialogCell).setDialog(currentAccount, row, row.message)
    }

    override fun getDialogsArray(): List<TLRPC.Dialog> {
        // The search item's text keeps the chats whose row's name (chat or user name, Saved messages for the own chat) holds it, then the messages holding it (no archive row then).
        val search = dialogsActivity.searchString
        val controller = dialogsActivity.messagesController
        // The id is tried as a user first, then negated as a chat. A dialog that is neither gets
        // empty text, so it never matches the non-empty search. Found messages always come after
        // every matching chat.
        if (search.isNotEmpty()) return super.getDialogsArray().filter {
            (controller.getUser(it.id)?.let { u -> if (u.self) org.sylelin.messenger.LocaleController.getString(org.sylelin.messenger.R.string.SavedMessages) else org.sylelin.messenger.UserObject.getUserName(u) } ?: controller.getChat(-it.id)?.title ?: "").contains(search, true)
        } + dialogsActivity.foundMessages.map { FoundMessageRow(it) }
        val dialogs = super.getDialogsArray()
        // Any of these returns the base list unchanged: inside a folder, on another list type,
        // while picking, with the archive folder hidden by the tweaks setting, or while the pull
        // keeps it hidden.
        if (folderId != 0 || dialogsType != 0 || onlySelect || org.sylelin.tweaks.TweaksConfig.hideArchiveFolder() ||
            viewPage.archivePullViewState == DialogsActivity.ARCHIVE_ITEM_STATE_HIDDEN) return dialogs
        // Archived means folder_id 1 among all loaded dialogs, whatever this page's filter is.
        val archived = dialogsActivity.messagesController.getAllDialogs().filter { it.folder_id == 1 }
        if (archived.isEmpty()) return dialogs
        val folder = TLRPC.TL_dialogFolder()
        // This is the folder dialog id that the tap handler recognises and opens as the archive
        // list.
        folder.id = org.sylelin.messenger.DialogObject.makeFolderDialogId(1)
        // The appearance page's counter counts unread messages, or (off) the chats that have some.
        folder.unread_count = if (org.sylelin.appearance.AppearanceConfig.notificationCounter()) archived.sumOf { it.unread_count } else archived.count { it.unread_count > 0 }
        // maxOf needs a non-empty list, which the early return above ensures.
        folder.last_message_date = archived.maxOf { it.last_message_date }
        // Put first, so the folder row is row 0 on every rebuild.
        return listOf<TLRPC.Dialog>(folder) + dialogs
    }
}
