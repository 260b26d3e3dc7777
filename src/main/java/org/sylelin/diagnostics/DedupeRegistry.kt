package org.sylelin.diagnostics

/**
 * In-memory counting deduplication by fingerprint.
 *
 * The first occurrence in a [windowMs] window is reported; repeats only bump the local counter
 * and, once the window elapses, a single occurrence is reported again.
 *
 * Bounded: caps the number of distinct fingerprints and evicts the stalest entry — a crash
 * loop on one signature cannot accumulate unbounded state.
 */
internal class DedupeRegistry(
    private val windowMs: Long,
    private val maxEntries: Int = 512,
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    private class Entry {
        var lastReportedAt: Long = 0
        var seen: Int = 0
    }

    private val entries = HashMap<String, Entry>(64)

    /**
     * Records an occurrence of [key].
     *
     * @return `true` when this occurrence should be reported (first in the window),
     *   `false` when it only bumps the counter.
     */
    @Synchronized
    fun shouldReport(key: String): Boolean {
        val t = now()
        val entry = entries[key]
        if (entry == null) {
            // Evicting before insert keeps the map at no more than maxEntries; a new key always
            // gets in.
            if (entries.size >= maxEntries) evictOldest()
            val e = Entry()
            e.seen = 1
            e.lastReportedAt = t
            entries[key] = e
            return true
        }
        // Incremented even when suppressed, so the count covers every occurrence, not just
        // reported ones.
        entry.seen++
        val elapsed = t - entry.lastReportedAt
        // With windowMs 60000, a repeat at 59999 ms is suppressed and one at 60000 ms is reported
        // and restarts the window.
        if (elapsed >= windowMs) {
            entry.lastReportedAt = t
            return true
        }
        return false
    }

    /** Drops the least-recently-reported signature to make room. */
    private fun evictOldest() {
        var oldestKey: String? = null
        var oldestAt = Long.MAX_VALUE
        for ((k, v) in entries) {
            // Strict less-than keeps the first of equal timestamps; HashMap order decides which
            // that is.
            if (v.lastReportedAt < oldestAt) {
                oldestAt = v.lastReportedAt
                oldestKey = k
            }
        }
        if (oldestKey != null) entries.remove(oldestKey)
    }
}
