package org.sylelin.badges

/**
 * Время последнего фетча источника и флаг принудительного обновления.
 */
class SourceFetchTime {
    @Volatile var fetchedMs: Long = 0
        private set
    @Volatile private var forced = false

    val isForced: Boolean get() = forced

    /** true, если с последнего фетча прошло не меньше intervalMs. */
    fun isOlderThan(nowMs: Long, intervalMs: Long): Boolean = nowMs - fetchedMs >= intervalMs

    /** Ставит флаг принудительного фетча, если данные старше интервала. */
    fun requestIfOlderThan(nowMs: Long, intervalMs: Long) {
        // Example: fetchedMs 0 with interval 60000 counts as stale at now ≥ 60000. A zero
        // fetchedMs therefore always counts as stale.
        if (isOlderThan(nowMs, intervalMs)) {
            forced = true
        }
    }

    /** Сбрасывает флаг; true, если он был установлен. */
    fun consumeForced(): Boolean {
        // The check and the reset are separate steps, so two threads can both read true and both
        // get true.
        if (!forced) return false
        forced = false
        return true
    }

    fun markFetchedAt(fetchedMs: Long) {
        this.fetchedMs = fetchedMs
    }
}
