package org.sylelin.messenger.coroutines

import android.os.Handler

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi

import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.DispatchQueue
import org.sylelin.messenger.Utilities

/** Текущая очередь диспетчера корутин в этом потоке. */
internal val currentQueue = ThreadLocal<Any?>()

/** Возобновить continuation не более одного раза: если она уже возобновлена или отменена, ничего не делать. */
@OptIn(InternalCoroutinesApi::class)
internal fun CancellableContinuation<Unit>.resumeOnceOnQueue() {
    // tryResume returns null if the continuation is already resumed or cancelled, so a second call
    // does nothing.
    tryResume(Unit)?.let(::completeResume)
}

/** Адаптировать [DispatchQueue] в [CoroutineDispatcher] поверх [QueueCoroutineDispatcher]. */
fun DispatchQueue.asCoroutineDispatcher(): CoroutineDispatcher =
    QueueCoroutineDispatcher(DispatchQueuePoster(this), this)

/**
 * Same adaptation for a Handler; the handler itself is passed as the queue identity.
 */
fun Handler.asCoroutineDispatcher(): CoroutineDispatcher =
    QueueCoroutineDispatcher(HandlerPoster(this), this)

/** Диспетчер главного потока поверх `applicationHandler`. До [ApplicationLoader.onCreate] handler ещё нет,
 *  и обращение бросает [IllegalStateException]. */
val heliMainDispatcher: CoroutineDispatcher by lazy {
    // The lazy initializer throws and is retried on the next access until the handler exists.
    ApplicationLoader.applicationHandlerOrNull()?.asCoroutineDispatcher()
        ?: error("heliMainDispatcher: applicationHandler ещё не создан (ApplicationLoader.onCreate не отработал)")
}

/** Диспетчер очереди `stageQueue`. */
val heliStageDispatcher: CoroutineDispatcher by lazy { Utilities.stageQueue.asCoroutineDispatcher() }

/** Диспетчер очереди `globalQueue`. */
val heliGlobalDispatcher: CoroutineDispatcher by lazy { Utilities.globalQueue.asCoroutineDispatcher() }

/** Диспетчер очереди поиска (`searchQueue`). */
val heliSearchDispatcher: CoroutineDispatcher by lazy { Utilities.searchQueue.asCoroutineDispatcher() }
