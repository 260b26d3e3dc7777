/*
 * Turns the account's stored message texts into embedding vectors in a background loop of up to 32
 * messages per batch. start checks the config and the signed-in user, then on the store queue
 * clears stale vectors, seeds both counters from row counts and calls pump. Each pump reads a
 * batch on the store queue, sends it to the embedding endpoint on the global queue, then goes back
 * to the store queue to write the vectors and schedule the next pump. The running flag is checked
 * at every hop, so stop ends the loop at the next check while a request already sent still
 * completes and is written.
 */
package org.sylelin.search

import java.util.concurrent.atomic.AtomicBoolean
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.Utilities

/**
 * Embeds the account's not-yet-vectorized messages into [HeliSearchStore]. Finishes without an
 * error if the feature is off or no embedding endpoint is configured. Batches via [EmbeddingClient]
 * and reports progress on the UI thread; a failed batch ends the run with its error message.
 * The run keeps the account it started with.
 */
object VectorIndexer {
    /**
     * start claims this flag with compareAndSet, and stop or finish clears it. pump reads it
     * before and after each hop to the store queue.
     */
    private val running = AtomicBoolean(false)

    @Volatile private var listener: ((embedded: Int, total: Int, running: Boolean, note: String?) -> Unit)? = null
    /**
     * These counters are set and increased on the store queue and read when building listener
     * callbacks.
     */
    @Volatile private var totalMessages = 0
    @Volatile private var embeddedMessages = 0

    fun setListener(l: ((Int, Int, Boolean, String?) -> Unit)?) { listener = l }
    fun isRunning(): Boolean = running.get()

    fun start(currentAccount: Int) {
        // When search is disabled or no endpoint is set, the listener gets a finished run with 0
        // of 0.
        if (!SearchConfig.isEnabled(currentAccount) || !EmbeddingConfig.isConfigured()) {
            finish(0, 0, null)
            return
        }
        // A start while a run is active returns without calling the listener.
        if (!running.compareAndSet(false, true)) return
        val uid = try { UserConfig.getInstance(currentAccount).clientUserId } catch (e: Exception) { 0L }
        // A failed lookup gives 0, which counts as no signed-in user. finish then clears the flag
        // claimed just above.
        if (uid == 0L) {
            finish(0, 0, null)
            return
        }
        progress(0, 0)
        HeliSearchStore.postToQueue {
            // Drop this account's vectors if the embedding model or dimension changed since they
            // were embedded; msg_text is left untouched, so the messages simply re-embed.
            HeliSearchStore.withDb { db ->
                val model = EmbeddingConfig.model()
                val dim = EmbeddingConfig.dim()
                val modelChanged = VecMath.vecIndexStale(HeliSearchStore.metaNow(db, vecModelKey(uid)), HeliSearchStore.metaNow(db, vecDimKey(uid)), model, dim)
                if (modelChanged) HeliSearchStore.deleteAllVecsNow(db, uid)
                // Meta is written on every run, so the next run compares against the current model
                // and dimension.
                HeliSearchStore.setMetaNow(db, vecModelKey(uid), model)
                HeliSearchStore.setMetaNow(db, vecDimKey(uid), dim.toString())
            }
            var total = 0
            var done = 0
            HeliSearchStore.withDb { db ->
                total = db.executeInt("SELECT COUNT(*) FROM msg_text WHERE acc = ?", uid) ?: 0
                done = db.executeInt("SELECT COUNT(*) FROM msg_vec WHERE acc = ?", uid) ?: 0
            }
            totalMessages = total
            embeddedMessages = done
            pump(currentAccount, uid)
        }
    }

    fun stop() {
        running.set(false)
    }

    /** Pump one batch, then recurse on the store queue; terminates when the backlog is empty. */
    private fun pump(currentAccount: Int, uid: Long) {
        if (!running.get()) return
        HeliSearchStore.postToQueue {
            if (!running.get()) {
                finish(embeddedMessages, totalMessages, null)
                return@postToQueue
            }
            if (!SearchConfig.isEnabled(currentAccount) || !EmbeddingConfig.isConfigured()) {
                finish(embeddedMessages, totalMessages, null)
                return@postToQueue
            }
            var batch: List<HeliSearchStore.TextRow> = emptyList()
            HeliSearchStore.withDb { db -> batch = HeliSearchStore.fetchUnembeddedNow(db, uid, 32) }
            val total = totalMessages
            if (batch.isEmpty()) {
                finish(embeddedMessages, total, null)
                return@postToQueue
            }
            // Config is read once before the hop, so every text in the batch uses the same
            // endpoint, key, model and dimension.
            val endpoint = EmbeddingConfig.endpoint()
            val apiKey = EmbeddingConfig.apiKey()
            val model = EmbeddingConfig.model()
            val dim = EmbeddingConfig.dim()
            Utilities.globalQueue.postRunnable {
                try {
                    val texts = ArrayList<String>(batch.size)
                    // Each text is cut to its first 4000 characters.
                    for (r in batch) texts.add(r.text.take(4000))
                    val vectors = EmbeddingClient.fetchEmbeddings(endpoint, apiKey, model, texts, dim)
                    val rows = ArrayList<HeliSearchStore.VecRow>(batch.size)
                    var i = 0
                    // Rows and vectors are paired by position, stopping at the shorter list. If 30
                    // vectors come back for 32 texts, only 30 rows are stored and the other 2 get
                    // no vector.
                    while (i < batch.size && i < vectors.size) {
                        rows.add(HeliSearchStore.VecRow(batch[i].dialogId, batch[i].mid, vectors[i]))
                        i++
                    }
                    // The write, the counter update and the next pump run on the store queue, so
                    // the counters are only ever changed from that queue.
                    HeliSearchStore.postToQueue {
                        HeliSearchStore.withDb { db -> HeliSearchStore.upsertVecsNow(db, uid, rows) }
                        embeddedMessages += rows.size
                        progress(embeddedMessages, total)
                        pump(currentAccount, uid)
                    }
                } catch (e: Exception) {
                    FileLog.e(e)
                    // The exception's message becomes the listener note, with a fixed text used
                    // when it is null.
                    finish(embeddedMessages, total, e.message ?: "embedding request failed")
                }
            }
        }
    }

    private fun finish(embedded: Int, total: Int, note: String?) {
        running.set(false)
        // running is cleared before the listener is called, so isRunning already returns false
        // inside that callback.
        listener?.let { l -> AndroidUtilities.runOnUIThread { l(embedded, total, false, note) } }
    }

    private fun progress(embedded: Int, total: Int) {
        listener?.let { l -> AndroidUtilities.runOnUIThread { l(embedded, total, true, null) } }
    }
}
