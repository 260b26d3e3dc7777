/*
 * Keeps a per-account local archive in a separate SQLite file: deleted messages, edit revisions,
 * history snapshots, last-seen records and read events, each row keyed by the account `uid`. Every
 * read and write is posted to one dispatch queue, so statements run one at a time in posting
 * order. Writers return at once without reporting success; failures are only logged. Readers go
 * through `query`, which computes on the queue and hands the result to a callback on the UI
 * thread. The database opens lazily on first use and is then cached.
 */
package org.sylelin.keeper

import android.util.Base64
import java.io.File
import org.sylelin.SQLite.SQLiteCursor
import org.sylelin.SQLite.SQLiteDatabase
import org.sylelin.SQLite.bindBlob
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.DispatchQueue
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.storage.StorageSchema
import org.sylelin.tgnet.TLRPC

object KeeperStore {

	/**
	 * One archived deleted message as stored, with the full serialized message in `blob`; used for
	 * whole-account and per-dialog exports.
	 */
	data class DeletedRow(val dialogId: Long, val mid: Int, val blob: ByteArray, val deletedAt: Int)

	data class RevisionRow(val dialogId: Long, val mid: Int, val seq: Int, val editDate: Int, val blob: ByteArray)

	/**
	 * Export payload; the per-dialog export fills only the first two lists and leaves the
	 * last-seen and read-event lists empty.
	 */
	data class ExportBundle(val deleted: List<DeletedRow>, val revisions: List<RevisionRow>, val lastSeen: List<LastSeenEntry>, val readEvents: List<ReadEventEntry>)

	/**
	 * `onlineTs` is 0 when the record has no online timestamp, in which case sorting falls back to
	 * `seenAt`; `kind` is an empty string when the column was NULL.
	 */
	data class LastSeenEntry(val userId: Long, val seenAt: Int, val onlineTs: Int, val kind: String)
	data class ReadEventEntry(val peerUserId: Long, val maxId: Int, val readAt: Int)

	data class DeletedDialogInfo(val dialogId: Long, val count: Int, val lastDeletedAt: Int)
	/**
	 * Also reused by `queryHistoryBlobs`, where `deletedAt` carries the snapshot's `date` instead
	 * of a deletion time.
	 */
	data class DeletedEntry(val mid: Int, val blob: ByteArray, val deletedAt: Int)

	data class HistoryRow(@JvmField val dialogId: Long, @JvmField val mid: Int, @JvmField val blob: ByteArray, @JvmField val date: Int)

	data class EditedDialogInfo(val dialogId: Long, val count: Int, val lastEditDate: Int)
	/**
	 * `revisionCount` counts stored revisions of one message, not distinct messages.
	 */
	data class EditedMessageInfo(val mid: Int, val revisionCount: Int, val lastEditDate: Int)
	data class RevisionEntry(val seq: Int, val editDate: Int, val blob: ByteArray)

	/**
	 * Single serial queue that owns all database access; `database` is only read or assigned from
	 * runnables on it.
	 */
	private val queue = DispatchQueue("heli-keeper")
	/**
	 * Null until `ensureDatabase` succeeds; if opening fails it stays null, so the next call tries
	 * again.
	 */
	private var database: SQLiteDatabase? = null

	/**
	 * Writes the whole batch in one transaction with one reused statement. An empty list returns
	 * before anything is queued. The list is read later on the queue thread, so callers must not
	 * change it after the call.
	 */
	fun saveDeletedBatch(uid: Long, rows: List<KeeperCapture.DeletedRow>, deletedAt: Int) {
		if (rows.isEmpty()) {
			return
		}
		queue.postRunnable {
			try {
				val db = ensureDatabase() ?: return@postRunnable
				db.beginTransaction()
				try {
					val replace = db.executeFast("REPLACE INTO deleted_messages(uid, mid, dialog_id, data, deleted_at) VALUES(?, ?, ?, ?, ?)")
					for (row in rows) {
						// Resets the statement so the same compiled REPLACE can be bound again for
						// the next row.
						replace.requery()
						replace.bindLong(1, uid)
						replace.bindInteger(2, row.mid)
						replace.bindLong(3, row.dialogId)
						// The lease returned by binding the blob is released only after the step,
						// because the bound bytes must stay valid until the row is written.
						val lease = bindBlob(replace, 4, row.blob)
						try {
							replace.bindInteger(5, deletedAt)
							replace.stepThis()
						} finally {
							lease.release()
						}
					}
					replace.dispose()
				} finally {
					// The commit sits in `finally`, so it also runs when a row throws; the
					// exception then reaches the outer catch and is logged.
					db.commitTransaction()
				}
			} catch (e: Exception) {
				FileLog.e(e)
			}
		}
	}

	/**
	 * Stores the message snapshots in one transaction. `history_snapshots` has primary key (uid,
	 * dialog_id, mid), so REPLACE overwrites an existing snapshot of the same message instead of
	 * adding a duplicate.
	 */
	fun saveHistoryBatch(uid: Long, rows: List<HistoryRow>) {
		if (rows.isEmpty()) {
			return
		}
		queue.postRunnable {
			try {
				val db = ensureDatabase() ?: return@postRunnable
				db.beginTransaction()
				try {
					val replace = db.executeFast("REPLACE INTO history_snapshots(uid, dialog_id, mid, data, date) VALUES(?, ?, ?, ?, ?)")
					for (row in rows) {
						replace.requery()
						replace.bindLong(1, uid)
						replace.bindLong(2, row.dialogId)
						replace.bindInteger(3, row.mid)
						val lease = bindBlob(replace, 4, row.blob)
						try {
							replace.bindInteger(5, row.date)
							replace.stepThis()
						} finally {
							lease.release()
						}
					}
					replace.dispose()
				} finally {
					db.commitTransaction()
				}
			} catch (e: Exception) {
				FileLog.e(e)
			}
		}
	}

	/**
	 * A zero or negative limit returns without touching the table, so it never clears a dialog.
	 * For example, with snapshots dated 10, 20 and 30 and a limit of 2, the subquery keeps the
	 * rows dated 30 and 20 and the row dated 10 is removed. Equal dates are ordered by the higher
	 * mid first.
	 */
	fun pruneHistoryDialog(uid: Long, dialogId: Long, limit: Int) {
		if (limit <= 0) {
			return
		}
		queue.postRunnable {
			try {
				val db = ensureDatabase() ?: return@postRunnable
				// Keeps only the newest `limit` snapshots of the dialog
				val keep = db.executeFast("DELETE FROM history_snapshots WHERE uid = ? AND dialog_id = ? AND mid NOT IN (SELECT mid FROM history_snapshots WHERE uid = ? AND dialog_id = ? ORDER BY date DESC, mid DESC LIMIT ?)")
					?: return@postRunnable
				keep.bindLong(1, uid)
				keep.bindLong(2, dialogId)
				keep.bindLong(3, uid)
				keep.bindLong(4, dialogId)
				keep.bindInteger(5, limit)
				keep.stepThis().dispose()
			} catch (e: Exception) {
				FileLog.e(e)
			}
		}
	}

	/**
	 * An `editDate` of 0 returns at once, so only real edits are considered. The blob is decoded
	 * on the queue. If decoding fails, the message is null and 0 is passed as its stored edit date
	 * to `KeeperCodec.shouldSaveRevision`.
	 */
	fun captureEditRevision(uid: Long, dialogId: Long, mid: Int, blob: ByteArray, sendState: Int, editDate: Int) {
		if (editDate == 0) {
			return
		}
		queue.postRunnable {
			val message = try {
				KeeperCodec.decode(blob, uid, sendState)
			} catch (e: Exception) {
				FileLog.e(e)
				null
			}
			if (KeeperCodec.shouldSaveRevision(message?.edit_date ?: 0, editDate, 0)) {
				// Called directly rather than posted again, because this code is already running
				// on the queue thread.
				saveEditRevisionNow(uid, dialogId, mid, preEditBlob(message, blob), editDate)
			}
		}
	}

	/**
	 * Stores a revision only when it is newer than every stored revision of the same message. For
	 * example, if the stored revisions have max edit_date 100 and max seq 2, an editDate of 120 is
	 * saved as seq 3, and an editDate of 100 is skipped.
	 */
	private fun saveEditRevisionNow(uid: Long, dialogId: Long, mid: Int, blob: ByteArray, editDate: Int) {
		try {
			val db = ensureDatabase() ?: return
			val lastEditDate = db.executeInt("SELECT COALESCE(MAX(edit_date), 0) FROM edit_revisions WHERE uid = ? AND dialog_id = ? AND mid = ?", uid, dialogId, mid) ?: 0
			if (editDate <= lastEditDate) {
				return
			}
			// The sequence number is MAX(seq)+1, so gaps left by `deleteRevision` are not filled.
			// Deleting seq 2 of 1..3 makes the next number 4, but deleting seq 3 makes the next
			// number 3 again.
			val nextSeq = (db.executeInt("SELECT COALESCE(MAX(seq), 0) FROM edit_revisions WHERE uid = ? AND dialog_id = ? AND mid = ?", uid, dialogId, mid) ?: 0) + 1
			val replace = db.executeFast("REPLACE INTO edit_revisions(uid, mid, dialog_id, data, edit_date, seq) VALUES(?, ?, ?, ?, ?, ?)")
			replace.bindLong(1, uid)
			replace.bindInteger(2, mid)
			replace.bindLong(3, dialogId)
			val lease = bindBlob(replace, 4, blob)
			try {
				replace.bindInteger(5, editDate)
				replace.bindInteger(6, nextSeq)
				replace.stepThis().dispose()
			} finally {
				lease.release()
			}
		} catch (e: Exception) {
			FileLog.e(e)
		}
	}

	/**
	 * Returns the original bytes unless the decoded message has a `prevMedia` param and the send
	 * state below. Otherwise it returns the message re-encoded after `KeeperCodec.restorePreEdit`
	 * is applied to the Base64-decoded `prevMedia`. Any failure in decoding or re-encoding falls
	 * back to the original blob.
	 */
	private fun preEditBlob(message: TLRPC.Message?, blob: ByteArray): ByteArray {
		val restoredPreEditMedia = message?.params?.get("prevMedia") ?: return blob
		// send_state 3: the message is still being edited
		if (message.send_state != 3) {
			return blob
		}
		return try {
			KeeperCodec.encode(KeeperCodec.restorePreEdit(message, Base64.decode(restoredPreEditMedia, Base64.DEFAULT)))
		} catch (e: Exception) {
			FileLog.e(e)
			blob
		}
	}

	/**
	 * Writes one presence record on the queue. Unlike the batch writers, no transaction is used.
	 */
	fun saveLastSeen(uid: Long, userId: Long, seenAt: Int, onlineTs: Int, kind: String) {
		queue.postRunnable {
			try {
				val db = ensureDatabase() ?: return@postRunnable
				val replace = db.executeFast("REPLACE INTO last_seen(uid, user_id, seen_at, online_ts, kind) VALUES(?, ?, ?, ?, ?)")
				replace.bindLong(1, uid)
				replace.bindLong(2, userId)
				replace.bindInteger(3, seenAt)
				replace.bindInteger(4, onlineTs)
				replace.bindString(5, kind)
				replace.stepThis().dispose()
			} catch (e: Exception) {
				FileLog.e(e)
			}
		}
	}

	fun saveReadEvent(uid: Long, peerUserId: Long, maxId: Int, readAt: Int) {
		queue.postRunnable {
			try {
				val db = ensureDatabase() ?: return@postRunnable
				val replace = db.executeFast("REPLACE INTO read_events(uid, peer_user_id, max_id, read_at) VALUES(?, ?, ?, ?)")
				replace.bindLong(1, uid)
				replace.bindLong(2, peerUserId)
				replace.bindInteger(3, maxId)
				replace.bindInteger(4, readAt)
				replace.stepThis().dispose()
			} catch (e: Exception) {
				FileLog.e(e)
			}
		}
	}

	/**
	 * Summarises deleted messages per dialog, with the dialog holding the most recent deletion
	 * first (ORDER BY 3 sorts by the MAX(deleted_at) column).
	 */
	fun queryDeletedDialogs(uid: Long, callback: (List<DeletedDialogInfo>) -> Unit) {
		query({ db ->
			val result = ArrayList<DeletedDialogInfo>()
			val cursor = db.queryFinalized("SELECT dialog_id, COUNT(*), MAX(deleted_at) FROM deleted_messages WHERE uid = ? GROUP BY dialog_id ORDER BY 3 DESC", uid)
			try {
				while (cursor.next()) {
					result.add(DeletedDialogInfo(cursor.longValue(0), cursor.intValue(1), cursor.intValue(2)))
				}
			} finally {
				cursor.dispose()
			}
			result
		}, callback)
	}

	/**
	 * Returns only the message ids, in no set order, without reading the blobs.
	 */
	fun loadDeletedIds(uid: Long, dialogId: Long, callback: (List<Int>) -> Unit) {
		query({ db ->
			val result = ArrayList<Int>()
			val cursor = db.queryFinalized("SELECT mid FROM deleted_messages WHERE uid = ? AND dialog_id = ?", uid, dialogId)
			try {
				while (cursor.next()) {
					result.add(cursor.intValue(0))
				}
			} finally {
				cursor.dispose()
			}
			result
		}, callback)
	}

	/**
	 * BETWEEN includes both ends, so the defaults cover every mid from 0 to Int.MAX_VALUE; rows
	 * with a NULL blob are skipped by `readBlob`.
	 */
	fun queryDeleted(uid: Long, dialogId: Long, from: Int = 0, to: Int = Int.MAX_VALUE, callback: (List<DeletedEntry>) -> Unit) {
		query({ db ->
			val result = ArrayList<DeletedEntry>()
			val cursor = db.queryFinalized("SELECT mid, data, deleted_at FROM deleted_messages WHERE uid = ? AND dialog_id = ? AND mid BETWEEN ? AND ? ORDER BY mid", uid, dialogId, from, to)
			try {
				while (cursor.next()) {
					readBlob(cursor, 1)?.let { blob ->
						result.add(DeletedEntry(cursor.intValue(0), blob, cursor.intValue(2)))
					}
				}
			} finally {
				cursor.dispose()
			}
			result
		}, callback)
	}

	/**
	 * Rows come back grouped by dialog and ascending mid; rows whose blob is NULL are left out.
	 */
	fun queryAllDeleted(uid: Long, callback: (List<DeletedRow>) -> Unit) {
		query({ db ->
			val result = ArrayList<DeletedRow>()
			val cursor = db.queryFinalized("SELECT dialog_id, mid, data, deleted_at FROM deleted_messages WHERE uid = ? ORDER BY dialog_id, mid", uid)
			try {
				while (cursor.next()) {
					readBlob(cursor, 2)?.let { blob ->
						result.add(DeletedRow(cursor.longValue(0), cursor.intValue(1), blob, cursor.intValue(3)))
					}
				}
			} finally {
				cursor.dispose()
			}
			result
		}, callback)
	}

	/**
	 * Returns the mids of stored snapshots in the inclusive range, in ascending order.
	 */
	fun getHistoryMids(uid: Long, dialogId: Long, from: Int, to: Int, callback: (List<Int>) -> Unit) {
		query({ db ->
			val result = ArrayList<Int>()
			val cursor = db.queryFinalized("SELECT mid FROM history_snapshots WHERE uid = ? AND dialog_id = ? AND mid BETWEEN ? AND ? ORDER BY mid", uid, dialogId, from, to)
			try {
				while (cursor.next()) {
					result.add(cursor.intValue(0))
				}
			} finally {
				cursor.dispose()
			}
			result
		}, callback)
	}

	fun queryHistoryBlobs(uid: Long, dialogId: Long, callback: (List<DeletedEntry>) -> Unit) {
		query({ db ->
			val result = ArrayList<DeletedEntry>()
			val cursor = db.queryFinalized("SELECT mid, data, date FROM history_snapshots WHERE uid = ? AND dialog_id = ? ORDER BY mid", uid, dialogId)
			try {
				while (cursor.next()) {
					readBlob(cursor, 1)?.let { blob ->
						result.add(DeletedEntry(cursor.intValue(0), blob, cursor.intValue(2)))
					}
				}
			} finally {
				cursor.dispose()
			}
			result
		}, callback)
	}

	/**
	 * Counts distinct edited messages per dialog rather than revisions, and puts the dialog with
	 * the latest edit first.
	 */
	fun queryEditedDialogs(uid: Long, callback: (List<EditedDialogInfo>) -> Unit) {
		query({ db ->
			val result = ArrayList<EditedDialogInfo>()
			val cursor = db.queryFinalized("SELECT dialog_id, COUNT(DISTINCT mid), MAX(edit_date) FROM edit_revisions WHERE uid = ? GROUP BY dialog_id ORDER BY 3 DESC", uid)
			try {
				while (cursor.next()) {
					result.add(EditedDialogInfo(cursor.longValue(0), cursor.intValue(1), cursor.intValue(2)))
				}
			} finally {
				cursor.dispose()
			}
			result
		}, callback)
	}

	fun queryEditedMessages(uid: Long, dialogId: Long, callback: (List<EditedMessageInfo>) -> Unit) {
		query({ db ->
			val result = ArrayList<EditedMessageInfo>()
			val cursor = db.queryFinalized("SELECT mid, COUNT(*), MAX(edit_date) FROM edit_revisions WHERE uid = ? AND dialog_id = ? GROUP BY mid ORDER BY mid", uid, dialogId)
			try {
				while (cursor.next()) {
					result.add(EditedMessageInfo(cursor.intValue(0), cursor.intValue(1), cursor.intValue(2)))
				}
			} finally {
				cursor.dispose()
			}
			result
		}, callback)
	}

	/**
	 * Revisions come back in `seq` order, which follows the order they were saved.
	 */
	fun queryRevisions(uid: Long, dialogId: Long, mid: Int, callback: (List<RevisionEntry>) -> Unit) {
		query({ db ->
			val result = ArrayList<RevisionEntry>()
			val cursor = db.queryFinalized("SELECT seq, edit_date, data FROM edit_revisions WHERE uid = ? AND dialog_id = ? AND mid = ? ORDER BY seq", uid, dialogId, mid)
			try {
				while (cursor.next()) {
					readBlob(cursor, 2)?.let { blob ->
						result.add(RevisionEntry(cursor.intValue(0), cursor.intValue(1), blob))
					}
				}
			} finally {
				cursor.dispose()
			}
			result
		}, callback)
	}

	/**
	 * Counts only deleted messages and edit revisions; history snapshots, last-seen records and
	 * read events are not included.
	 */
	fun countAll(uid: Long, callback: (Int) -> Unit) {
		query({ db ->
			(db.executeInt("SELECT COUNT(*) FROM deleted_messages WHERE uid = ?", uid) ?: 0) +
				(db.executeInt("SELECT COUNT(*) FROM edit_revisions WHERE uid = ?", uid) ?: 0)
		}, callback)
	}

	/**
	 * The byte total covers the same two tables as `countAll`, summed as blob lengths.
	 */
	fun storeBytes(uid: Long, callback: (Long) -> Unit) {
		query({ db ->
			sumBytes(db, "deleted_messages", uid) + sumBytes(db, "edit_revisions", uid)
		}, callback)
	}

	/**
	 * Only deleted messages are removed, oldest deletion first, even when most of the excess comes
	 * from revisions; if every deleted message is gone, the loop ends with the excess still
	 * positive. For example, with maxBytes 1000, 900 deleted bytes and 300 revision bytes, the
	 * excess is 200. Dropping a 150-byte row leaves 50, and dropping an 80-byte row brings it to
	 * -30, which stops the loop.
	 */
	fun pruneToSize(uid: Long, maxBytes: Long) {
		if (maxBytes <= 0) {
			return
		}
		queue.postRunnable {
			try {
				val db = ensureDatabase() ?: return@postRunnable
				val deletedBytes = sumBytes(db, "deleted_messages", uid)
				val revisionBytes = sumBytes(db, "edit_revisions", uid)
				var excess = deletedBytes + revisionBytes - maxBytes
				if (excess <= 0) {
					return@postRunnable
				}
				// Drops the oldest deleted messages until the excess is covered
				val cursor = db.queryFinalized("SELECT dialog_id, mid, LENGTH(data) FROM deleted_messages WHERE uid = ? ORDER BY deleted_at ASC, mid ASC", uid)
				try {
					while (excess > 0 && cursor.next()) {
						val dialogId = cursor.longValue(0)
						val mid = cursor.intValue(1)
						val size = cursor.intValue(2).toLong()
						// The delete statement is compiled again for every row while the select
						// cursor is still open.
						db.executeFast("DELETE FROM deleted_messages WHERE uid = ? AND dialog_id = ? AND mid = ?")?.let { statement ->
							statement.bindLong(1, uid)
							statement.bindLong(2, dialogId)
							statement.bindInteger(3, mid)
							statement.stepThis().dispose()
						}
						excess -= size
					}
				} finally {
					cursor.dispose()
				}
			} catch (e: Exception) {
				FileLog.e(e)
			}
		}
	}

	/**
	 * Sorts by the online timestamp when it is set, and by `seenAt` otherwise. A row with onlineTs
	 * 0 and seenAt 50 therefore comes before one with onlineTs 40.
	 */
	fun queryLastSeen(uid: Long, userId: Long, limit: Int, callback: (List<LastSeenEntry>) -> Unit) {
		query({ db ->
			val result = ArrayList<LastSeenEntry>()
			val cursor = db.queryFinalized("SELECT user_id, seen_at, online_ts, kind FROM last_seen WHERE uid = ? AND user_id = ? ORDER BY CASE WHEN online_ts > 0 THEN online_ts ELSE seen_at END DESC LIMIT ?", uid, userId, limit)
			try {
				while (cursor.next()) {
					result.add(LastSeenEntry(cursor.longValue(0), cursor.intValue(1), cursor.intValue(2), cursor.stringValue(3) ?: ""))
				}
			} finally {
				cursor.dispose()
			}
			result
		}, callback)
	}

	/**
	 * Maps each user to the largest `online_ts` on record; a user whose records all have 0 maps to
	 * 0.
	 */
	fun queryNewestOnline(uid: Long, callback: (Map<Long, Int>) -> Unit) {
		query({ db ->
			val result = HashMap<Long, Int>()
			val cursor = db.queryFinalized("SELECT user_id, MAX(online_ts) FROM last_seen WHERE uid = ? GROUP BY user_id", uid)
			try {
				while (cursor.next()) {
					result[cursor.longValue(0)] = cursor.intValue(1)
				}
			} finally {
				cursor.dispose()
			}
			result
		}, callback)
	}

	/**
	 * Reads the four tables one after another inside one queued job, so no write posted later can
	 * interleave between them. Blobs that are NULL are skipped, as in the other readers.
	 */
	fun queryExportBundle(uid: Long, callback: (ExportBundle) -> Unit) {
		query({ db ->
			val deleted = ArrayList<DeletedRow>()
			val revisions = ArrayList<RevisionRow>()
			val lastSeen = ArrayList<LastSeenEntry>()
			val readEvents = ArrayList<ReadEventEntry>()
			val deletedCursor = db.queryFinalized("SELECT dialog_id, mid, data, deleted_at FROM deleted_messages WHERE uid = ? ORDER BY dialog_id, mid", uid)
			try {
				while (deletedCursor.next()) {
					readBlob(deletedCursor, 2)?.let { blob ->
						deleted.add(DeletedRow(deletedCursor.longValue(0), deletedCursor.intValue(1), blob, deletedCursor.intValue(3)))
					}
				}
			} finally {
				deletedCursor.dispose()
			}
			val revisionCursor = db.queryFinalized("SELECT dialog_id, mid, seq, edit_date, data FROM edit_revisions WHERE uid = ? ORDER BY dialog_id, mid, seq", uid)
			try {
				while (revisionCursor.next()) {
					readBlob(revisionCursor, 4)?.let { blob ->
						revisions.add(RevisionRow(revisionCursor.longValue(0), revisionCursor.intValue(1), revisionCursor.intValue(2), revisionCursor.intValue(3), blob))
					}
				}
			} finally {
				revisionCursor.dispose()
			}
			val lastSeenCursor = db.queryFinalized("SELECT user_id, seen_at, online_ts, kind FROM last_seen WHERE uid = ? ORDER BY user_id, seen_at", uid)
			try {
				while (lastSeenCursor.next()) {
					lastSeen.add(LastSeenEntry(lastSeenCursor.longValue(0), lastSeenCursor.intValue(1), lastSeenCursor.intValue(2), lastSeenCursor.stringValue(3) ?: ""))
				}
			} finally {
				lastSeenCursor.dispose()
			}
			val readCursor = db.queryFinalized("SELECT peer_user_id, max_id, read_at FROM read_events WHERE uid = ? ORDER BY peer_user_id, read_at", uid)
			try {
				while (readCursor.next()) {
					readEvents.add(ReadEventEntry(readCursor.longValue(0), readCursor.intValue(1), readCursor.intValue(2)))
				}
			} finally {
				readCursor.dispose()
			}
			ExportBundle(deleted, revisions, lastSeen, readEvents)
		}, callback)
	}

	/**
	 * Last-seen and read-event data is not tied to a dialog, so this export leaves those lists
	 * empty.
	 */
	fun queryExportDialog(uid: Long, dialogId: Long, callback: (ExportBundle) -> Unit) {
		query({ db ->
			val deleted = ArrayList<DeletedRow>()
			val revisions = ArrayList<RevisionRow>()
			val deletedCursor = db.queryFinalized("SELECT dialog_id, mid, data, deleted_at FROM deleted_messages WHERE uid = ? AND dialog_id = ? ORDER BY mid", uid, dialogId)
			try {
				while (deletedCursor.next()) {
					readBlob(deletedCursor, 2)?.let { blob ->
						deleted.add(DeletedRow(deletedCursor.longValue(0), deletedCursor.intValue(1), blob, deletedCursor.intValue(3)))
					}
				}
			} finally {
				deletedCursor.dispose()
			}
			val revisionCursor = db.queryFinalized("SELECT dialog_id, mid, seq, edit_date, data FROM edit_revisions WHERE uid = ? AND dialog_id = ? ORDER BY mid, seq", uid, dialogId)
			try {
				while (revisionCursor.next()) {
					readBlob(revisionCursor, 4)?.let { blob ->
						revisions.add(RevisionRow(revisionCursor.longValue(0), revisionCursor.intValue(1), revisionCursor.intValue(2), revisionCursor.intValue(3), blob))
					}
				}
			} finally {
				revisionCursor.dispose()
			}
			ExportBundle(deleted, revisions, emptyList(), emptyList())
		}, callback)
	}

	fun deleteDeleted(uid: Long, dialogId: Long, mid: Int) {
		queue.postRunnable {
			try {
				val db = ensureDatabase() ?: return@postRunnable
				db.executeFast("DELETE FROM deleted_messages WHERE uid = ? AND dialog_id = ? AND mid = ?")?.let { statement ->
					statement.bindLong(1, uid)
					statement.bindLong(2, dialogId)
					statement.bindInteger(3, mid)
					statement.stepThis().dispose()
				}
			} catch (e: Exception) {
				FileLog.e(e)
			}
		}
	}

	fun deleteEdited(uid: Long, dialogId: Long, mid: Int) {
		queue.postRunnable {
			try {
				val db = ensureDatabase() ?: return@postRunnable
				db.executeFast("DELETE FROM edit_revisions WHERE uid = ? AND dialog_id = ? AND mid = ?")?.let { statement ->
					statement.bindLong(1, uid)
					statement.bindLong(2, dialogId)
					statement.bindInteger(3, mid)
					statement.stepThis().dispose()
				}
			} catch (e: Exception) {
				FileLog.e(e)
			}
		}
	}

	/**
	 * Removes a single revision and leaves the other sequence numbers as they are.
	 */
	fun deleteRevision(uid: Long, dialogId: Long, mid: Int, seq: Int) {
		queue.postRunnable {
			try {
				val db = ensureDatabase() ?: return@postRunnable
				db.executeFast("DELETE FROM edit_revisions WHERE uid = ? AND dialog_id = ? AND mid = ? AND seq = ?")?.let { statement ->
					statement.bindLong(1, uid)
					statement.bindLong(2, dialogId)
					statement.bindInteger(3, mid)
					statement.bindInteger(4, seq)
					statement.stepThis().dispose()
				}
			} catch (e: Exception) {
				FileLog.e(e)
			}
		}
	}

	/**
	 * `KeeperLastSeen.forget` runs immediately on the caller's thread, while the table deletes run
	 * later on the queue. Each DELETE runs on its own without a shared transaction, so a failure
	 * midway leaves the remaining tables untouched.
	 */
	fun purge(uid: Long) {
		KeeperLastSeen.forget(uid)
		queue.postRunnable {
			try {
				val db = ensureDatabase() ?: return@postRunnable
				db.executeFast("DELETE FROM deleted_messages WHERE uid = ?").apply { bindLong(1, uid) }.stepThis().dispose()
				db.executeFast("DELETE FROM edit_revisions WHERE uid = ?").apply { bindLong(1, uid) }.stepThis().dispose()
				db.executeFast("DELETE FROM last_seen WHERE uid = ?").apply { bindLong(1, uid) }.stepThis().dispose()
				db.executeFast("DELETE FROM read_events WHERE uid = ?").apply { bindLong(1, uid) }.stepThis().dispose()
				db.executeFast("DELETE FROM history_snapshots WHERE uid = ?").apply { bindLong(1, uid) }.stepThis().dispose()
			} catch (e: Exception) {
				FileLog.e(e)
			}
		}
	}

	// Runs the computation on the keeper queue and delivers a non-null result on the UI thread
	private fun <T : Any> query(compute: (SQLiteDatabase) -> T, callback: (T) -> Unit) {
		// If the database cannot be opened or `compute` throws, the callback is never called, so
		// callers get no signal of failure.
		queue.postRunnable {
			val result = try {
				ensureDatabase()?.let(compute)
			} catch (e: Exception) {
				FileLog.e(e)
				null
			} ?: return@postRunnable
			AndroidUtilities.runOnUIThread { callback(result) }
		}
	}

	/**
	 * Opens the file on the first call and caches it; later calls return the cached handle.
	 */
	private fun ensureDatabase(): SQLiteDatabase? {
		database?.let {
			return it
		}
		return try {
			val file = File(ApplicationLoader.getFilesDirFixed(), "heli_keeper.db")
			val db = SQLiteDatabase(file.path)
			// secure_delete makes SQLite overwrite removed content instead of leaving it in free
			// pages. WAL journaling lets reads run while a write is in progress.
			db.executeFast("PRAGMA secure_delete = ON").stepThis().dispose()
			db.executeFast("PRAGMA temp_store = MEMORY").stepThis().dispose()
			db.executeFast("PRAGMA journal_mode = WAL").stepThis().dispose()
			StorageSchema.createKeeperTables(db)
			// The snapshot table is created here, in addition to the tables made by
			// `StorageSchema.createKeeperTables`, before the handle is cached. Its primary key is
			// what makes REPLACE in `saveHistoryBatch` an upsert.
			db.executeFast("CREATE TABLE IF NOT EXISTS history_snapshots(uid INTEGER, dialog_id INTEGER, mid INTEGER, data BLOB, date INTEGER, PRIMARY KEY(uid, dialog_id, mid))").stepThis().dispose()
			db.executeFast("CREATE INDEX IF NOT EXISTS uid_dialog_mid_idx_history ON history_snapshots(uid, dialog_id, mid)").stepThis().dispose()
			database = db
			db
		} catch (e: Exception) {
			FileLog.e(e)
			null
		}
	}

	/** Bytes of the blobs of [table] for [uid], read as a 64-bit sum (beyond 2 GiB an Int would wrap). */
	private fun sumBytes(db: SQLiteDatabase, table: String, uid: Long): Long {
		// COALESCE turns the NULL that SUM gives for no rows into 0. The table name is placed into
		// the SQL text directly, so only fixed table names may be passed.
		val cursor = db.queryFinalized("SELECT COALESCE(SUM(LENGTH(data)), 0) FROM $table WHERE uid = ?", uid)
		try {
			return if (cursor.next()) cursor.longValue(0) else 0L
		} finally {
			cursor.dispose()
		}
	}

	/**
	 * Returns null for a NULL column, and callers skip those rows. Otherwise it copies all
	 * remaining bytes of the buffer and then calls `reuse()`, even if the read throws.
	 */
	private fun readBlob(cursor: SQLiteCursor, column: Int): ByteArray? {
		val buffer = cursor.byteBufferValue(column) ?: return null
		return try {
			buffer.readData(buffer.remaining(), false)
		} finally {
			buffer.reuse()
		}
	}

}
