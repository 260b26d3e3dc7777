package org.sylelin.keeper

/** Page callback of a history sync pass: schedules the next step or reschedules the sync. */
class KeeperHistorySyncRunPassClosure(
    private val doDeep: Boolean,
    private val account: Int,
    private val uid: Long,
    private val dialogs: List<Long>,
    private val index: Int,
    private val deepDone: Int,
) : KeeperHistorySync.PageCb {

    /**
     * The pass moves to the next dialog; deepDone counts only steps made in deep mode.
     */
    override fun ok() {
        // Pause before the next step, longer in deep mode, plus up to 1.5 s of jitter.
        val delay = if (doDeep) 10000L else 3000L
        // The pause is 3 s, or 10 s in deep mode, plus a random extra of up to 1.5 s.
        KeeperHistorySync.queue.postRunnable({
            KeeperHistorySync.runPass(account, uid, dialogs, index + 1, if (doDeep) deepDone + 1 else deepDone)
        }, delay + (Math.random() * 1500.0).toLong())
    }

    /**
     * The rest of this pass is dropped and the whole sync is rescheduled after the given delay.
     */
    override fun tired(delay: Long) {
        KeeperHistorySync.schedule(account, uid, delay)
    }
}
