/*
 * Detects main-thread stalls. Each second a daemon thread posts a numbered ping to the main
 * looper, then waits 5 s. If the ping has not run by then, the app is in foreground and no
 * foreground/background switch has bumped the generation, it passes the main thread's stack trace
 * to onAnr. AnrGate limits this to one report per stall, and a ping that runs clears the gate. All
 * waiting happens on lock, so stop and generation bumps wake the thread at once.
 */
package org.sylelin.diagnostics

import android.os.Handler
import android.os.Looper
import org.sylelin.ui.Components.ForegroundDetector

class AnrWatchdog(
    private val onAnr: (Array<StackTraceElement>) -> Unit,
    private val processStartMs: Long,
    private val clock: () -> Long = System::currentTimeMillis,
    private val mainHandler: Handler = Handler(Looper.getMainLooper()),
) {
    private val lock = Object()
    private val gate = AnrGate()

    @Volatile
    private var running = false

    @Volatile
    private var generation = 0

    @Volatile
    private var lastPingId = 0L

    @Volatile
    private var acknowledgedPingId = 0L

    private var thread: Thread? = null

    /**
     * Both transitions bump the generation, so any switch makes an in-flight ping ineligible to
     * count as an ANR.
     */
    private val foregroundListener = object : ForegroundDetector.Listener {
        override fun onBecameForeground() = bumpGeneration()
        override fun onBecameBackground() = bumpGeneration()
    }

    fun start() {
        synchronized(lock) {
            // Calling start again while running does nothing, so no second thread is created.
            if (running) return
            running = true
            runCatching { ForegroundDetector.getInstance()?.addListener(foregroundListener) }
            thread = Thread({ loop() }, "heli-anr-watchdog").apply {
                isDaemon = true
                priority = Thread.MIN_PRIORITY
                start()
            }
        }
    }

    fun stop() {
        synchronized(lock) {
            running = false
            // Wakes a waiting sleepInterruptibly so the loop exits without sitting out the rest of
            // its 5 s deadline.
            lock.notifyAll()
        }
        runCatching { ForegroundDetector.getInstance()?.removeListener(foregroundListener) }
    }

    val isRunning: Boolean get() = running

    private fun bumpGeneration() {
        synchronized(lock) {
            generation = AnrPolicy.onForegroundEntered(generation)
            // An early wake during the deadline wait reaches isAnr with a changed generation, so
            // isAnr returns false.
            lock.notifyAll()
        }
    }

    private fun loop() {
        while (running) {
            runCatching {
                if (!sleepInterruptibly(PING_PERIOD_MS)) return@runCatching
                if (!running) return@runCatching
                val now = clock()
                if (!AnrPolicy.shouldCheck(processStartMs, now, isForeground())) {
                    return@runCatching
                }
                val startedGeneration = generation
                // lastPingId is only written on this thread, so the increment does not race.
                val pingId = ++lastPingId
                postPing(pingId)
                if (!sleepInterruptibly(DEADLINE_MS)) return@runCatching
                if (!running) return@runCatching
                val stuck = AnrPolicy.isAnr(
                    processStartMs = processStartMs,
                    now = clock(),
                    isForeground = isForeground(),
                    generation = generation,
                    startedGeneration = startedGeneration,
                    pingId = pingId,
                    acknowledgedPingId = acknowledgedPingId,
                )
                // Passing the current generation means repeated stuck checks in one stall report
                // once, until the main thread runs a ping and resets the gate.
                if (gate.shouldReport(generation, stuck)) report()
            }
        }
    }

    private fun postPing(pingId: Long) {
        // This runs only when the main thread processes its queue, so acknowledging here is what
        // proves the thread is responsive.
        mainHandler.post {
            acknowledgedPingId = pingId
            gate.onRecovered()
        }
    }

    private fun report() {
        // A throwing callback is swallowed so the watchdog loop keeps running.
        runCatching { onAnr(Looper.getMainLooper().thread.stackTrace) }
    }

    private fun isForeground(): Boolean =
        runCatching { ForegroundDetector.getInstance()?.isForeground == true }.getOrDefault(false)

    /**
     * Returns false if stopped before or during the wait. An interrupt only ends the wait early,
     * and the result then depends on running alone.
     */
    private fun sleepInterruptibly(ms: Long): Boolean = synchronized(lock) {
        if (!running) return false
        try {
            lock.wait(ms)
        } catch (_: InterruptedException) {
            // Прерывание игнорируется; продолжать ли, решает running.
        }
        running
    }

    companion object {
        private const val PING_PERIOD_MS = 1_000L
        private const val DEADLINE_MS = 5_000L
    }
}
