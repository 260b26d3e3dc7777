package org.sylelin.diagnostics

import org.sylelin.messenger.FileLog

/**
 * Background drain loop for [ReportQueue]: one long-lived daemon thread that
 * uploads queued reports one at a time, up to [DRAIN_CAP] per wake. Sent,
 * dropped and rate-limited entries are removed from the queue; a retryable
 * failure backs off and ends the current drain.
 *
 * The loop sleeps (never spins) whenever it cannot make progress — empty queue,
 * reporting disabled, or offline — and is signalled awake by [kick]. All
 * collaborators are injected. Every iteration swallows [Throwable]: a failure
 * must never kill the thread. The thread never exits.
 */
internal class Uploader(
    private val queue: ReportQueue,
    private val isEnabled: () -> Boolean,
    private val isOnline: () -> Boolean,
    /** Whether the platform supports uploading. */
    private val isUploadSupported: () -> Boolean,
    private val post: (url: String, body: ByteArray) -> SendResult,
    private val clock: () -> Long = System::currentTimeMillis,
    private val limiter: RateLimiter = RateLimiter(),
) {

    /** Number of consecutive retryable send failures, used for backoff. */
    private var attempt = 0

    @Volatile
    private var running = false

    @Volatile
    private var signalled = false

    private val lock = Object()

    /** Human-readable drain state. */
    @Volatile
    var lastStatus: String = "idle"
        private set

    /** Starts the drain thread. Idempotent — a second call only wakes it. */
    fun start() {
        synchronized(lock) {
            // The running check and the thread creation share the lock, so only one drain thread
            // is ever started.
            if (running) return
            running = true
            val thread = Thread(::loop, "heli-diagnostics-upload")
            // A daemon thread does not keep the process alive.
            thread.isDaemon = true
            thread.priority = Thread.MIN_PRIORITY
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, t ->
                FileLog.e("HeliDiagnostics: uploader thread died", t)
            }
            thread.start()
        }
        // Wake the loop so it drains the persisted queue right away.
        kick()
    }

    /** Wakes the drain loop to re-check the queue. Safe from any thread. */
    fun kick() {
        synchronized(lock) {
            signalled = true
            lock.notifyAll()
        }
    }

    private fun loop() {
        while (isRunning()) {
            try {
                // A kick or the poll timeout both lead to a drain, so queued items and retries
                // resume by themselves.
                waitForWork()
                if (!isEnabled()) continue
                // The unsupported and offline branches sleep on the lock, so a kick cuts the wait
                // short.
                if (!isUploadSupported()) {
                    // Re-check rarely.
                    lastStatus = "unsupported_api"
                    sleepInterruptibly(300_000)
                    continue
                }
                if (!isOnline()) {
                    lastStatus = "offline"
                    sleepInterruptibly(60_000)
                    continue
                }
                val drained = drain()
                // A drain that ends in RETRY after sending others still returns more than zero,
                // which clears the streak.
                if (drained > 0) attempt = 0 // Progress resets the backoff streak.
                // A send failure returned from drain(); backoff already slept there.
            } catch (t: Throwable) {
                // Defensive: never let the thread die.
                try {
                    FileLog.e("HeliDiagnostics: uploader loop", t)
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    /**
     * Blocks until signalled or the poll interval elapses. Returns whether the
     * wake was a [kick] (true) or a timeout (false). The flag is consumed so a
     * signal raised before the wait is not lost.
     */
    private fun waitForWork(): Boolean {
        synchronized(lock) {
            // Skipping the wait when a kick is already pending keeps a signal raised between
            // iterations from being missed.
            if (!signalled) {
                try {
                    lock.wait(POLL_INTERVAL_MS)
                } catch (interrupted: InterruptedException) {
                    // Fall through; the caller re-checks state.
                }
            }
            val woke = signalled
            signalled = false
            return woke
        }
    }

    /**
     * Sends up to [DRAIN_CAP] entries oldest-first, re-checking state between
     * sends so a mid-drain opt-out or connectivity loss stops quickly. Returns
     * the number of entries handled; on a retryable failure it sleeps the
     * backoff and returns early. Rate-limited and unencodable entries are
     * removed without being sent.
     */
    private fun drain(): Int {
        var processed = 0
        // State is checked before each send so that an opt-out or lost connection stops the drain
        // after the report currently in flight.
        while (processed < DRAIN_CAP && isRunning() && isEnabled() && isOnline()) {
            val entry = queue.peekOldest() ?: break
            // A report refused by the limiter is deleted, not kept for later, and still counts
            // toward DRAIN_CAP.
            if (!limiter.tryAcquire(clock(), entry.report.signature)) {
                queue.remove(entry)
                lastStatus = "rate_limited"
            } else {
                val body: ByteArray = try {
                    Report.toJson(entry.report).toByteArray(Charsets.UTF_8)
                } catch (t: Throwable) {
                    // A report that cannot be encoded will never succeed, so it is removed instead
                    // of blocking the head of the queue.
                    queue.remove(entry)
                    processed++
                    continue
                }
                val sendResult = try {
                    post("/v1/crashes", body)
                } catch (t: Throwable) {
                    SendResult(-1)
                }
                when (classifySendCode(sendResult.code)) {
                    SendOutcome.SENT -> {
                        queue.remove(entry)
                        lastStatus = "sent"
                    }
                    SendOutcome.DROP -> {
                        queue.remove(entry)
                        lastStatus = "dropped"
                    }
                    SendOutcome.RETRY -> {
                        // attempt is used zero-based for the first delay; it is reset only in loop
                        // when a later drain makes progress.
                        attempt++
                        lastStatus = "retry"
                        // The wait happens on the shared lock, so a kick ends the backoff early.
                        sleepInterruptibly(Backoff.effectiveRetryDelayMs(attempt - 1, sendResult.retryAfterMs))
                        // Returning right after a retryable failure leaves the entry at the head
                        // so it is tried first on the next wake.
                        return processed
                    }
                }
            }
            processed++
        }
        return processed
    }

    /**
     * Interruptible sleep for backoff/offline waits, so [kick] stays
     * responsive. Never throws.
     */
    private fun sleepInterruptibly(millis: Long) {
        if (millis <= 0) return
        synchronized(lock) {
            try {
                lock.wait(millis)
            } catch (interrupted: InterruptedException) {
                // Caller re-checks state on the next loop iteration.
            }
        }
    }

    private fun isRunning(): Boolean = running

    companion object {
        private const val POLL_INTERVAL_MS = 5 * 60 * 1000L

        // Bounds how many entries one wake handles.
        private const val DRAIN_CAP = 8
    }
}
