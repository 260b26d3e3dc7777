package org.sylelin.search

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import org.sylelin.SQLite.SQLiteDatabase
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.UserConfig
import org.sylelin.modules.privacy.Privacy

/**
 * Background backfill: walks the account's local cache (cache4.db) and fills the search store with
 * the decoded text of its messages. It is resumable by a (uid, mid) keyset cursor saved in the store
 * meta, and only one backfill runs at a time.
 *
 * Every step runs on the HeliSearchStore queue; the tables (messages_v2 then messages_topics) are
 * scanned page by page, and the account is marked done once both are finished.
 */
object HistoryIndexer {
    private val running = AtomicBoolean(false)

    @Volatile
    private var listener: ((Int, Boolean) -> Unit)? = null
    fun setListener(listener: ((Int, Boolean) -> Unit)?) {
        this.listener = listener
    }

    fun isRunning(): Boolean {
        return running.get()
    }

    fun start(currentAccount: Int, force: Boolean = false) {
        if (!SearchConfig.isEnabled(currentAccount)) return
        // The flag is claimed before any queue work is posted, so a second start while a backfill
        // is pending or running returns without effect.
        if (!running.compareAndSet(false, true)) return
        val uid = try {
            UserConfig.getInstance(currentAccount).clientUserId
        } catch (e: Exception) {
            0L
        }
        // A zero uid means no logged-in user; the flag is released here because no queue task will
        // ever call finish.
        if (uid == 0L) {
            running.set(false)
            return
        }
        HeliSearchStore.postToQueue { begin(currentAccount, uid, force) }
    }

    fun stop() {
        running.set(false)
    }

    /** Ticked at most ~once a second so a long backfill moves the progress UI without being noisy. */
    @Volatile
    private var lastNotifyMs = 0L

    /**
     * The callback is read once, so a listener cleared concurrently cannot turn into a null call
     * on the UI thread.
     */
    private fun notifyProgress(total: Int, running: Boolean) {
        val callback = listener ?: return
        AndroidUtilities.runOnUIThread { callback.invoke(total, running) }
    }

    private const val PAGE = 200

    // Source tables in cache4.db, backfilled in this order.
    private val TABLES = arrayOf("messages_v2", "messages_topics")

    // Resume-cursor meta key suffix for each table, kept distinct so each resumes independently.
    private val META_KEYS = arrayOf("v2", "topics")

    // Cross-step indexing state. Owned by the HeliSearchStore queue; one account, one backfill at a time.
    private var messagesDb: SQLiteDatabase? = null
    private var tableIndex = 0
    private var lastUid = 0L
    /**
     * Int.MIN_VALUE sorts below every mid, so the first page of a table starts with the first row
     * of the lowest uid.
     */
    private var lastMid = Int.MIN_VALUE
    private var pendingBatch = ArrayList<HeliSearchStore.TextRow>(PAGE)
    private var indexedTotal = 0

    private fun metaKey(uid: Long, tableIdx: Int) = "backfill.$uid.${META_KEYS[tableIdx]}"

    /** Loads the saved resume cursor for the given table, or starts from the beginning when none is stored. */
    private fun loadCursor(store: SQLiteDatabase, uid: Long, tableIdx: Int) {
        lastUid = Long.MIN_VALUE
        lastMid = Int.MIN_VALUE
        val raw = HeliSearchStore.metaNow(store, metaKey(uid, tableIdx))
        if (!raw.isNullOrEmpty()) {
            val p = raw.split(':')
            // A value that does not split into exactly two parts, such as the empty string written
            // by a forced re-index, leaves the cursor at the start.
            if (p.size == 2) {
                lastUid = p[0].toLongOrNull() ?: 0L
                lastMid = p[1].toIntOrNull() ?: Int.MIN_VALUE
            }
        }
    }

    /** Queue-thread opener: honors `force`, early-outs when already done, otherwise opens cache4.db. */
    private fun begin(currentAccount: Int, uid: Long, force: Boolean) {
        try {
            var done = true
            HeliSearchStore.withDb { store ->
                if (force) {
                    // Re-index: drop the resume cursors AND the done flag so the whole
                    // local history gets indexed again from zero.
                    HeliSearchStore.setMetaNow(store, "backfill.$uid.v2", "")
                    // These keys must stay equal to metaKey(uid, 0) and metaKey(uid, 1), or a
                    // forced run would resume from an old cursor.
                    HeliSearchStore.setMetaNow(store, "backfill.$uid.topics", "")
                    HeliSearchStore.setMetaNow(store, "backfill.$uid.done", "")
                }
                if (HeliSearchStore.metaNow(store, "backfill.$uid.done") == "1") {
                    return@withDb
                }
                val cache = accountFilesDir(currentAccount)?.let { File(it, "cache4.db") }
                if (cache == null || !cache.exists()) {
                    return@withDb
                }
                var db: SQLiteDatabase? = null
                try {
                    db = SQLiteDatabase(cache.path)
                } catch (e: Exception) {
                    FileLog.e(e)
                }
                if (db == null) {
                    return@withDb
                }
                // Cross-step state is reset only after the cache opens, so an early return leaves
                // the previous values in place; finish still runs and clears the flag.
                messagesDb = db
                tableIndex = 0
                indexedTotal = 0
                lastNotifyMs = 0L
                pendingBatch = ArrayList(PAGE)
                loadCursor(store, uid, 0)
                done = false
            }
            if (done) {
                finish(uid, closeDb = true, notify = true)
            } else {
                pump(uid)
            }
        } catch (e: Exception) {
            FileLog.e(e)
            finish(uid, closeDb = true, notify = true)
        }
    }

    /** Queue-thread teardown: mark idle, close the cache db, optionally report completion. */
    private fun finish(uid: Long, closeDb: Boolean, notify: Boolean) {
        running.set(false)
        if (closeDb) {
            try {
                messagesDb?.close()
            } catch (e: Exception) {
                FileLog.e(e)
            }
            messagesDb = null
        }
        if (notify) notifyProgress(indexedTotal, false)
    }

    /**
     * One bounded step, then re-post. Each page is its own queue task instead of a loop or a
     * nested call, so other queue work can run in between and the stack does not grow per page.
     */
    private fun pump(uid: Long) {
        val src = messagesDb
        // stop() only clears the flag, so the next pump step notices it here and closes the cache
        // db on the queue thread.
        if (!running.get() || src == null) {
            finish(uid, closeDb = true, notify = true)
            return
        }
        try {
            var finished = false
            HeliSearchStore.withDb { store ->
                val advanced = scanPage(src, store, uid, TABLES[tableIndex])
                // When a table ends, the remaining partial batch is flushed before moving on, so
                // rows are never carried over into the next table's cursor.
                if (advanced) {
                    flushBatch(store, uid)
                    tableIndex++
                    if (tableIndex < TABLES.size) {
                        loadCursor(store, uid, tableIndex)
                    } else {
                        // The done flag is written only after both tables are exhausted; a crash
                        // before this point resumes from the saved cursors.
                        HeliSearchStore.setMetaNow(store, "backfill.$uid.done", "1")
                        HeliSearchStore.setMetaNow(store, "backfill.$uid.count", indexedTotal.toString())
                        finished = true
                    }
                } else {
                    // Page not exhausted: the buffered rows are flushed with the cursor, so a stop
                    // between pages loses none of them.
                    flushBatch(store, uid)
                    HeliSearchStore.setMetaNow(store, metaKey(uid, tableIndex), "$lastUid:$lastMid")
                }
            }
            if (finished) {
                finish(uid, closeDb = true, notify = true)
                return
            }
            if (running.get()) {
                val now = System.currentTimeMillis()
                // At most one progress callback per second; for example, steps at 0.3 s and 0.8 s
                // after the last notify post nothing.
                if (now - lastNotifyMs >= 1000L) {
                    lastNotifyMs = now
                    notifyProgress(indexedTotal, true)
                }
                HeliSearchStore.postToQueue { pump(uid) }
            } else {
                finish(uid, closeDb = true, notify = true)
            }
        } catch (e: Exception) {
            FileLog.e(e)
            finish(uid, closeDb = true, notify = true)
        }
    }

    private fun flushBatch(store: SQLiteDatabase, uid: Long) {
        if (pendingBatch.isNotEmpty()) {
            HeliSearchStore.upsertTextsNow(store, uid, pendingBatch)
            indexedTotal += pendingBatch.size
            pendingBatch.clear()
        }
    }

    /** One page after the cursor; decodes rows and buffers their text in the pending batch. Returns true when the table is exhausted. */
    private fun scanPage(
        src: SQLiteDatabase,
        store: SQLiteDatabase,
        uid: Long,
        table: String,
    ): Boolean {
        var rows = 0
        val cursor = src.queryFinalized(
            "SELECT uid, mid, date, data FROM $table WHERE (uid, mid) > (?, ?) ORDER BY uid, mid LIMIT ?",
            lastUid, lastMid, PAGE
        )
        try {
            while (cursor.next()) {
                rows++
                val rowUid = cursor.longValue(0)
                val rowMid = cursor.intValue(1)
                val rowDate = cursor.intValue(2)
                // The cursor advances for every row read, including rows skipped below, so
                // undecodable or textless rows are not fetched again.
                lastUid = rowUid; lastMid = rowMid
                val data = try {
                    cursor.byteArrayValue(3)
                } catch (e: Exception) {
                    null
                } ?: continue
                val message = try {
                    Privacy.hooks().decodeMessage(data, uid)
                } catch (e: Exception) {
                    null
                } ?: continue
                val text = MessageText.extract(message) ?: continue
                pendingBatch.add(HeliSearchStore.TextRow(rowUid, rowMid, rowDate, text))
                // Flushing and checkpointing at the same moment means a restart resumes after rows
                // that are already stored.
                if (pendingBatch.size >= PAGE) {
                    flushBatch(store, uid)
                    // Checkpoint the cursor together with the flushed batch.
                    HeliSearchStore.setMetaNow(store, metaKey(uid, tableIndex), "$lastUid:$lastMid")
                }
            }
        } finally {
            cursor.dispose()
        }
        // A short page means the table is exhausted; an exactly full final page costs one more,
        // empty, query.
        return rows < PAGE
    }

    private fun accountFilesDir(currentAccount: Int): File? {
        return try {
            val base = ApplicationLoader.getFilesDirFixed()
            // Account 0 uses the base files dir; other accounts use the subfolder accountN, for
            // example account2.
            if (currentAccount != 0) File(base, "account$currentAccount") else base
        } catch (e: Exception) {
            FileLog.e(e)
            null
        }
    }
}
