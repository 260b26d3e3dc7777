/*
 * Runs coroutine blocks and delayed resumptions on a QueuePoster queue and marks this queue as
 * current while they run. dispatch wraps each block in a QueueRunnable, and delays and timeouts
 * wrap theirs in QueueTimeoutRunnable. Both wrappers call enterQueue before the block and
 * leaveQueue after it, so isDispatchNeeded skips redispatch while code is already running on this
 * queue. If a posted block's Job completes before the block runs, the block is withdrawn through
 * poster.cancel.
 */
package org.sylelin.messenger.coroutines

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/**
 * [CoroutineDispatcher] поверх очереди [QueuePoster].
 *
 * Задачи и отложенные возобновления ставятся в очередь через [QueuePoster.post]/[QueuePoster.postDelayed].
 * Пока задача выполняется, текущей считается эта очередь, и повторная диспетчеризация внутри неё не нужна.
 * Если очередь не приняла задачу, корутина отменяется, а блок выполняется в [Dispatchers.IO].
 */
@OptIn(InternalCoroutinesApi::class)
internal class QueueCoroutineDispatcher(
    private val poster: QueuePoster,
    private val queueIdentity: Any
) : CoroutineDispatcher(), Delay {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        val job = context[Job]
        val queued = QueueRunnable(this, block)
        // Only an accepted task gets a completion handler. If the Job ends before the task runs,
        // the handler removes the task from the queue, and QueueRunnable disposes the handler once
        // the task starts.
        if (poster.post(queued)) {
            if (job != null) {
                queued.attachCompletionHandle(job.invokeOnCompletion { poster.cancel(queued) })
            }
        } else {
            // After the context is cancelled, the rejected block still runs on Dispatchers.IO. The
            // coroutine is therefore resumed and sees the cancellation.
            context.cancel(CancellationException("Задача отклонена: очередь $queueIdentity закрыта"))
            Dispatchers.IO.dispatch(context, block)
        }
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val runnable = QueueTimeoutRunnable(
            dispatcher = this,
            block = Runnable { continuation.resumeOnceOnQueue() }
        )
        // If the continuation is cancelled before the delay elapses, the pending runnable is
        // withdrawn. Once the runnable has started, it is left alone.
        poster.postDelayed(runnable, timeMillis)
        continuation.invokeOnCancellation { runnable.cancelIfPending() }
    }

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        val runnable = QueueTimeoutRunnable(this, block)
        poster.postDelayed(runnable, timeMillis)
        return DisposableHandle { runnable.cancelIfPending() }
    }

    /**
     * This compares identity, not equality: dispatch is skipped only when the current marker is
     * this exact queueIdentity object.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean = currentQueue.get() !== queueIdentity

    fun cancelPosted(block: Runnable) {
        poster.cancel(block)
    }

    /**
     * Returns the previous marker so that nested entries restore it. For example, if a block on
     * queue A enters queue B, leaveQueue sets the marker back to A.
     */
    fun enterQueue(): Any? = currentQueue.get().also { currentQueue.set(queueIdentity) }

    fun leaveQueue(previous: Any?) {
        currentQueue.set(previous)
    }
}
