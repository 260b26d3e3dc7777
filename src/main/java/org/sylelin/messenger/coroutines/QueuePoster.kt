package org.sylelin.messenger.coroutines

/**
 * Очередь, в которую [QueueCoroutineDispatcher] ставит задачи.
 *
 * [post] и [postDelayed] возвращают false, если очередь не приняла задачу.
 */
interface QueuePoster {
    /**
     * Returns false when the queue did not accept the task; the dispatcher then falls back to
     * Dispatchers.IO.
     */
    fun post(block: Runnable): Boolean

    fun postDelayed(block: Runnable, timeMillis: Long): Boolean

    fun cancel(block: Runnable)
}
