/*
 * Builds the rows of one chat list from MessagesController's dialogs, with two fixed head rows for
 * the import pickers. updateList snapshots getDialogsArray into dialogs and redraws. Every count,
 * view type and bind then reads that snapshot, offset by headRows. pause and resume gate the
 * reloading: resume refreshes only when a pause came before it. Binding fills a DialogCell with
 * the dialog and the controller's last message for it.
 */
package org.sylelin.ui.Adapters

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.Cells.GraySectionCell
import org.sylelin.ui.Cells.TextCell

/** The rows of one chat-list page: the account's dialogs of [dialogsType] in the controller's order (newest first). */
open class DialogsAdapter(
    private val context: Context,
    private val currentAccount: Int,
    @JvmField var dialogsType: Int,
    private val folderId: Int,
    private val resourcesProvider: Theme.ResourcesProvider?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The snapshot the rows come from; it stays empty until updateList first runs, so a fresh
     * adapter shows only its head rows.
     */
    private var dialogs: List<TLRPC.Dialog> = emptyList()

    /** The dialogs shown, re-read from the controller on every change; types 7 and 8 show the folder picked in slot 0 or 1. */
    open fun getDialogsArray(): List<TLRPC.Dialog> {
        val controller = MessagesController.getInstance(currentAccount)
        // Type 7 reads selectedDialogFilter[0] and type 8 reads [1]; every other type keeps the
        // dialogs whose folder_id equals folderId.
        val filter = if (dialogsType == 7 || dialogsType == 8) controller.selectedDialogFilter[dialogsType - 7] else null
        val list = controller.getAllDialogs().filter { if (filter != null) filter.includesDialog(it.id) else it.folder_id == folderId }
        // The appearance page's "Contacts in the chat list": contacts without a chat follow the chats (not in a folder).
        if (filter != null || folderId != 0 || !org.sylelin.appearance.AppearanceConfig.contactsInChatList()) return list
        // Each appended row is a fresh TL_dialog with only its id set, so it carries no folder,
        // message or other fields.
        return list + org.sylelin.messenger.ContactsController.getInstance(currentAccount).contactsDict.keys
            .filter { id -> list.none { it.id == id } }.map { id -> TLRPC.TL_dialog().also { it.id = id } }
    }

    /** The import pickers (types 11 and 13) lead with a header and, at row 1, the new-group row the list's click opens. */
    private val headRows: Int get() = if (dialogsType == 11 || dialogsType == 13) 2 else 0

    override fun getItemCount(): Int = dialogs.size + headRows

    /**
     * The head rows are subtracted first, so for type 11 position 2 is the first dialog, and
     * positions 0 and 1 give null.
     */
    fun getItem(position: Int): TLRPC.Dialog? = dialogs.getOrNull(position - headRows)

    /**
     * Head rows get types 1 and 2 by their position; every dialog row is type 0, which
     * onCreateViewHolder turns into a DialogCell.
     */
    override fun getItemViewType(position: Int): Int = if (position < headRows) position + 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cell = when (viewType) {
            1 -> GraySectionCell(context, resourcesProvider).also { it.setText(LocaleController.getString(R.string.ImportMessagesTo)) }
            2 -> TextCell(context, resourcesProvider).also { it.setText(LocaleController.getString(R.string.NewGroup), false) }
            else -> DialogCell(context, resourcesProvider)
        }
        cell.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Head rows have no dialog and return here, keeping the fixed text they got at creation;
        // only type 0 holders reach the DialogCell cast.
        val dialog = getItem(position) ?: return
        (holder.itemView as DialogCell).setDialog(currentAccount, dialog,
            // A last message that a Heli filter hides now (a shadow-banned sender) leaves the preview empty.
            MessagesController.getInstance(currentAccount).dialogMessage.get(dialog.id)?.takeUnless { org.sylelin.filters.HeliFilters.matchesMessage(it.messageOwner) })
    }

    /** False while the list is not in front; [resume] re-reads what changed meanwhile. */
    private var resumed = true

    /** The row of the archive folder, -1 when the list shows none. */
    fun findArchiveRowPosition(): Int = dialogs.indexOfFirst { it is TLRPC.TL_dialogFolder }

    fun resume() {
        // A resume with no pause before it does nothing, so repeated resumes don't reload the
        // list.
        if (resumed) return
        resumed = true
        updateList()
    }

    fun pause() {
        resumed = false
    }

    /** The "create a group for this" row of the group picker (type 15) was tapped: the page's owner creates one. */
    fun onCreateGroupForThisClick() {
        onCreateGroupForThis?.run()
    }

    /** Runs when the "create a group for this" row is tapped. */
    @JvmField var onCreateGroupForThis: Runnable? = null

    /**
     * The pending update of the shared folder this page shows (chats added to it since it was joined).
     * Shared folders are not loaded by this client, so no page has one.
     */
    fun getChatlistUpdate(): org.sylelin.tgnet.TLObject? = null

    /** Re-reads the dialogs and redraws the rows. */
    @Suppress("NotifyDataSetChanged")
    fun updateList() {
        dialogs = getDialogsArray()
        // A full redraw, since the new snapshot is not compared with the old one.
        notifyDataSetChanged()
    }
}
