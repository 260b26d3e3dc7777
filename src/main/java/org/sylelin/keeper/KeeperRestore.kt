/*
 * Restores locally kept message copies into the messages_v2 table of an account's message storage.
 * Both public entry points resolve the account's client user id and fetch stored blobs through
 * KeeperStore callbacks. They then hand a map of mid to blob to writeRows, which decodes each blob
 * and writes the rows in one transaction on the storage queue. Early rejections and write results
 * reach the caller's callback on the UI thread.
 */
package org.sylelin.keeper

import org.sylelin.SQLite.bindBlob
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC

object KeeperRestore {

    @JvmStatic
    fun restoreDialog(account: Int, dialogId: Long, callback: (restored: Int) -> Unit) {
        val clientId = clientUid(account)
        if (clientId == 0L || dialogId == 0L) {
            AndroidUtilities.runOnUIThread { callback(0) }
            return
        }
        KeeperStore.queryHistoryBlobs(clientId, dialogId) { history ->
            KeeperStore.queryDeleted(clientId, dialogId) { deleted ->
                val rows = LinkedHashMap<Int, ByteArray>(history.size + deleted.size)
                for (h in history) rows[h.mid] = h.blob
                for (d in deleted) rows[d.mid] = d.blob
                if (rows.isEmpty()) {
                    AndroidUtilities.runOnUIThread { callback(0) }
                } else {
                    writeRows(account, clientId, dialogId, rows, callback)
                }
            }
        }
    }

    @JvmStatic
    fun restoreMessage(account: Int, dialogId: Long, messageId: Int, callback: (ok: Boolean) -> Unit) {
        val clientId = clientUid(account)
        if (clientId == 0L || dialogId == 0L || messageId == 0) {
            AndroidUtilities.runOnUIThread { callback(false) }
            return
        }
        // The same id is passed as both bounds, so the lookup covers only this message.
        KeeperStore.queryDeleted(clientId, dialogId, messageId, messageId) { deleted ->
            val blob = deleted.firstOrNull()?.blob
            if (blob != null) {
                writeRows(account, clientId, dialogId, mapOf(messageId to blob)) { restored ->
                    callback(restored > 0)
                }
                // Returning here keeps the history fallback from running and writing the message a
                // second time.
                return@queryDeleted
            }
            // No deleted copy stored; fall back to the saved history
            KeeperStore.queryHistoryBlobs(clientId, dialogId) { history ->
                val fromHistory = history.firstOrNull { it.mid == messageId }?.blob
                if (fromHistory == null) {
                    AndroidUtilities.runOnUIThread { callback(false) }
                } else {
                    writeRows(account,
                            clientId,
                            dialogId,
                            mapOf(messageId to fromHistory)) { restored -> callback(restored > 0) }
                }
            }
        }
    }

    /**
     * Any failure to read the account's user id yields 0, which both entry points treat as no
     * usable account.
     */
    private fun clientUid(account: Int): Long =
            try {
                UserConfig.getInstance(account).clientUserId
            } catch (e: Exception) {
                0L
            }

    /**
     * Decodes each blob and writes it as a message row of dialogId, passing the number of rows
     * written to callback.
     */
    private fun writeRows(
            account: Int,
            clientId: Long,
            dialogId: Long,
            rows: Map<Int, ByteArray>,
            callback: (Int) -> Unit
    ) {
        try {
            val storage = MessagesStorage.getInstance(account)
            // All database work runs on the storage queue, so this method returns before any row
            // is written.
            storage.storageQueue.postRunnable {
                val db = storage.database
                if (db == null) {
                    // With no open database, notifyRows still posts the dialog reload before
                    // reporting 0.
                    AndroidUtilities.runOnUIThread { notifyRows(account, callback, 0) }
                    return@postRunnable
                }
                var done = 0
                try {
                    db.beginTransaction()
                    try {
                        val state = db.executeFast(
                                "REPLACE INTO messages_v2(mid, uid, read_state, send_state, date, data, out, ttl, media) " +
                                        "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)")
                        for ((mid, blob) in rows) {
                            val msg = try {
                                // A blob that throws while decoding is logged and skipped; one
                                // that decodes to null is skipped silently; neither is counted.
                                KeeperCodec.decode(blob, clientId)
                            } catch (e: Exception) {
                                FileLog.e(e)
                                continue
                            } ?: continue
                            // A decoded id of 0 is accepted and stored under the map key, while
                            // any other id that differs from the key is skipped.
                            if (msg.id != mid && msg.id != 0) continue
                            state.requery()
                            state.bindInteger(1, mid)
                            state.bindLong(2, dialogId)
                            // Restored rows are marked with read_state 1, send_state 0 and ttl 0,
                            // and media is 1 only when the message has non-empty media.
                            state.bindInteger(3, 1)
                            state.bindInteger(4, 0)
                            state.bindInteger(5, msg.date)
                            // The lease from bindBlob is released in the finally below, even if a
                            // later bind or the step throws.
                            val lease = bindBlob(state, 6, blob)
                            try {
                                state.bindInteger(7, if (msg.out) 1 else 0)
                                state.bindInteger(8, 0)
                                val media = msg.media
                                state.bindInteger(
                                        9,
                                        if (media == null || media is TLRPC.TL_messageMediaEmpty) 0 else 1)
                                state.stepThis()
                            } finally {
                                lease.release()
                            }
                            done++
                        }
                        state.dispose()
                    } finally {
                        // The commit runs even after an exception, so rows stepped before a
                        // failure stay written and are included in the count.
                        db.commitTransaction()
                    }
                } catch (e: Exception) {
                    FileLog.e(e)
                } finally {
                    // Copies done into a val so the posted lambda reports the final count.
                    val count = done
                    AndroidUtilities.runOnUIThread { notifyRows(account, callback, count) }
                }
            }
        } catch (e: Exception) {
            // If getting the storage or posting to its queue throws, the callback gets 0 directly,
            // without the dialog reload notification.
            FileLog.e(e)
            AndroidUtilities.runOnUIThread { callback(0) }
        }
    }

    /**
     * Asks the dialog list to reload, then calls back with count even when posting the
     * notification fails.
     */
    private fun notifyRows(account: Int, callback: (Int) -> Unit, count: Int) {
        try {
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.dialogsNeedReload)
        } catch (e: Exception) {
            FileLog.e(e)
        }
        callback(count)
    }
}
