/*
 * Each public method posts its work onto the store queue, where ensureDatabase opens and caches
 * the connection on first use. The internal *Now helpers take an already open database and assume
 * they run inside a queued task. Four tables are used: msg_text, msg_vec and vec_dirty all share
 * the key (acc, dialog_id, mid), while meta is a plain key/value table. When a text upsert changes
 * a message's text, the old vector is dropped and the message is marked dirty. A vector upsert
 * clears that mark, and fetchUnembeddedNow reads the marks plus any texts that have neither a
 * vector nor a mark. Semantic search hands ranking to a native scan, then looks up the date and
 * text for each returned id.
 */
package org.sylelin.search

import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import org.sylelin.SQLite.SQLiteCursor
import org.sylelin.SQLite.SQLiteDatabase
import org.sylelin.SQLite.SQLitePreparedStatement
import org.sylelin.SQLite.bindBlob
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.DispatchQueue
import org.sylelin.messenger.FileLog

/**
 * SQLite persistence for the search index, kept in its own database
 * (heli_search.db). All access happens on one background [queue]; query
 * callbacks are delivered on the UI thread.
 */
object HeliSearchStore {

    /**
     * The store's entry points post their work here. Nothing guards database against concurrent
     * use, so ensureDatabase and the *Now helpers depend on being called from tasks on this queue.
     */
    private val queue = DispatchQueue("heli-search")
    /**
     * Set by ensureDatabase only after the open and schema setup both succeed. It stays null after
     * a failed open, so the next task tries the whole setup again.
     */
    private var database: SQLiteDatabase? = null

    /**
     * The (acc, dialogId, mid) triple matches the msg_text primary key, but acc is passed to each
     * call separately rather than stored in the row.
     */
    data class TextRow(val dialogId: Long, val mid: Int, val date: Int, val text: String)

    /**
     * The array length is written to the dim column, and the floats are stored as a blob produced
     * by VecMath.toBlob.
     */
    data class VecRow(val dialogId: Long, val mid: Int, val vec: FloatArray)

    fun upsertTexts(acc: Long, rows: List<TextRow>) {
        /**
         * An empty batch returns before anything is posted, so no transaction is opened for it.
         */
        if (rows.isEmpty()) {
            return
        }
        /**
         * The list is captured and read later on the queue, so changing it after this call can
         * change what gets written.
         */
        postToQueue { withDb { db -> upsertTextsNow(db, acc, rows) } }
    }

    fun deleteMessages(acc: Long, mids: List<Pair<Long, Int>>) {
        if (mids.isEmpty()) {
            return
        }
        postToQueue { withDb { db ->
            db.beginTransaction()
            try {
                for ((dialogId, mid) in mids) {
                    deleteOneNow(db, acc, dialogId, mid)
                }
            } finally {
                db.commitTransaction()
            }
        } }
    }

    /**
     * With the default empty keepMids, every row of the dialog is removed from msg_text, msg_vec
     * and vec_dirty.
     */
    fun deleteDialog(acc: Long, dialogId: Long, keepMids: LongArray = LongArray(0)) {
        postToQueue { withDb { db -> deleteDialogNow(db, acc, dialogId, keepMids) } }
    }

    fun deleteDialogUpTo(acc: Long, dialogId: Long, maxMid: Int) {
        postToQueue { withDb { db ->
            val condition = " AND mid <= ?"
            var statement = db.executeFast("DELETE FROM msg_text WHERE acc = ? AND dialog_id = ?$condition")
            statement.bindLong(1, acc)
            statement.bindLong(2, dialogId)
            statement.bindInteger(3, maxMid)
            statement.stepThis().dispose()

            statement = db.executeFast("DELETE FROM msg_vec WHERE acc = ? AND dialog_id = ?$condition")
            statement.bindLong(1, acc)
            statement.bindLong(2, dialogId)
            statement.bindInteger(3, maxMid)
            statement.stepThis().dispose()

            statement = db.executeFast("DELETE FROM vec_dirty WHERE acc = ? AND dialog_id = ?$condition")
            statement.bindLong(1, acc)
            statement.bindLong(2, dialogId)
            statement.bindInteger(3, maxMid)
            statement.stepThis().dispose()
        } }
    }

    /**
     * The meta table has no acc column, so it is left as it is.
     */
    fun deleteAccount(acc: Long) {
        postToQueue { withDb { db ->
            var statement = db.executeFast("DELETE FROM msg_text WHERE acc = ?")
            statement.bindLong(1, acc)
            statement.stepThis().dispose()

            statement = db.executeFast("DELETE FROM msg_vec WHERE acc = ?")
            statement.bindLong(1, acc)
            statement.stepThis().dispose()

            statement = db.executeFast("DELETE FROM vec_dirty WHERE acc = ?")
            statement.bindLong(1, acc)
            statement.stepThis().dispose()
        } }
    }

    fun changeMid(acc: Long, dialogId: Long, oldMid: Int, newMid: Int) {
        postToQueue { withDb { db ->
            for (table in arrayOf("msg_text", "msg_vec")) {
                // Each table gets its own try, so a failure while renaming in msg_text does not
                // stop the msg_vec rename. On failure the old-id row is dropped and the row
                // already stored under newMid is kept.
                try {
                    val statement = db.executeFast("UPDATE $table SET mid = ? WHERE acc = ? AND dialog_id = ? AND mid = ?")
                    statement.bindInteger(1, newMid)
                    statement.bindLong(2, acc)
                    statement.bindLong(3, dialogId)
                    statement.bindInteger(4, oldMid)
                    statement.stepThis().dispose()
                } catch (e: Exception) {
                    // PK collision with the new id (same message already had that id).
                    val statement = db.executeFast("DELETE FROM $table WHERE acc = ? AND dialog_id = ? AND mid = ?")
                    statement.bindLong(1, acc)
                    statement.bindLong(2, dialogId)
                    statement.bindInteger(3, oldMid)
                    statement.stepThis().dispose()
                }
            }
        } }
    }

    fun countTexts(acc: Long, callback: (Int) -> Unit) {
        // A null count becomes 0. If the database cannot be opened or the query throws, query
        // never invokes the callback.
        query({ db -> db.executeInt("SELECT COUNT(*) FROM msg_text WHERE acc = ?", acc) ?: 0 }, callback)
    }

    fun countVecs(acc: Long, callback: (Int) -> Unit) {
        query({ db -> db.executeInt("SELECT COUNT(*) FROM msg_vec WHERE acc = ?", acc) ?: 0 }, callback)
    }

    // ---- internal, run on the store queue only ----

    internal fun upsertTextsNow(db: SQLiteDatabase, acc: Long, rows: List<TextRow>) {
        // All four statements are prepared once and reused for every row through requery, then
        // disposed together in the finally.
        val insert = db.executeFast("REPLACE INTO msg_text(acc, dialog_id, mid, date, text) VALUES(?, ?, ?, ?, ?)")
        val deleteVec = db.executeFast("DELETE FROM msg_vec WHERE acc = ? AND dialog_id = ? AND mid = ?")
        val markDirty = db.executeFast("REPLACE INTO vec_dirty(acc, dialog_id, mid) VALUES(?, ?, ?)")
        val existing = db.executeFast("SELECT text FROM msg_text WHERE acc = ? AND dialog_id = ? AND mid = ?")
        // The cursor wraps the existing statement, so re-binding that statement and calling next
        // on the cursor reads the stored text for each row in turn.
        val cursor = SQLiteCursor(existing)
        db.beginTransaction()
        try {
            for (row in rows) {
                existing.requery()
                existing.bindLong(1, acc)
                existing.bindLong(2, row.dialogId)
                existing.bindInteger(3, row.mid)
                // The old text must be read before the REPLACE below overwrites it. A null value
                // means the message was not indexed yet.
                val oldText = if (cursor.next()) cursor.stringValue(0) else null

                insert.requery()
                insert.bindLong(1, acc)
                insert.bindLong(2, row.dialogId)
                insert.bindInteger(3, row.mid)
                insert.bindInteger(4, row.date)
                insert.bindString(5, row.text)
                insert.step()

                // A changed text invalidates the old vector and marks the
                // message for re-embedding.
                if (oldText != null && oldText != row.text) {
                    // A new message (oldText null) gets no dirty mark; fetchMissingByScan finds it
                    // because it has neither a vector nor a mark. Identical text keeps its
                    // existing vector.
                    deleteVec.requery()
                    deleteVec.bindLong(1, acc)
                    deleteVec.bindLong(2, row.dialogId)
                    deleteVec.bindInteger(3, row.mid)
                    deleteVec.step()

                    markDirty.requery()
                    markDirty.bindLong(1, acc)
                    markDirty.bindLong(2, row.dialogId)
                    markDirty.bindInteger(3, row.mid)
                    markDirty.step()
                }
            }
        } finally {
            // The commit runs in the finally, so rows written before an exception stay written,
            // and the exception still propagates to the caller.
            db.commitTransaction()
            insert.dispose()
            deleteVec.dispose()
            markDirty.dispose()
            existing.dispose()
        }
    }

    internal fun upsertVecsNow(db: SQLiteDatabase, acc: Long, rows: List<VecRow>) {
        val insert = db.executeFast("REPLACE INTO msg_vec(acc, dialog_id, mid, dim, vec) VALUES(?, ?, ?, ?, ?)")
        val clearDirty = db.executeFast("DELETE FROM vec_dirty WHERE acc = ? AND dialog_id = ? AND mid = ?")
        db.beginTransaction()
        try {
            for (row in rows) {
                insert.requery()
                insert.bindLong(1, acc)
                insert.bindLong(2, row.dialogId)
                insert.bindInteger(3, row.mid)
                insert.bindInteger(4, row.vec.size)
                // The lease from bindBlob is released in the inner finally only after step has
                // used the bound blob. This happens whether step succeeds or throws.
                val lease = insert.bindBlob(5, VecMath.toBlob(row.vec))
                try {
                    insert.step()

                    // The stored vector settles the pending-embed mark.
                    clearDirty.requery()
                    clearDirty.bindLong(1, acc)
                    clearDirty.bindLong(2, row.dialogId)
                    clearDirty.bindInteger(3, row.mid)
                    clearDirty.step()
                } finally {
                    lease.release()
                }
            }
        } finally {
            db.commitTransaction()
            insert.dispose()
            clearDirty.dispose()
        }
    }

    /**
     * Each call prepares and disposes three statements. deleteMessages runs these inside its own
     * transaction, while this helper opens none.
     */
    internal fun deleteOneNow(db: SQLiteDatabase, acc: Long, dialogId: Long, mid: Int) {
        var statement = db.executeFast("DELETE FROM msg_text WHERE acc = ? AND dialog_id = ? AND mid = ?")
        statement.bindLong(1, acc)
        statement.bindLong(2, dialogId)
        statement.bindInteger(3, mid)
        statement.stepThis().dispose()

        statement = db.executeFast("DELETE FROM msg_vec WHERE acc = ? AND dialog_id = ? AND mid = ?")
        statement.bindLong(1, acc)
        statement.bindLong(2, dialogId)
        statement.bindInteger(3, mid)
        statement.stepThis().dispose()

        statement = db.executeFast("DELETE FROM vec_dirty WHERE acc = ? AND dialog_id = ? AND mid = ?")
        statement.bindLong(1, acc)
        statement.bindLong(2, dialogId)
        statement.bindInteger(3, mid)
        statement.stepThis().dispose()
    }

    internal fun deleteDialogNow(db: SQLiteDatabase, acc: Long, dialogId: Long, keepMids: LongArray) {
        // The kept ids are written into the SQL text, not bound as parameters. For example,
        // keepMids [5, 7] produces " AND mid NOT IN (5,7)", and that same clause is reused for all
        // three tables.
        val keep = if (keepMids.isEmpty()) "" else " AND mid NOT IN (" + keepMids.joinToString(",") + ")"
        var statement = db.executeFast("DELETE FROM msg_text WHERE acc = ? AND dialog_id = ?$keep")
        statement.bindLong(1, acc)
        statement.bindLong(2, dialogId)
        statement.stepThis().dispose()

        statement = db.executeFast("DELETE FROM msg_vec WHERE acc = ? AND dialog_id = ?$keep")
        statement.bindLong(1, acc)
        statement.bindLong(2, dialogId)
        statement.stepThis().dispose()

        // The same exemption applies to the dirty marks.
        statement = db.executeFast("DELETE FROM vec_dirty WHERE acc = ? AND dialog_id = ?$keep")
        statement.bindLong(1, acc)
        statement.bindLong(2, dialogId)
        statement.stepThis().dispose()
    }

    /**
     * Texts and dirty marks are left in place. Texts without a vector come back from
     * fetchUnembeddedNow: marked ones through its join, and unmarked ones through the scan.
     */
    internal fun deleteAllVecsNow(db: SQLiteDatabase, acc: Long) {
        val statement = db.executeFast("DELETE FROM msg_vec WHERE acc = ?")
        statement.bindLong(1, acc)
        statement.stepThis().dispose()
    }

    /**
     * Returns null when the key has no row.
     */
    internal fun metaNow(db: SQLiteDatabase, key: String): String? {
        val cursor = db.queryFinalized("SELECT v FROM meta WHERE k = ?", key)
        try {
            return if (cursor.next()) cursor.stringValue(0) else null
        } finally {
            cursor.dispose()
        }
    }

    internal fun setMetaNow(db: SQLiteDatabase, key: String, value: String) {
        val statement = db.executeFast("REPLACE INTO meta(k, v) VALUES(?, ?)")
        statement.bindString(1, key)
        statement.bindString(2, value)
        statement.stepThis().dispose()
    }

    /**
     * A null likePattern drops the text filter. The pattern is bound as given, with backslash as
     * the escape character, so a literal % or _ must already be escaped by the caller. Ordering by
     * dialog_id and mid keeps offset pages stable between calls.
     */
    internal fun fetchTextsNow(db: SQLiteDatabase, acc: Long, likePattern: String?, offset: Int, limit: Int): List<IndexedMessage> {
        val sql = StringBuilder("SELECT dialog_id, mid, date, text FROM msg_text WHERE acc = ?")
        if (likePattern != null) {
            sql.append(" AND text LIKE ? ESCAPE '\\'")
        }
        sql.append(" ORDER BY dialog_id, mid LIMIT ? OFFSET ?")
        // Bind values must follow the placeholder order: acc, then the pattern if present, then
        // limit, then offset.
        val cursor = if (likePattern != null) {
            db.queryFinalized(sql.toString(), acc, likePattern, limit, offset)
        } else {
            db.queryFinalized(sql.toString(), acc, limit, offset)
        }
        // The capacity is capped, so a large limit does not preallocate. For example, a limit of
        // 5000 starts with a capacity of 1024.
        val result = ArrayList<IndexedMessage>(limit.coerceAtMost(1024))
        try {
            while (cursor.next()) {
                result.add(IndexedMessage(cursor.longValue(0), cursor.intValue(1), cursor.intValue(2), cursor.stringValue(3) ?: ""))
            }
        } finally {
            cursor.dispose()
        }
        return result
    }

    /**
     * Marks whose text row is gone are skipped by the join, and marks whose vector already exists
     * are skipped by NOT EXISTS.
     */
    internal fun fetchUnembeddedNow(db: SQLiteDatabase, acc: Long, limit: Int): List<TextRow> {
        val result = ArrayList<TextRow>(limit)
        val cursor = db.queryFinalized(
            "SELECT t.dialog_id, t.mid, t.date, t.text FROM vec_dirty d " +
                "JOIN msg_text t ON t.acc = d.acc AND t.dialog_id = d.dialog_id AND t.mid = d.mid " +
                "WHERE d.acc = ? AND NOT EXISTS(SELECT 1 FROM msg_vec v WHERE v.acc = d.acc AND v.dialog_id = d.dialog_id AND v.mid = d.mid) " +
                "ORDER BY d.dialog_id, d.mid LIMIT ?",
            acc, limit
        )
        try {
            while (cursor.next()) {
                result.add(TextRow(cursor.longValue(0), cursor.intValue(1), cursor.intValue(2), cursor.stringValue(3) ?: ""))
            }
        } finally {
            cursor.dispose()
        }
        if (result.size >= limit) {
            return result
        }
        // Fill the remainder with texts that have neither a vector nor a dirty mark.
        return result + fetchMissingByScan(db, acc, limit - result.size)
    }

    /**
     * Excluding marked rows here means no message can appear in both the dirty part and the
     * scanned part of fetchUnembeddedNow's result.
     */
    private fun fetchMissingByScan(db: SQLiteDatabase, acc: Long, limit: Int): List<TextRow> {
        if (limit <= 0) {
            return emptyList()
        }
        val cursor = db.queryFinalized(
            "SELECT t.dialog_id, t.mid, t.date, t.text FROM msg_text t " +
                "WHERE t.acc = ? " +
                "AND NOT EXISTS(SELECT 1 FROM msg_vec v WHERE v.acc = t.acc AND v.dialog_id = t.dialog_id AND v.mid = t.mid) " +
                "AND NOT EXISTS(SELECT 1 FROM vec_dirty d WHERE d.acc = t.acc AND d.dialog_id = t.dialog_id AND d.mid = t.mid) " +
                "ORDER BY t.dialog_id, t.mid LIMIT ?",
            acc, limit
        )
        val result = ArrayList<TextRow>(limit)
        try {
            while (cursor.next()) {
                result.add(TextRow(cursor.longValue(0), cursor.intValue(1), cursor.intValue(2), cursor.stringValue(3) ?: ""))
            }
        } finally {
            cursor.dispose()
        }
        return result
    }

    internal fun semanticTopKNow(db: SQLiteDatabase, acc: Long, queryVector: FloatArray, k: Int, gen: AtomicInteger, genSnapshot: Int): List<SearchHit> {
        // A non-positive k returns before any query runs or any output array is allocated.
        if (k <= 0) {
            return emptyList()
        }
        // Only vectors whose text is still indexed. The native scan steps the
        // cursor itself and fills the top k ids.
        val cursor = db.queryFinalized(
            "SELECT v.dialog_id, v.mid, v.vec FROM msg_vec v JOIN msg_text t ON t.acc = v.acc AND t.dialog_id = v.dialog_id AND t.mid = v.mid WHERE v.acc = ?", acc
        )
        // Both output arrays are sized k. Only the first count entries, as reported by the native
        // scan, are read afterwards.
        val outDialogs = LongArray(k)
        val outMids = IntArray(k)
        val count = try {
            nativeScanTopK(cursor.statementHandle, gen, genSnapshot, queryVector, k, outDialogs, outMids)
        } finally {
            cursor.dispose()
        }
        if (count <= 0) {
            return emptyList()
        }
        return hitTextsNow(db, acc, outDialogs, outMids, count)
    }

    private external fun nativeScanTopK(
        statementHandle: Long,
        gen: AtomicInteger,
        genSnapshot: Int,
        query: FloatArray,
        k: Int,
        outDialogIds: LongArray,
        outMids: IntArray
    ): Int

    /**
     * Each of the count ids is looked up with one reused statement, and hits keep the order the
     * native scan returned.
     */
    private fun hitTextsNow(db: SQLiteDatabase, acc: Long, dialogIds: LongArray, mids: IntArray, count: Int): List<SearchHit> {
        val statement = db.executeFast("SELECT date, text FROM msg_text WHERE acc = ? AND dialog_id = ? AND mid = ?")
        val cursor = SQLiteCursor(statement)
        val hits = ArrayList<SearchHit>(count)
        try {
            for (i in 0 until count) {
                statement.requery()
                statement.bindLong(1, acc)
                statement.bindLong(2, dialogIds[i])
                statement.bindInteger(3, mids[i])
                var date = 0
                var text = ""
                // If the text row is gone by the time of this lookup, the hit is still added, with
                // date 0 and an empty text.
                if (cursor.next()) {
                    date = cursor.intValue(0)
                    text = cursor.stringValue(1) ?: ""
                }
                hits.add(SearchHit(dialogIds[i], mids[i], date, text, 0, 0))
            }
        } finally {
            statement.dispose()
        }
        return hits
    }

    // ---- queue plumbing ----

    internal fun ensureDatabase(): SQLiteDatabase? {
        val existing = database
        if (existing != null) {
            return existing
        }
        try {
            val path = File(ApplicationLoader.getFilesDirFixed(), "heli_search.db")
            val db = SQLiteDatabase(path.path)
            // Overwrite deleted content with zeros: the index holds plaintext
            // message text. The setting is per connection, so it is set on every open.
            db.executeFast("PRAGMA secure_delete = ON").stepThis().dispose()
            // Temporary tables and indexes that SQLite builds, for example while sorting, are kept
            // in memory rather than written to disk files.
            db.executeFast("PRAGMA temp_store = MEMORY").stepThis().dispose()
            // WAL mode is persisted in the db file.
            db.executeFast("PRAGMA journal_mode = WAL").stepThis().dispose()
            // The primary key leads with acc, which serves the per-account filters and the ORDER
            // BY dialog_id, mid used by the fetches.
            db.executeFast("CREATE TABLE IF NOT EXISTS msg_text(acc INTEGER, dialog_id INTEGER, mid INTEGER, date INTEGER, text TEXT, PRIMARY KEY(acc, dialog_id, mid))").stepThis().dispose()
            db.executeFast("CREATE TABLE IF NOT EXISTS msg_vec(acc INTEGER, dialog_id INTEGER, mid INTEGER, dim INTEGER, vec BLOB, PRIMARY KEY(acc, dialog_id, mid))").stepThis().dispose()
            db.executeFast("CREATE TABLE IF NOT EXISTS meta(k TEXT PRIMARY KEY, v TEXT)").stepThis().dispose()
            // acc is the leading PK column, so a separate index on it only duplicates writes.
            db.executeFast("DROP INDEX IF EXISTS msg_vec_acc").stepThis().dispose()
            // Pending-embed marks: one row per message whose vector is missing or
            // stale. Upserts maintain it, so an embed pass reads only its backlog.
            db.executeFast("CREATE TABLE IF NOT EXISTS vec_dirty(acc INTEGER, dialog_id INTEGER, mid INTEGER, PRIMARY KEY(acc, dialog_id, mid))").stepThis().dispose()
            // The connection is cached only after every statement above has succeeded. If any step
            // throws, the exception is logged and null is returned.
            database = db
            return db
        } catch (e: Exception) {
            FileLog.e(e)
            return null
        }
    }

    /**
     * A null database skips the block silently, and exceptions are logged and swallowed, so
     * callers of the write methods never learn that a write failed.
     */
    internal fun withDb(block: (SQLiteDatabase) -> Unit) {
        try {
            val db = ensureDatabase()
            if (db != null) {
                block(db)
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    private fun <T> query(block: (SQLiteDatabase) -> T, callback: (T) -> Unit) {
        queue.postRunnable {
            // result stays null when the database is missing or block throws, and then no callback
            // is posted to the UI thread.
            var result: T? = null
            try {
                val db = ensureDatabase()
                if (db != null) {
                    result = block(db)
                }
            } catch (e: Exception) {
                FileLog.e(e)
            }
            val value = result
            if (value != null) {
                AndroidUtilities.runOnUIThread { callback(value) }
            }
        }
    }

    /**
     * This is public, so other code can queue a task that calls the *Now helpers on the same queue
     * as the store's own writes.
     */
    fun postToQueue(block: () -> Unit) {
        queue.postRunnable(Runnable { block() })
    }
}
