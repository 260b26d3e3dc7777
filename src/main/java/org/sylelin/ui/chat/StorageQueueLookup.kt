package org.sylelin.ui.chat

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.MessagesStorage

/**
 * Synchronous-with-timeout query onto the [MessagesStorage] storage queue.
 *
 *  - [start] posts the read onto the storage queue, recording a result and counting the latch
 *    down in a `try`/`finally` so the waiter is released even if [read] throws;
 *  - [awaitOrNull] waits up to a timeout; on timeout the in-flight read is *abandoned* and,
 *    once it finishes, its result is handed to [onLateResult] on the storage-queue thread.
 *
 * @param R the result the storage-queue read produces.
 */
internal class StorageQueueLookup<R>(
    private val read: (MessagesStorage) -> R,
    private val onLateResult: (R) -> Unit
) {
    private val latch = CountDownLatch(1)

    // Written only on the storage-queue thread (in [start]), then read by the UI thread (in
    // [awaitOrNull]) after the latch count-down.
    @Volatile
    private var result: R? = null

    // Set once by whichever side gets there first: the storage thread when its result is ready,
    // or the waiter when it gives up. The loser of that race knows the other side is done.
    private val settled = AtomicBoolean(false)

    /**
     * Posts the read onto the storage queue of [storage].
     */
    fun start(storage: MessagesStorage) {
        storage.storageQueue.postRunnable {
            val late: Boolean
            try {
                result = read(storage)
            } finally {
                // Always release the waiter — never deadlock — even if the read throws. It takes
                // the result unless it has already given up.
                latch.countDown()
                late = !settled.compareAndSet(false, true)
            }
            if (late) {
                // The waiter already timed out; hand the late result to the caller on the
                // storage-queue thread we're on. Each result is delivered exactly once.
                @Suppress("UNCHECKED_CAST")
                onLateResult(result as R)
            }
        }
    }

    /**
     * UI-thread wait, bounded by [timeoutMs]. Returns the read result, or `null` if it didn't
     * finish in time (the read keeps running; its result is handled by [onLateResult]).
     */
    fun awaitOrNull(timeoutMs: Long): R? {
        // An interrupted wait is logged and treated like a timeout.
        val finished = try {
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            FileLog.e(e)
            false
        }
        // Timed out: leave the read running, but mark it so the storage-queue branch delivers
        // the late result instead of us. If the read settled first, its result is ours.
        if (finished || !settled.compareAndSet(false, true)) {
            return result
        }
        // The caller must not use a null return as "no data", since onLateResult still fires
        // later on the storage-queue thread.
        return null
    }
}
