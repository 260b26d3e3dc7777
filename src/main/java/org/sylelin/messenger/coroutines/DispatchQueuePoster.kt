/*
 * Forwards QueuePoster calls one-to-one onto a DispatchQueue, returning postRunnable's Boolean
 * unchanged.
 */
package org.sylelin.messenger.coroutines

import org.sylelin.messenger.DispatchQueue

/** Адаптер [DispatchQueue] под [QueuePoster] – для диспетчера, привязанного к очереди. */
internal class DispatchQueuePoster(private val queue: DispatchQueue) : QueuePoster {
    override fun post(runnable: Runnable): Boolean = queue.postRunnable(runnable)
    override fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean = queue.postRunnable(runnable, delayMillis)
    override fun cancel(runnable: Runnable) = queue.cancelRunnable(runnable)
}
