/*
 * Lets the user pick a JSON file and loads the deleted-message records in it into KeeperStore.
 * pickFile keeps the refresh callback and opens the system document picker. The host passes the
 * chosen Uri to onActivityResult, which shows a blocking progress dialog and parses the file with
 * importJson on a background queue. It then reports the count or a failure on the UI thread and
 * runs the stored refresh once.
 */
package org.sylelin.keeper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.Utilities
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.json.JSONObject

object KeeperImport {

    /**
     * Ignores dialog id 0, and launches nothing when context is not an Activity; the host must
     * check request code 1407 to route the result to onActivityResult.
     */
    fun pickFile(context: Context, account: Int, dialogId: Long, refresh: () -> Unit) {
        if (dialogId == 0L) return
        pendingAccount = account
        pendingRefresh = refresh
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/json")
            val activity = context as? Activity
            if (activity is BaseFragment) activity.startActivityForResult(intent, 1407)
            else activity?.startActivityForResult(intent, 1407)
        } catch (e: Throwable) {
            FileLog.e(e)
        }
    }

    fun onActivityResult(account: Int, dialogId: Long, uri: Uri?, context: Context) {
        uri ?: return
        if (dialogId == 0L) return
        var progress: AlertDialog? = null
        try {
            progress = AlertDialog(context, 3).apply {
                setCanCancel(false)
                show()
            }
        } catch (_: Throwable) { }
        val progressRef = progress

        Utilities.globalQueue.postRunnable {
            // Stays -1 when reading throws, and importJson also returns -1 on failure, so either
            // case shows the failure text instead of a count.
            var imported = -1
            try {
                val stream = context.contentResolver.openInputStream(uri) ?: throw java.io.FileNotFoundException(uri.toString())
                val text = stream.bufferedReader().readText()
                imported = importJson(dialogId, text)
            } catch (e: Exception) {
                FileLog.e(e)
            }
            AndroidUtilities.runOnUIThread {
                try { progressRef?.dismiss() } catch (_: Throwable) { }
                val message = if (imported >= 0) {
                    LocaleController.formatString(R.string.KeeperImportResult, imported)
                } else {
                    LocaleController.getString(R.string.KeeperImportFailed)
                }
                try {
                    AlertDialog.Builder(context)
                        .setTitle(LocaleController.getString(R.string.KeeperImport))
                        .setMessage(message)
                        .setPositiveButton(LocaleController.getString(R.string.OK), null)
                        .show()
                } catch (_: Throwable) { }
                // The refresh is cleared after one use, so a later result without a new pickFile
                // call refreshes nothing.
                pendingRefresh?.invoke()
                pendingRefresh = null
            }
        }
    }

    /**
     * Expects {"dialogs":[{"dialog_id":n,"deleted":[{"mid":n,...}]}]}. It skips dialogs with id 0
     * or no deleted array, records with mid 0, and records that encodeImportRecord rejects.
     * Example: one dialog with three records, one of them with mid 0, gives 2. All rows go in one
     * batch under the dialogId argument, stamped with the current Unix seconds, and each row keeps
     * its own dialog_id. Returns -1 when dialogs is missing or anything throws, and 0 with nothing
     * saved when no record is valid.
     */
    fun importJson(dialogId: Long, text: String): Int {
        return try {
            val root = JSONObject(text)
            val dialogs = root.optJSONArray("dialogs") ?: return -1
            val rows = ArrayList<KeeperCapture.DeletedRow>()
            var count = 0
            for (i in 0 until dialogs.length()) {
                val dialog = dialogs.optJSONObject(i) ?: continue
                val did = dialog.optLong("dialog_id", 0L)
                if (did == 0L) continue
                val deleted = dialog.optJSONArray("deleted") ?: continue
                for (j in 0 until deleted.length()) {
                    val record = deleted.optJSONObject(j) ?: continue
                    val mid = record.optInt("mid", 0)
                    if (mid == 0) continue
                    val payload = KeeperCodec.encodeImportRecord(record) ?: continue
                    rows.add(KeeperCapture.DeletedRow(did, mid, payload))
                    count++
                }
            }
            if (rows.isNotEmpty()) {
                KeeperStore.saveDeletedBatch(dialogId, rows, (System.currentTimeMillis() / 1000).toInt())
            }
            count
        } catch (e: Exception) {
            FileLog.e(e)
            -1
        }
    }

    private var pendingAccount = -1
    private var pendingRefresh: (() -> Unit)? = null
}
