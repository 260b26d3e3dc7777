package org.sylelin.messenger.coroutines

import android.os.Handler

/** Адаптер [Handler] под [QueuePoster] – для диспетчера, привязанного к потоку handler'а. */
internal class HandlerPoster(private val handler: Handler) : QueuePoster {
    override fun post(block: Runnable): Boolean = handler.post(block)
    override fun postDelayed(block: Runnable, timeMillis: Long): Boolean = handler.postDelayed(block, timeMillis)
    override fun cancel(block: Runnable) = handler.removeCallbacks(block)
}
