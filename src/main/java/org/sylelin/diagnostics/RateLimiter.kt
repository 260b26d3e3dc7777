package org.sylelin.diagnostics

/**
 * Limity szybkości raportów, testowalne bez Androida.
 *
 * Dwa niezależne ograniczenia w oknie czasowym: łączne i na sygnaturę. Gdy brak
 * miejsca, raport odpada.
 */
class RateLimiter(
    private val maxPerHour: Int = 12,
    private val maxPerSignaturePerHour: Int = 3,
    private val windowMs: Long = 3_600_000L,
) {
    private val global = ArrayDeque<Long>()
    private val perSignature = HashMap<String, ArrayDeque<Long>>(32)

    /** Rezerwuj sygnaturę w oknie; zwraca czy zdarzenie przechodzi. */
    @Synchronized
    fun tryAcquire(nowMs: Long, signature: String): Boolean {
        // Expired timestamps are dropped first so both limits count only the current window.
        prune(nowMs)
        if (global.size >= maxPerHour) return false
        val bucket = perSignature.getOrPut(signature) { ArrayDeque() }
        // The global check precedes the bucket check; a refusal records nothing, yet an empty
        // bucket may be left until the next prune.
        if (bucket.size >= maxPerSignaturePerHour) return false
        global.addLast(nowMs)
        bucket.addLast(nowMs)
        // Ograniczenie liczby sygnatur, żeby mapa nie rosła bez granicy.
        if (perSignature.size > 256) evictOldestSignature()
        return true
    }

    private fun prune(nowMs: Long) {
        val cutoff = nowMs - windowMs
        // An entry exactly windowMs old counts as expired because the comparison is <=.
        while (global.isNotEmpty() && global.first() <= cutoff) global.removeFirst()
        val it = perSignature.entries.iterator()
        while (it.hasNext()) {
            val dq = it.next().value
            while (dq.isNotEmpty() && dq.first() <= cutoff) dq.removeFirst()
            if (dq.isEmpty()) it.remove()
        }
    }

    private fun evictOldestSignature() {
        var oldestKey: String? = null
        var oldestAt = Long.MAX_VALUE
        for ((k, dq) in perSignature) {
            // An empty bucket is removed at once, without scanning further.
            if (dq.isEmpty()) {
                oldestKey = k
                break
            }
            val first = dq.first()
            if (first < oldestAt) {
                oldestAt = first
                oldestKey = k
            }
        }
        oldestKey?.let { perSignature.remove(it) }
    }

    companion object
}
