/*
 * Lets the user browse messages that KeeperStore kept after they were deleted or edited. The
 * Bundle arguments pick one of four modes: an inbox of dialogs, the deleted messages of one
 * dialog, the edited messages of one dialog, or the revisions of one message. reload queries the
 * store for the current mode, and rebuild refills items and asks the adapter to update. The
 * adapter then calls fillItems, which turns items into list rows and records their ids in
 * dispatch, so that click handlers can find the Entry behind a row. Stored blobs are decoded on a
 * background queue by fillPreviews and written back into the same Entry objects on the UI thread.
 * loadSeq and captured arguments let late callbacks find out that they are stale, and moving to
 * another mode pushes a new instance with new arguments.
 */
package org.sylelin.keeper.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.comparisons.compareBy
import org.sylelin.keeper.KeeperCodec
import org.sylelin.keeper.KeeperExport
import org.sylelin.keeper.KeeperRestore
import org.sylelin.keeper.KeeperStore
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.UserObject
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextDetailSettingsCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.UItem
import org.sylelin.ui.Components.UniversalAdapter
import org.sylelin.ui.Components.UniversalRecyclerView
import org.sylelin.ui.WhiteSection
import org.sylelin.ui.peerTitle
import org.sylelin.ui.resolvePeer

class HeliKeeperActivity : BaseFragment {

    private sealed class Item {
        data class Header(val text: String) : Item()
        /**
         * arg holds the dialog id in inbox and revisions modes and a message id in dialog and
         * edits modes. seq is 0 or 1 for the inbox deleted and edited sections, the revision
         * number in revisions mode, and 0 otherwise. text, fullText and author are var because
         * fillPreviews fills them in after decoding.
         */
        data class Entry(
            val arg: Long,
            val seq: Int,
            var text: String,
            val value: String,
            var fullText: String = "",
            var author: String = "",
        ) : Item()
        data class Info(val text: String) : Item()
        object Section : Item()
    }

    /**
     * These values are read from arguments on every access; a missing Bundle or key falls back to
     * inbox mode and zero ids.
     */
    private val mode: Int get() = arguments?.getInt("mode", MODE_INBOX) ?: MODE_INBOX
    private val argDialogId: Long get() = arguments?.getLong("dialog_id", 0L) ?: 0L
    private val argMid: Int get() = arguments?.getInt("mid", 0) ?: 0
    private val userId: Long get() = UserConfig.getInstance(currentAccount).clientUserId

    private var listView: UniversalRecyclerView? = null
    private val items = ArrayList<Item>()
    /**
     * Maps the row ids handed out in fillItems back to their entries; it is cleared and refilled
     * on every fillItems pass, so it only matches the rows currently shown.
     */
    private val dispatch = HashMap<Int, Item.Entry>()
    private var rowId = 0
    /**
     * Goes up on each reload; async callbacks compare the value they captured with it to drop
     * results that a newer reload has replaced.
     */
    private var loadSeq = 0

    constructor() : super()
    constructor(args: Bundle?) : super(args)

    companion object {
        private const val MODE_INBOX = 0
        private const val MODE_DIALOG = 1
        private const val MODE_EDITS = 2
        private const val MODE_REVISIONS = 3

        // Uses the same argument keys as openMode, so the new instance opens straight into a
        // single message's revision list.
        fun revisions(dialogId: Long, mid: Int): HeliKeeperActivity {
            val args = Bundle()
            args.putInt("mode", MODE_REVISIONS)
            args.putLong("dialog_id", dialogId)
            args.putInt("mid", mid)
            return HeliKeeperActivity(args)
        }
    }

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setAllowOverlayTitle(true)
        actionBar?.setTitle(titleForMode())
        // The export item appears only when a dialog id was passed, so it is absent in inbox mode,
        // where runExport would have no dialog to export.
        if (argDialogId != 0L) {
            actionBar?.createMenu()?.addItem(1, R.drawable.ic_ab_other)
                ?.setContentDescription(getString(R.string.KeeperExport))
        }
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    1 -> runExport()
                }
            }
        })

        val frame = FrameLayout(context)
        frame.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray, resourceProvider))
        fragmentView = frame

        // The three lambdas connect the list to fillItems for its rows and to the click and
        // long-click handlers below.
        val list = UniversalRecyclerView(context, currentAccount, classGuid, false,
            { out, adapter -> fillItems(out, adapter) },
            { item, view, position, x, y -> onItemClick(item, view, position, x, y) },
            { item, view, position, x, y -> onItemLongClick(item, view, position, x, y) },
            resourceProvider,
        )
        listView = list
        list.setSections()
        frame.addView(list, LayoutHelper.createFrameMatchParent())

        // Loads once here; onResume reloads again later, so deletes or restores made in pushed
        // screens show up when the user comes back.
        reload()
        return frame
    }

    override fun onResume() {
        super.onResume()
        if (listView != null) {
            reload()
        }
    }

    private fun titleForMode(): String = when (mode) {
        MODE_DIALOG, MODE_EDITS -> getString(R.string.KeeperDialogDeleted, peerTitle(currentAccount, argDialogId))
        MODE_REVISIONS -> getString(R.string.KeeperMessageHistory)
        else -> getString(R.string.KeeperInbox)
    }

    private fun reload() {
        // The captured seq is checked in preview callbacks so that a slower earlier load cannot
        // reorder or retitle a newer one.
        val seq = ++loadSeq
        when (mode) {
            MODE_DIALOG -> {
                // Entries start with empty text and show only the deletion time; their previews
                // arrive later through fillPreviews, which matches blobs to entries by index.
                KeeperStore.queryDeleted(userId, argDialogId) { rows ->
                    val entries = ArrayList<Item.Entry>(rows.size)
                    val blobs = ArrayList<ByteArray>(rows.size)
                    rebuild {
                        if (rows.isEmpty()) add(Item.Info(getString(R.string.KeeperEmpty)))
                        rows.forEach {
                            val e = Item.Entry(it.mid.toLong(), 0, "", getString(R.string.KeeperDeletedAt, LocaleController.formatDateTime(it.deletedAt, true)))
                            add(e)
                            entries += e
                            blobs += it.blob
                        }
                        add(Item.Info(getString(R.string.KeeperDialogDeletedFooter)))
                    }
                    val dBlobs = blobs
                    val dialogId = argDialogId
                    // Sorts by decoded message date, then by message id to break ties. For mids
                    // 10, 11 and 12 with dates 300, 100 and 200, order is [1, 2, 0], giving 11,
                    // 12, 10. Failed decodes have date -1, so they sort first.
                    fillPreviews(entries, dBlobs) { decoded ->
                        if (seq != loadSeq || mode != MODE_DIALOG || argDialogId != dialogId) return@fillPreviews
                        val order = entries.indices.sortedWith(compareBy({ decoded[it].date }, { entries[it].arg }))
                        // If the order is already right, items is left as it is, and the adapter
                        // update in fillPreviews still redraws the new preview text.
                        if (order.indices.all { order[it] == it }) return@fillPreviews
                        val reorderedEntries = order.map { entries[it] }
                        // Non-entry rows, such as the footer, are kept after the reordered
                        // entries.
                        val tail = items.filterNot { it is Item.Entry }
                        items.clear()
                        items += reorderedEntries
                        items += tail
                    }
                }
            }
            MODE_EDITS -> {
                // Edited-message rows need no decoding: their title is the message id and their
                // value is the revision count with the last edit time.
                KeeperStore.queryEditedMessages(userId, argDialogId) { rows ->
                    rebuild {
                        if (rows.isEmpty()) add(Item.Info(getString(R.string.KeeperEmpty)))
                        rows.forEach {
                            add(Item.Entry(it.mid.toLong(), 0, getString(R.string.KeeperMessageId, it.mid), getString(R.string.KeeperRevisionCount, it.revisionCount, LocaleController.formatDateTime(it.lastEditDate, true))))
                        }
                    }
                }
            }
            MODE_REVISIONS -> {
                KeeperStore.queryRevisions(userId, argDialogId, argMid) { rows ->
                    val sorted = rows.sortedWith(compareBy<KeeperStore.RevisionEntry> { it.editDate }.thenBy { it.seq })
                    val entries = ArrayList<Item.Entry>(sorted.size)
                    val blobs = ArrayList<ByteArray>(sorted.size)
                    rebuild {
                        if (sorted.isEmpty()) add(Item.Info(getString(R.string.KeeperEmpty)))
                        sorted.forEach {
                            // arg carries the dialog id here, and seq identifies the revision that
                            // deleteRevision removes.
                            val e = Item.Entry(argDialogId, it.seq, "", getString(R.string.KeeperEditedAt, it.seq, LocaleController.formatDateTime(it.editDate, true)))
                            add(e)
                            entries += e
                            blobs += it.blob
                        }
                    }
                    val dBlobs = blobs
                    val dialogId = argDialogId
                    val mid = argMid
                    fillPreviews(entries, dBlobs) { decoded ->
                        if (seq != loadSeq || mode != MODE_REVISIONS || argDialogId != dialogId || argMid != mid
                            || decoded.isEmpty() || fragmentView == null) return@fillPreviews
                        // Picks the latest revision that has non-blank text, or else the last one
                        // at all. Its first line becomes the subtitle, cut to 48 characters plus
                        // an ellipsis; a 60-character line shows as 48 characters and "…". If that
                        // line is empty, the edit date is shown instead.
                        val last = decoded.lastOrNull { it.text.isNotBlank() } ?: decoded.lastOrNull() ?: return@fillPreviews
                        val line = last.text.lineSequence().firstOrNull()?.trim().orEmpty()
                        actionBar?.setSubtitle(
                            if (line.isNotEmpty()) line.take(48).let { if (line.length > 48) "$it…" else it }
                            else LocaleController.formatDateTime(last.date, true)
                        )
                    }
                }
            }
            else -> {
                // Both dialog lists are fetched first and their peers resolved before rebuilding,
                // so that peerTitle can name each dialog. Deleted rows get seq 0 and edited rows
                // seq 1, which the click handlers use to tell the two sections apart.
                KeeperStore.queryDeletedDialogs(userId) { deleted ->
                    KeeperStore.queryEditedDialogs(userId) { edited ->
                        val dialogIds = deleted.map { it.dialogId } + edited.map { it.dialogId }
                        resolveDialogPeers(dialogIds) {
                            rebuild {
                                add(Item.Header(getString(R.string.KeeperDeleted)))
                                if (deleted.isEmpty()) add(Item.Info(getString(R.string.KeeperEmpty)))
                                deleted.forEach {
                                    add(Item.Entry(it.dialogId, 0, peerTitle(currentAccount, it.dialogId), getString(R.string.KeeperDialogDeletedSummary, it.count, LocaleController.formatDateTime(it.lastDeletedAt, true))))
                                }
                                add(Item.Section)
                                add(Item.Header(getString(R.string.KeeperEdits)))
                                if (edited.isEmpty()) add(Item.Info(getString(R.string.KeeperEmpty)))
                                edited.forEach {
                                    add(Item.Entry(it.dialogId, 1, peerTitle(currentAccount, it.dialogId), getString(R.string.KeeperDialogEditsSummary, it.count, LocaleController.formatDateTime(it.lastEditDate, true))))
                                }
                            }
                            if (mode == MODE_INBOX) actionBar?.setTitle(titleForMode())
                        }
                    }
                }
            }
        }
        // Detail lists update their title once the dialog's peer is resolved.
        if ((mode == MODE_DIALOG || mode == MODE_EDITS) && argDialogId != 0L) {
            refreshDialogTitle()
        }
    }

    /** Resolves the peers off the UI thread, then invokes [then] on the UI thread. */
    private fun resolveDialogPeers(dialogIds: List<Long>, then: () -> Unit) {
        // With nothing to resolve, then runs at once on the calling thread instead of being
        // posted.
        if (dialogIds.isEmpty()) {
            then()
            return
        }
        val account = currentAccount
        Utilities.globalQueue.postRunnable {
            // A dialog can appear in both the deleted and edited lists, so distinct avoids
            // resolving it twice.
            dialogIds.distinct().forEach { resolvePeer(account, it) }
            AndroidUtilities.runOnUIThread(then)
        }
    }

    /** Resolves the dialog name and patches the title when it arrives (guards against dialog switches). */
    private fun refreshDialogTitle() {
        // Captures the dialog and account at call time; the UI-thread check below compares them
        // again before writing the title.
        val dialogId = argDialogId
        val account = currentAccount
        Utilities.globalQueue.postRunnable {
            // If there is no peer or no usable name, the title set by titleForMode stays as it is.
            val peer = resolvePeer(account, dialogId) ?: return@postRunnable
            val name = when (peer) {
                is TLRPC.User -> UserObject.getUserName(peer)?.takeIf { it.isNotEmpty() }
                is TLRPC.Chat -> peer.title?.takeIf { it.isNotEmpty() }
                else -> null
            } ?: return@postRunnable
            AndroidUtilities.runOnUIThread {
                if (argDialogId == dialogId && (mode == MODE_DIALOG || mode == MODE_EDITS)) {
                    actionBar?.setTitle(getString(R.string.KeeperDialogDeleted, name))
                }
            }
        }
    }

    /**
     * Rebuilds items from scratch and triggers fillItems through the adapter; while listView is
     * null, only items changes.
     */
    private fun rebuild(block: ArrayList<Item>.() -> Unit) {
        items.clear()
        items.block()
        (listView?.adapter as? UniversalAdapter)?.update(false)
    }

    /** One decoded message snapshot. */
    private data class DecodedRow(val raw: TLRPC.Message?, val text: String, val date: Int, val author: String)

    /**
     * entries and blobs are parallel lists, so blob i belongs to entry i. With no entries, nothing
     * is posted and then is never called.
     */
    private fun fillPreviews(entries: List<Item.Entry>, blobs: List<ByteArray>, then: (List<DecodedRow>) -> Unit) {
        if (entries.isEmpty()) return
        val uid = userId
        val account = currentAccount
        /**
         * The generic label is read here, on the UI thread, and used as the last fallback for rows
         * that have neither text nor a media label.
         */
        val media = getString(R.string.Message)
        // Decoding deserialises whole TLRPC messages — keep it off the UI thread.
        Utilities.globalQueue.postRunnable {
            val decoded = blobs.map { decodeRow(it, uid, account) }
            AndroidUtilities.runOnUIThread {
                entries.forEachIndexed { i, entry ->
                    val row = decoded[i]
                    // Falls back from message text to a media label to the generic label. A failed
                    // decode has no raw message, so it always ends up with the generic label.
                    val full = row.text.ifEmpty { mediaLabel(row.raw) ?: media }
                    entry.text = previewOf(full)
                    entry.fullText = full
                    entry.author = row.author
                }
                // then runs before the adapter update, so a reorder and the new previews show in
                // the same redraw.
                then(decoded)
                (listView?.adapter as? UniversalAdapter)?.update(false)
            }
        }
    }

    /**
     * Keeps only the first line and caps it at 140 characters; a 200-character first line becomes
     * its first 140 characters followed by "…".
     */
    private fun previewOf(text: String): String {
        val first = text.lineSequence().firstOrNull() ?: text
        return if (first.length > 140) first.take(140) + "…" else first
    }

    /**
     * Returns null when there is no message, no media or empty media, so the caller uses its own
     * fallback.
     */
    private fun mediaLabel(message: TLRPC.Message?): String? {
        val media = message?.media ?: return null
        // Most branches prefer a label taken from the media itself (venue or invoice title, poll
        // question, contact name) and fall back to a fixed string or to prettifyMedia. A contact
        // with only a first name shows just that name.
        return when (media) {
            is TLRPC.TL_messageMediaEmpty -> null
            is TLRPC.TL_messageMediaPhoto -> getString(R.string.AttachPhoto)
            is TLRPC.TL_messageMediaGeo, is TLRPC.TL_messageMediaGeoLive -> getString(R.string.AttachLocation)
            is TLRPC.TL_messageMediaVenue -> media.title?.takeIf { it.isNotEmpty() } ?: getString(R.string.AttachLocation)
            is TLRPC.TL_messageMediaContact -> listOf(media.first_name, media.last_name)
                .filter { !it.isNullOrBlank() }.joinToString(" ").ifEmpty { getString(R.string.AttachContact) }
            is TLRPC.TL_messageMediaPoll -> media.poll?.question?.text?.takeIf { it.isNotEmpty() } ?: getString(R.string.Poll)
            is TLRPC.TL_messageMediaGame -> media.game?.title?.takeIf { it.isNotEmpty() } ?: prettifyMedia(media)
            is TLRPC.TL_messageMediaDice -> media.emoticon?.takeIf { it.isNotEmpty() } ?: prettifyMedia(media)
            is TLRPC.TL_messageMediaDocument -> documentLabel(media.document)
            is TLRPC.TL_messageMediaAudio_layer45 -> getString(R.string.AttachAudio)
            is TLRPC.TL_messageMediaVideo_layer45, is TLRPC.TL_messageMediaVideo_old -> getString(R.string.AttachVideo)
            is TLRPC.TL_messageMediaInvoice -> media.title?.takeIf { it.isNotEmpty() } ?: prettifyMedia(media)
            is TLRPC.TL_messageMediaToDo -> media.todo?.title?.text?.takeIf { it.isNotEmpty() } ?: prettifyMedia(media)
            else -> prettifyMedia(media)
        }
    }

    /** Picks a label from a document's attributes. */
    private fun documentLabel(document: TLRPC.Document?): String? {
        // A null document still gets the generic document label instead of null.
        if (document == null) return getString(R.string.AttachDocument)
        var voice = false
        var round = false
        var video = false
        var animated = false
        var sticker = false
        var audio = false
        var fileName: String? = null
        // Scans every attribute first; for file names, only the first non-empty one is kept.
        for (attr in document.attributes) {
            when (attr) {
                is TLRPC.TL_documentAttributeAudio -> if (attr.voice) voice = true else audio = true
                is TLRPC.TL_documentAttributeVideo -> if (attr.round_message) round = true else video = true
                is TLRPC.TL_documentAttributeAnimated -> animated = true
                is TLRPC.TL_documentAttributeSticker -> sticker = true
                is TLRPC.TL_documentAttributeFilename -> if (fileName.isNullOrEmpty()) fileName = attr.file_name
            }
        }
        // Priority is voice, then video or round, then animated, sticker, music, file name and
        // finally document. A document with both an animated and a non-round video attribute
        // therefore gets the video label.
        return when {
            voice -> getString(R.string.AttachAudio)
            round || video -> getString(R.string.AttachVideo)
            animated -> getString(R.string.AttachGif)
            sticker -> getString(R.string.AttachSticker)
            audio -> getString(R.string.AttachMusic)
            fileName.isNullOrEmpty().not() -> fileName
            else -> getString(R.string.AttachDocument)
        }
    }

    /** Last resort: show the media type Telegram names, readable ("messageMediaFoo" -> "Foo"). */
    private fun prettifyMedia(media: TLRPC.MessageMedia): String {
        // For example, TL_messageMediaFooBar becomes "messageMediaFooBar", then "FooBar", then
        // "Foo Bar".
        var name = media.javaClass.simpleName
            .removePrefix("TL_")
        // "messageMedia" is tried before "message" so that the longer prefix is removed whole, and
        // only one prefix is ever removed.
        for (prefix in arrayOf("messageMedia", "message")) {
            if (name.startsWith(prefix)) {
                name = name.removePrefix(prefix)
                break
            }
        }
        if (name.isEmpty()) return getString(R.string.AttachDocument)
        return buildString(name.length + 4) {
            // A space goes in only where a lowercase letter is followed by an uppercase one, so
            // runs of capitals stay together.
            name.forEachIndexed { i, c -> if (i > 0 && c.isUpperCase() && name[i - 1].isLowerCase()) append(' '); append(c) }
        }
    }

    /**
     * Runs on the background queue. A null decode or any exception gives a row with no message,
     * empty text, date -1 and no author instead of failing the whole batch.
     */
    private fun decodeRow(bytes: ByteArray, uid: Long, account: Int): DecodedRow = try {
        val message = KeeperCodec.decode(bytes, uid) ?: error("not a message")
        DecodedRow(message, message.message ?: "", message.date, authorName(account, message))
    } catch (e: Exception) {
        DecodedRow(null, "", -1, "")
    }

    /** Display name of the sender. */
    private fun authorName(account: Int, message: TLRPC.Message): String {
        // A missing sender or a peer id of 0 gives an empty author, which the dialogs then leave
        // out of their titles.
        val fromId = message.from_id ?: return ""
        val id = KeeperCodec.peerDialogId(fromId)
        if (id == 0L) return ""
        return when (val peer = resolvePeer(account, id)) {
            is TLRPC.User -> UserObject.getUserName(peer) ?: ""
            is TLRPC.Chat -> peer.title ?: ""
            else -> ""
        }
    }

    /**
     * Row ids restart from 1 on every pass, and dispatch is rebuilt with them. Headers open a
     * white section; Info and Section rows close it and add a shadow row; entries open one before
     * adding their cell.
     */
    private fun fillItems(list: ArrayList<UItem>, adapter: UniversalAdapter) {
        dispatch.clear()
        rowId = 0
        val section = WhiteSection(adapter)
        for ((i, item) in items.withIndex()) {
            when (item) {
                is Item.Header -> { section.close(); list.add(UItem.asHeader(item.text)); section.open() }
                is Item.Info -> { section.close(); list.add(UItem.asShadow(item.text)) }
                Item.Section -> { section.close(); list.add(UItem.asShadow(null)) }
                is Item.Entry -> {
                    section.open()
                    val cell = TextDetailSettingsCell(listView!!.context)
                    // Multiline detail is switched on only once a decoded full text exists.
                    cell.setMultilineDetail(item.fullText.isNotEmpty())
                    // Divider only when the next row is also an entry.
                    cell.setTextAndValue(item.text, item.value, items.getOrNull(i + 1) is Item.Entry)
                    val id = ++rowId
                    dispatch[id] = item
                    list.add(UItem.asCustom(id, cell))
                }
            }
        }
        section.close()
    }

    /**
     * Rows without a dispatch entry, such as headers and shadows, are ignored.
     */
    private fun onItemClick(uItem: UItem, view: View, position: Int, x: Float, y: Float) {
        val item = dispatch[uItem.id] ?: return
        when (mode) {
            MODE_DIALOG, MODE_REVISIONS -> showFullText(item)
            // In edits mode arg is the message id, so its revisions open under the same dialog.
            MODE_EDITS -> openMode(MODE_REVISIONS, argDialogId = argDialogId, argMid = item.arg.toInt())
            else -> when (item.seq) {
                0 -> openMode(MODE_DIALOG, argDialogId = item.arg, argMid = 0)
                1 -> openMode(MODE_EDITS, argDialogId = item.arg, argMid = 0)
            }
        }
    }

    private fun openMode(newMode: Int, argDialogId: Long, argMid: Int) {
        val args = Bundle()
        args.putInt("mode", newMode)
        args.putLong("dialog_id", argDialogId)
        args.putInt("mid", argMid)
        presentFragment(HeliKeeperActivity(args))
    }

    /**
     * Shows the full decoded text, or the preview if there is none; the title is the author, else
     * the row's value, and empty text shows nothing.
     */
    private fun showFullText(item: Item.Entry) {
        val ctx = context ?: return
        val text = item.fullText.ifEmpty { item.text }
        if (text.isEmpty()) return
        val title = item.author.takeIf { it.isNotEmpty() } ?: item.value.takeIf { it.isNotEmpty() }
        val scroll = ScrollView(ctx)
        val pad = AndroidUtilities.dp(16f)
        scroll.setPadding(pad, pad, pad, pad)
        val body = TextView(ctx)
        body.text = text
        body.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourceProvider))
        body.textSize = 16f
        body.setTextIsSelectable(true)
        scroll.addView(body)
        AlertDialog.Builder(ctx, resourceProvider)
            .setTitle(title)
            .setView(scroll)
            .setPositiveButton(getString(R.string.OK), null)
            .setNeutralButton(getString(R.string.Copy)) { _, _ -> AndroidUtilities.addToClipboard(text) }
            .show()
    }

    /**
     * Returns true only when a menu or dialog was shown.
     */
    private fun onItemLongClick(uItem: UItem, view: View, position: Int, x: Float, y: Float): Boolean {
        val item = dispatch[uItem.id] ?: return false
        val ctx = context ?: return false
        when (mode) {
            MODE_DIALOG, MODE_REVISIONS -> {
                val text = item.fullText.ifEmpty { item.text }
                // The option order must match the indices handled below: copy, go to message,
                // restore, delete.
                val options = arrayOf(getString(R.string.Copy), LocaleController.getString(R.string.GoToMessage), getString(R.string.KeeperRestoreDialog), getString(R.string.DeleteAllFromSelf))
                AlertDialog.Builder(ctx, resourceProvider)
                    .setTitle(item.author.takeIf { it.isNotEmpty() })
                    .setItems(options) { _, which ->
                        when (which) {
                            0 -> AndroidUtilities.addToClipboard(text)
                            1 -> gotoMessage(item)
                            2 -> restoreMessage(item)
                            3 -> confirmDelete(item)
                        }
                    }.show()
                return true
            }
            MODE_EDITS -> {
                confirmDelete(item)
                return true
            }
            else -> if (item.seq == 0 && item.arg != 0L) {
                val dialogId = item.arg
                val options = arrayOf(getString(R.string.KeeperDeleted), getString(R.string.KeeperRestoreDialog))
                AlertDialog.Builder(ctx, resourceProvider)
                    .setTitle(if (item.text.isNotEmpty()) item.text else null)
                    .setItems(options) { _, which ->
                        when (which) {
                            0 -> openMode(MODE_DIALOG, argDialogId = dialogId, argMid = 0)
                            1 -> confirmRestoreDialog(dialogId)
                        }
                    }.show()
                return true
            }
        }
        return false
    }

    private fun gotoMessage(item: Item.Entry) {
        // In dialog mode the entry holds the message id; in revisions mode every row belongs to
        // argMid. An id of 0 opens nothing.
        val mid = when (mode) {
            MODE_DIALOG -> item.arg.toInt()
            MODE_REVISIONS -> argMid
            else -> return
        }
        if (mid != 0) presentFragment(ChatActivity.of(argDialogId, mid))
    }

    private fun restoreMessage(item: Item.Entry) {
        val mid = when (mode) {
            MODE_DIALOG -> item.arg.toInt()
            MODE_REVISIONS -> argMid
            else -> return
        }
        // Restoring needs both a message id and a dialog id; the callback's boolean is shown as a
        // count of 1 or 0.
        if (mid == 0 || argDialogId == 0L) return
        KeeperRestore.restoreMessage(currentAccount, argDialogId, mid) { ok ->
            showRestoreResult(if (ok) 1 else 0)
        }
    }

    private fun confirmRestoreDialog(dialogId: Long) {
        val ctx = context ?: return
        // Counts the stored deleted messages first, so an empty dialog reports failure without
        // asking for confirmation.
        KeeperStore.queryDeleted(userId, dialogId) { rows ->
            if (rows.isEmpty()) {
                showRestoreResult(0)
                return@queryDeleted
            }
            AlertDialog.Builder(ctx, resourceProvider)
                .setTitle(getString(R.string.KeeperRestoreDialog))
                .setMessage(getString(R.string.KeeperRestoreDialogConfirm, rows.size))
                .setPositiveButton(getString(R.string.KeeperRestoreDialog)) { _, _ ->
                    KeeperRestore.restoreDialog(currentAccount, dialogId) { restored ->
                        showRestoreResult(restored)
                    }
                }
                .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
                .show()
        }
    }

    private fun showRestoreResult(restored: Int) {
        val ctx = context ?: return
        // Any count of zero or less shows the failure text.
        val text = if (restored > 0) getString(R.string.KeeperRestoreDone, restored) else getString(R.string.KeeperRestoreFailed)
        AlertDialog.Builder(ctx, resourceProvider)
            .setMessage(text)
            .setPositiveButton(getString(R.string.OK), null)
            .show()
    }

    private fun confirmDelete(item: Item.Entry) {
        val ctx = context ?: return
        AlertDialog.Builder(ctx, resourceProvider)
            .setTitle(getString(R.string.DeleteAllFromSelf))
            .setMessage(getString(R.string.KeeperDeleteConfirm))
            .setPositiveButton(getString(R.string.Delete)) { _, _ -> deleteItem(item) }
            .setNegativeButton(getString(R.string.Cancel), null)
            .show()
    }

    private fun deleteItem(item: Item.Entry) {
        // Each mode deletes by its own key: the message id in dialog and edits modes, the revision
        // seq in revisions mode. reload then redraws the list.
        when (mode) {
            MODE_DIALOG -> KeeperStore.deleteDeleted(userId, argDialogId, item.arg.toInt())
            MODE_EDITS -> KeeperStore.deleteEdited(userId, argDialogId, item.arg.toInt())
            MODE_REVISIONS -> KeeperStore.deleteRevision(userId, argDialogId, argMid, item.seq)
            else -> return
        }
        reload()
    }

    // --- Export -------------------------------------------------------------------

    private fun runExport() {
        val ctx = context ?: return
        // The progress dialog cannot be cancelled and is dismissed only in the export callback,
        // where a null file means failure.
        val progress = AlertDialog(ctx, 3)
        progress.setCanCancel(false)
        progress.show()
        KeeperExport.exportDialog(ctx, currentAccount, userId, argDialogId) { file ->
            progress.dismiss()
            if (file != null) {
                KeeperExport.shareOrSaveExport(ctx, file)
            } else {
                showExportFailed()
            }
        }
    }

    private fun showExportFailed() {
        val ctx = context ?: return
        AlertDialog.Builder(ctx, resourceProvider)
            .setTitle(getString(R.string.KeeperExportFailed))
            .setMessage(getString(R.string.KeeperExportFailedBody))
            .setPositiveButton(getString(R.string.OK), null)
            .show()
    }

    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        val ctx = context
        // KeeperExport gets the result first; the base class handles it only when there is no
        // context or KeeperExport did not claim it.
        if (ctx == null || !KeeperExport.onActivityResult(ctx, requestCode, resultCode, data)) {
            super.onActivityResultFragment(requestCode, resultCode, data)
        }
    }

    /**
     * Shadows the base getString: with no arguments it looks up the plain string, otherwise it
     * formats the string with the arguments.
     */
    private fun getString(resId: Int, vararg args: Any): String {
        return if (args.isEmpty()) LocaleController.getString(resId) else LocaleController.formatString(resId, *args)
    }
}
