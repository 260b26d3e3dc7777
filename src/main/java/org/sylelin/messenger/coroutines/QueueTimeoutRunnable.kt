package org.sylelin.messenger.coroutines

/** Отложенная задача очереди; [cancelIfPending] снимает её, только пока она не начала выполняться. */
internal class QueueTimeoutRunnable(
    private val dispatcher: QueueCoroutineDispatcher,
    private val block: Runnable
) : Runnable {
    @Volatile
    private var started = false

    override fun run() {
        // Set before the block so a later cancelIfPending no longer removes a running task.
        // Volatile makes the flag visible to the cancelling thread.
        started = true
        val previous = dispatcher.enterQueue()
        try {
            block.run()
        } finally {
            dispatcher.leaveQueue(previous)
        }
    }

    fun cancelIfPending() {
        if (!started) dispatcher.cancelPosted(this)
    }
}
