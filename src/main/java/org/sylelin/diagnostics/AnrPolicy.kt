/*
 * Holds the pure decisions for the watchdog. Checks run only while in foreground and at least 20 s
 * after process start, and a ping counts as an ANR only while the generation is unchanged and the
 * ping's id is above the last acknowledged id.
 */
package org.sylelin.diagnostics

object AnrPolicy {
    private const val ANR_STARTUP_GRACE_MS = 20_000L

    fun shouldCheck(processStartMs: Long, now: Long, isForeground: Boolean): Boolean {
        if (!isForeground) return false
        return now - processStartMs >= ANR_STARTUP_GRACE_MS
    }

    fun onForegroundEntered(generation: Int): Int = generation + 1

    fun isAnr(
        processStartMs: Long,
        now: Long,
        isForeground: Boolean,
        generation: Int,
        startedGeneration: Int,
        pingId: Long,
        acknowledgedPingId: Long,
    ): Boolean {
        if (!shouldCheck(processStartMs, now, isForeground)) return false
        if (generation != startedGeneration) return false
        return acknowledgedPingId < pingId
    }
}
