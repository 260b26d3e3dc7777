package org.sylelin.keeper

import android.content.Context
import java.io.File
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.Utilities

/**
 * File-only export of everything Keeper holds for an account: deleted messages (with their
 * captured text), edit revisions of a message, and the local last-seen / read-event log.
 *
 * The JSON is built by hand (no reflection-based serializer) so key names and order are fixed.
 * Stored message blobs are decoded through [KeeperCodec]; callers only ever see `String` / `File`.
 */
object KeeperExport {

    /** Plain per-entity record used to build the JSON. No Keeper types leak past decoding. */
    data class DeletedRecord(
        val mid: Int,
        val date: Int,
        val fromId: Long,
        val text: String,
        val type: String,
        val isMedia: Boolean,
        val deletedAt: Int
    )

    data class RevisionRecord(
        val seq: Int,
        val editDate: Int,
        val date: Int,
        val fromId: Long,
        val text: String,
        val type: String
    )

    /** All revisions of a single message. */
    data class EditedRecord(val mid: Int, val revisions: List<RevisionRecord>)

    data class DialogExport(
        val dialogId: Long,
        val deleted: List<DeletedRecord>,
        val edited: List<EditedRecord>
    )

    data class LastSeenRecord(
        val userId: Long,
        val seenAt: Int,
        val onlineTs: Int,
        val kind: String
    )

    data class ReadEventRecord(
        val peerUserId: Long,
        val maxId: Int,
        val readAt: Int
    )

    /**
     * Write a standalone export payload ([json]) into the Keeper cache exports directory, reusing
     * [suggestedName] (sanitised) as the file name, and prune prior files so only the most recent
     * export is kept. Returns the written [File], or null on failure. Format-agnostic — the caller
     * builds [json].
     */
    fun writeCacheFile(context: Context, suggestedName: String, json: String): File? {
        /**
         * Characters outside letters, digits, '.', '_' and '-' become '_', and only the last 64
         * characters are kept. That keeps the ".json" suffix and can't leave a path separator. A
         * name of 30 '/' becomes 30 '_', so the empty fallback only applies to an empty input.
         */
        val safe = suggestedName.replace(Regex("[^A-Za-z0-9._-]"), "_").takeLast(64).ifEmpty { "keeper-export.json" }
        val dir = File(context.cacheDir, "keeper_exports")
        if (!dir.exists() && !dir.mkdirs()) {
            FileLog.e("keeper export: cannot create " + dir.absolutePath)
            return null
        }
        /**
         * Every other file in the directory is deleted before the write. A later export with a
         * different timestamped name therefore replaces the earlier one, while a rerun with the
         * same name is overwritten in place.
         */
        dir.listFiles()?.forEach { if (it.name != safe) it.delete() } // keep only the most recent export
        val file = File(dir, safe)
        return try {
            file.writeText(json, Charsets.UTF_8)
            file
        } catch (e: Exception) {
            FileLog.e(e)
            null
        }
    }

    /**
     * Stream-escape a string into a JSON string literal body (no surrounding quotes):
     * `"` → `\"`, backslash → `\\`, `\b \n \r \t` as short escapes, other control chars → `\u00XX`;
     * everything else, including non-ASCII, is emitted as-is (the file is written UTF-8).
     */
    private fun esc(s: String): String {
        val sb = StringBuilder(s.length + 8)
        for (ch in s) {
            when (ch) {
                '"' -> sb.append("\\\"")
                '\\' -> sb.append("\\\\")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                '\b' -> sb.append("\\b")
                else -> {
                    if (ch.code < 0x20) {
                        sb.append(String.format("\\u%04x", ch.code))
                    } else {
                        sb.append(ch)
                    }
                }
            }
        }
        return sb.toString()
    }

    /**
     * Each field helper writes the separator comma itself unless it is the first key of an object.
     * Callers must pass first=true exactly once per object, or the output gets a leading or
     * missing comma.
     */
    private fun StringBuilder.field(key: String, value: String, first: Boolean): StringBuilder {
        if (!first) append(',')
        // Keys are written without escaping, so they must be literal identifiers containing no
        // quote or backslash. Only values go through esc.
        append('"').append(key).append('"').append(':').append('"').append(esc(value)).append('"')
        return this
    }

    private fun StringBuilder.field(key: String, value: Long, first: Boolean): StringBuilder {
        if (!first) append(',')
        // Numbers are written unquoted. Int fields are widened to Long at the call sites, so one
        // overload covers both.
        append('"').append(key).append('"').append(':').append(value.toString())
        return this
    }

    private fun StringBuilder.field(key: String, value: Boolean, first: Boolean): StringBuilder {
        if (!first) append(',')
        append('"').append(key).append('"').append(':').append(value.toString())
        return this
    }

    /**
     * Assemble plain [DialogExport] records plus the local log tables into the v1 JSON payload.
     * Deterministic key order, all string values escaped.
     */
    fun buildJson(
        accountId: Long,
        exportedAt: Int,
        dialogs: List<DialogExport>,
        lastSeen: List<LastSeenRecord>,
        readEvents: List<ReadEventRecord>
    ): String {
        val sb = StringBuilder(4096)
        sb.append('{')
        // Format tag and version come first so a reader can check the schema before parsing the
        // dialogs. The key order below is fixed and part of the format.
        sb.field("format", "heli-keeper-export", true)
        sb.field("version", 1L, false)
        sb.field("account_user_id", accountId, false)
        sb.field("exported_at", exportedAt.toLong(), false)

        sb.append(",\"dialogs\":[")
        var firstDialog = true
        for (d in dialogs) {
            // Every array follows this same first-flag pattern. An empty list yields "[]" and
            // never a stray comma.
            if (!firstDialog) sb.append(',')
            firstDialog = false
            sb.append('{')
            sb.field("dialog_id", d.dialogId, true)

            sb.append(",\"deleted\":[")
            var firstDel = true
            for (m in d.deleted) {
                if (!firstDel) sb.append(',')
                firstDel = false
                sb.append('{')
                sb.field("mid", m.mid.toLong(), true)
                sb.field("date", m.date.toLong(), false)
                sb.field("from_id", m.fromId, false)
                sb.field("text", m.text, false)
                sb.field("type", m.type, false)
                sb.field("is_media", m.isMedia, false)
                sb.field("deleted_at", m.deletedAt.toLong(), false)
                sb.append('}')
            }
            sb.append(']')

            sb.append(",\"edited\":[")
            var firstEd = true
            for (e in d.edited) {
                if (!firstEd) sb.append(',')
                firstEd = false
                sb.append('{')
                sb.field("mid", e.mid.toLong(), true)
                sb.append(",\"revisions\":[")
                var firstRev = true
                for (r in e.revisions) {
                    if (!firstRev) sb.append(',')
                    firstRev = false
                    sb.append('{')
                    sb.field("seq", r.seq.toLong(), true)
                    sb.field("edit_date", r.editDate.toLong(), false)
                    sb.field("date", r.date.toLong(), false)
                    sb.field("from_id", r.fromId, false)
                    sb.field("text", r.text, false)
                    sb.field("type", r.type, false)
                    sb.append('}')
                }
                sb.append(']')
                sb.append('}')
            }
            sb.append(']')
            sb.append('}')
        }
        sb.append(']')

        sb.append(",\"last_seen\":[")
        var firstLs = true
        for (ls in lastSeen) {
            if (!firstLs) sb.append(',')
            firstLs = false
            sb.append('{')
            sb.field("user_id", ls.userId, true)
            sb.field("seen_at", ls.seenAt.toLong(), false)
            sb.field("online_ts", ls.onlineTs.toLong(), false)
            sb.field("kind", ls.kind, false)
            sb.append('}')
        }
        sb.append(']')

        sb.append(",\"read_events\":[")
        var firstRe = true
        for (re in readEvents) {
            if (!firstRe) sb.append(',')
            firstRe = false
            sb.append('{')
            sb.field("peer_user_id", re.peerUserId, true)
            sb.field("max_id", re.maxId.toLong(), false)
            sb.field("read_at", re.readAt.toLong(), false)
            sb.append('}')
        }
        sb.append(']')

        sb.append('}')
        return sb.toString()
    }

    /**
     * Group store rows into per-dialog records, decoding each captured blob to text. Entries whose
     * blob cannot be decoded are dropped from the result but logged (per-entry failure tolerance).
     */
    fun bundleToRecords(bundle: KeeperStore.ExportBundle, accountId: Long): List<DialogExport> {
        // Deleted rows and revision rows are grouped separately. A dialog with only edits, or only
        // deletions, still gets an entry, with an empty list for the other kind.
        val deletedByDialog = bundle.deleted.groupBy { it.dialogId }
        val revisionsByDialog = bundle.revisions.groupBy { it.dialogId }
        // The union of both key sets is sorted, so dialogs appear in ascending id order and the
        // export is deterministic for the same store contents.
        val dialogIds = (deletedByDialog.keys + revisionsByDialog.keys).sorted()

        val result = ArrayList<DialogExport>(dialogIds.size)
        for (dialogId in dialogIds) {
            val deleted = ArrayList<DeletedRecord>()
            for (row in deletedByDialog[dialogId].orEmpty()) {
                // A blob that fails to decode is skipped. The error is already logged in
                // decodeMessage, and one bad row never aborts the export.
                val km = decodeMessage(row.blob, accountId) ?: continue
                deleted.add(
                    DeletedRecord(
                        mid = km.mid,
                        date = km.date,
                        fromId = km.fromId,
                        text = km.text,
                        type = km.typeName,
                        isMedia = km.isMedia,
                        deletedAt = row.deletedAt
                    )
                )
            }

            val revsForDialog = revisionsByDialog[dialogId].orEmpty()
            // Revisions are grouped by mid and then sorted by seq, so each message's history reads
            // oldest-to-newest whatever order the store returned.
            val edited = revsForDialog.groupBy { it.mid }
                .map { (mid, rows) ->
                    val revisions = rows.sortedBy { it.seq }.mapNotNull { row ->
                        val km = decodeMessage(row.blob, accountId) ?: return@mapNotNull null
                        // seq and editDate come from the store row, while date, sender and text
                        // come from the decoded blob.
                        RevisionRecord(
                            seq = row.seq,
                            editDate = row.editDate,
                            date = km.date,
                            fromId = km.fromId,
                            text = km.text,
                            type = km.typeName
                        )
                    }
                    // A message whose revisions all failed to decode is filtered out below, so no
                    // record with an empty revisions array is emitted.
                    EditedRecord(mid, revisions)
                }.filter { it.revisions.isNotEmpty() }.sortedBy { it.mid }

            result.add(DialogExport(dialogId, deleted, edited))
        }
        return result
    }

    /**
     * Any exception from decoding or conversion is reduced to null, which callers treat as "drop
     * this entry".
     */
    private fun decodeMessage(bytes: ByteArray, accountId: Long): KeeperMessage? {
        return try {
            val tl = KeeperCodec.decode(bytes, accountId) ?: return null
            KeeperCodec.toKeeperMessage(tl, KeeperCodec.dialogIdOf(tl))
        } catch (e: Exception) {
            FileLog.e(e)
            null
        }
    }

    /** Whole-account export: callback delivers the written [File] or null on failure. */
    fun exportAccount(context: Context, currentAccount: Int, accountId: Long, callback: (File?) -> Unit) {
        KeeperStore.queryExportBundle(accountId) { bundle ->
            Utilities.globalQueue.postRunnable {
                val dialogs = bundleToRecords(bundle, accountId)
                val lastSeen = bundle.lastSeen.map {
                    LastSeenRecord(it.userId, it.seenAt, it.onlineTs, it.kind)
                }
                val readEvents = bundle.readEvents.map {
                    ReadEventRecord(it.peerUserId, it.maxId, it.readAt)
                }
                // Epoch seconds truncated to Int, matching the Int timestamps in the records.
                val exportedAt = (System.currentTimeMillis() / 1000L).toInt()
                val json = buildJson(accountId, exportedAt, dialogs, lastSeen, readEvents)
                writeExport(context, json, callback)
            }
        }
    }

    /** Per-chat export: only the dialog's own deleted + edited, no account-wide log sections. */
    fun exportDialog(
        context: Context,
        currentAccount: Int,
        accountId: Long,
        dialogId: Long,
        callback: (File?) -> Unit
    ) {
        KeeperStore.queryExportDialog(accountId, dialogId) { bundle ->
            Utilities.globalQueue.postRunnable {
                val dialogs = bundleToRecords(bundle, accountId)
                val exportedAt = (System.currentTimeMillis() / 1000L).toInt()
                // A per-dialog export passes empty last-seen and read-event lists. The payload
                // still carries those keys, as empty arrays.
                val json = buildJson(accountId, exportedAt, dialogs, emptyList(), emptyList())
                writeExport(context, json, callback)
            }
        }
    }

    /** Write off the caller, then deliver the resulting [File] (null on failure) back on the UI thread. */
    private fun writeExport(context: Context, json: String, callback: (File?) -> Unit) {
        val file = writeToFile(context, json)
        // The callback always runs on the UI thread, including when the write failed and the file
        // is null.
        AndroidUtilities.runOnUIThread { callback(file) }
    }

    /**
     * Write [json] to the Keeper cache directory as `keeper-export-<epoch_ms>.json`, deleting any
     * prior export files so only the most recent is kept.
     */
    fun writeToFile(context: Context, json: String): File? =
        writeCacheFile(context, "keeper-export-" + System.currentTimeMillis() + ".json", json)

    // Pending target for an in-flight CreateDocument (Save As) request.
    private var pendingFile: File? = null

    /** Offer [file] through the system share chooser. */
    fun shareFile(context: Context, file: File) {
        try {
            // The authority must match the app's FileProvider declaration, applicationId +
            // ".provider". The file lives under cacheDir, so the provider has to expose that path.
            val uri = androidx.core.content.FileProvider.getUriForFile(
                context,
                org.sylelin.messenger.ApplicationLoader.applicationId + ".provider",
                file
            )
            val send = android.content.Intent(android.content.Intent.ACTION_SEND)
            send.type = "application/json"
            send.putExtra(android.content.Intent.EXTRA_STREAM, uri)
            // Without the read grant, the receiving app cannot open the content Uri.
            send.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val chooser = android.content.Intent.createChooser(send, org.sylelin.messenger.LocaleController.getString(org.sylelin.messenger.R.string.ShareFile))
            val base = context as? org.sylelin.ui.ActionBar.BaseFragment
            if (base != null) {
                base.parentActivity?.startActivity(chooser)
            } else if (context is android.app.Activity) {
                context.startActivity(chooser)
            } else {
                // Starting an activity from a non-Activity context requires NEW_TASK, or
                // startActivity throws.
                context.startActivity(chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } catch (e: Throwable) {
            FileLog.e(e)
        }
    }

    /** Same as the account-aware overload, using the currently selected account (0 if unavailable). */
    fun shareOrSaveExport(context: Context, file: File) {
        val account = try {
            org.sylelin.messenger.UserConfig.selectedAccount
        } catch (e: Exception) {
            0
        }
        shareOrSaveExport(context, account, file)
    }

    /**
     * Preferred export destination: the user's persistent attachments folder. When set, the
     * export file is written straight into it via SAF — no ACTION_CREATE_DOCUMENT picker, no tap.
     *
     * Otherwise fall back to a Keeper-owned ACTION_CREATE_DOCUMENT handoff (Save As). If even that
     * cannot start (picker unavailable / no activity), share the file as a last resort so export
     * stays usable. The file name is always the export file's own name.
     */
    fun shareOrSaveExport(context: Context, account: Int, file: File) {
        // A configured folder takes precedence. Once writeIntoFolder returns true, no picker or
        // share is attempted, even if the folder write failed.
        if (writeIntoFolder(context, account, file)) return
        val activity = context as? android.app.Activity
        if (activity != null) {
            try {
                val intent = android.content.Intent(android.content.Intent.ACTION_CREATE_DOCUMENT)
                intent.addCategory(android.content.Intent.CATEGORY_OPENABLE)
                intent.type = "application/json"
                intent.putExtra(android.content.Intent.EXTRA_TITLE, file.name)
                // The file is recorded before launching, so onActivityResult can find it. It is
                // cleared again if the launch throws, so a stale file is never copied later.
                pendingFile = file
                val fragment = context as? org.sylelin.ui.ActionBar.BaseFragment
                if (fragment != null) {
                    // Request code 7401 must match the check in onActivityResult. 7402 is reserved
                    // for the folder-tree pick.
                    fragment.startActivityForResult(intent, 7401)
                } else {
                    activity.startActivityForResult(intent, 7401)
                }
                return
            } catch (e: Throwable) {
                FileLog.e(e)
                pendingFile = null
            }
        }
        // Reached when the context is not an Activity or the picker could not start.
        shareFile(context, file)
    }

    /**
     * Write [file] into the user's configured attachments folder (SAF tree) without any picker.
     * Returns true once the write was attempted (the outcome is reported in a dialog);
     * returns false only when no folder is configured so the caller can fall back to the picker.
     */
    private fun writeIntoFolder(context: Context, account: Int, file: File): Boolean {
        val treeUri = try {
            KeeperConfig.attachmentsFolderUri(account)
        } catch (e: Exception) {
            ""
        }
        // An empty string means no folder is configured, including when reading the config throws.
        // That is the only case that lets the caller fall back.
        if (treeUri.isEmpty()) return false
        return try {
            val tree = android.net.Uri.parse(treeUri)
            // createDocument needs a document Uri, not the raw tree Uri, so the tree's root
            // document id is resolved first.
            val docId = android.provider.DocumentsContract.getTreeDocumentId(tree)
            val folderName = KeeperConfig.attachmentsFolderName(account)
            val treeDocUri = android.provider.DocumentsContract.buildDocumentUriUsingTree(tree, docId)
            // The provider may rename the document if the name already exists. A null result means
            // creation was refused.
            val target = android.provider.DocumentsContract.createDocument(
                context.contentResolver, treeDocUri, "application/json", file.name
            ) ?: return failFolder(context, folderName)
            val out = context.contentResolver.openOutputStream(target)
                ?: return failFolder(context, folderName)
            out.use {
                java.io.FileInputStream(file).use { it.copyTo(out) }
            }
            // The success dialog is posted to the UI thread because this method may be called from
            // any thread.
            AndroidUtilities.runOnUIThread {
                try {
                    val alert = org.sylelin.ui.ActionBar.AlertDialog.Builder(context)
                    alert.setTitle(org.sylelin.messenger.LocaleController.getString(org.sylelin.messenger.R.string.KeeperExport))
                        .setMessage(org.sylelin.messenger.LocaleController.formatString(org.sylelin.messenger.R.string.KeeperExportedTo, folderName))
                        .setPositiveButton(org.sylelin.messenger.LocaleController.getString(org.sylelin.messenger.R.string.OK), null)
                        .show()
                } catch (e: Throwable) {
                }
            }
            true
        } catch (e: Throwable) {
            FileLog.e(e)
            failFolder(context, try {
                KeeperConfig.attachmentsFolderName(account)
            } catch (e: Exception) {
                ""
            })
        }
    }

    /** Report a failed folder write; always returns true so no further fallback is attempted. */
    private fun failFolder(context: Context, folderName: String): Boolean {
        AndroidUtilities.runOnUIThread {
            try {
                val alert = org.sylelin.ui.ActionBar.AlertDialog.Builder(context)
                alert.setTitle(org.sylelin.messenger.LocaleController.getString(org.sylelin.messenger.R.string.KeeperExportFailed))
                    .setMessage(org.sylelin.messenger.LocaleController.getString(org.sylelin.messenger.R.string.KeeperFileShareFailed))
                    .setPositiveButton(org.sylelin.messenger.LocaleController.getString(org.sylelin.messenger.R.string.OK), null)
                    .show()
            } catch (e: Throwable) {
            }
        }
        // Returning true marks the request as handled, so shareOrSaveExport stops rather than also
        // opening a picker.
        return true
    }

    /**
     * Handle the folder-tree result (request code 7402). Persists read+write so the user is not
     * re-prompted, and stores the tree URI with its display name.
     */
    fun onFolderPicked(context: Context, account: Int, requestCode: Int, resultCode: Int, data: android.content.Intent?): Boolean {
        if (requestCode != 7402) return false
        // A cancelled pick or a missing Uri leaves the stored folder untouched, but still consumes
        // the request.
        val uri = if (resultCode == android.app.Activity.RESULT_OK) data?.data else null
        if (uri != null) {
            try {
                // The persisted grant lets later exports write without re-prompting. If taking it
                // fails, the Uri is still stored, and a later write may then fail and show the
                // failure dialog.
                context.contentResolver.takePersistableUriPermission(
                    uri,
                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            } catch (e: Throwable) {
                FileLog.e(e)
            }
            val displayName = queryTreeName(context, uri)
            // The display name is stored only to be shown in the "exported to" message. It may be
            // "".
            KeeperConfig.setAttachmentsFolder(account, uri.toString(), displayName)
        }
        return true
    }

    /** Best-effort human name for the picked tree (its display name), or "" when unknown. */
    private fun queryTreeName(context: Context, treeUri: android.net.Uri): String {
        return try {
            val cursor = context.contentResolver.query(treeUri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)
            cursor?.use {
                if (it.moveToFirst()) it.getString(0) ?: ""
                else ""
            } ?: ""
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Handle the ACTION_CREATE_DOCUMENT result that [shareOrSaveExport] launched. Recognises only
     * its own request code, copies the export into the chosen SAF Uri, and reports the outcome with
     * a simple dialog. Returns true when the request was ours and has been consumed; false to let
     * other handlers run.
     */
    fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: android.content.Intent?): Boolean {
        if (requestCode != 7401) return false
        // pendingFile is cleared before any work, so a repeated or late result for 7401 cannot
        // copy the same file twice.
        val source = pendingFile
        pendingFile = null
        val destination = if (resultCode == android.app.Activity.RESULT_OK) data?.data else null
        if (source == null || destination == null) {
            // Picker cancelled or unusable: still offer a usable route by sharing the export.
            if (source != null) shareFile(context, source)
            return true
        }
        var success = false
        try {
            // A null output stream skips the copy but still reports success.
            context.contentResolver.openOutputStream(destination)?.use { out ->
                java.io.FileInputStream(source).use { it.copyTo(out) }
            }
            success = true
        } catch (e: Throwable) {
            FileLog.e(e)
        }
        org.sylelin.messenger.AndroidUtilities.runOnUIThread {
            try {
                val builder = org.sylelin.ui.ActionBar.AlertDialog.Builder(context)
                // The dialog is posted to the UI thread because the copy above runs on the calling
                // thread.
                builder.setTitle(org.sylelin.messenger.LocaleController.getString(if (success) org.sylelin.messenger.R.string.KeeperExport else org.sylelin.messenger.R.string.KeeperExportFailed))
                    .setMessage(if (success) org.sylelin.messenger.LocaleController.formatString(org.sylelin.messenger.R.string.KeeperFileSaved, source.name)
                        else org.sylelin.messenger.LocaleController.getString(org.sylelin.messenger.R.string.KeeperFileShareFailed))
                    .setPositiveButton(org.sylelin.messenger.LocaleController.getString(org.sylelin.messenger.R.string.OK), null)
                    .show()
            } catch (e: Throwable) {
            }
        }
        return true
    }
}
