/*
 * Queued coroutine block. Before running, it detaches the Job completion handler that would
 * otherwise remove it from the queue, then runs the block with its dispatcher marked as current.
 */
package org.sylelin.messenger.coroutines

import kotlinx.coroutines.DisposableHandle

/**
 * Задача очереди. Пока она не запущена, обработчик завершения Job может снять её из очереди;
 * при запуске этот обработчик снимается.
 */
internal class QueueRunnable(
    private val dispatcher: QueueCoroutineDispatcher,
    private val block: Runnable
) : Runnable {
    private val handleLock = Any()
    private var completionHandle: DisposableHandle? = null
    private var hasRun = false

    /**
     * The handler can arrive after run has started. handleLock orders this against run, so in that
     * case the handler is disposed at once instead of being stored.
     */
    fun attachCompletionHandle(completionHandle: DisposableHandle) {
        val alreadyRun = synchronized(handleLock) {
            if (hasRun) {
                true
            } else {
                this.completionHandle = completionHandle
                false
            }
        }
        if (alreadyRun) completionHandle.dispose()
    }

    override fun run() {
        val handle = synchronized(handleLock) {
            hasRun = true
            completionHandle.also { completionHandle = null }
        }
        // The handle is disposed outside the lock, so its dispose never runs while handleLock is
        // held.
        handle?.dispose()

        val previous = dispatcher.enterQueue()
        try {
            block.run()
        } finally {
            dispatcher.leaveQueue(previous)
        }
    }
}
