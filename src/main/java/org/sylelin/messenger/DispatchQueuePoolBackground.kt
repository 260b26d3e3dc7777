/*
 * Runs independent jobs on a fixed pool of one to four daemon threads, sized by the processor
 * count, with no order between jobs.
 */
package org.sylelin.messenger

import java.util.concurrent.Executors

/** A small pool of background threads for short independent jobs. */
object DispatchQueuePoolBackground {
    private val pool = Executors.newFixedThreadPool(Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors()))) { r ->
        Thread(r, "DispatchQueuePoolThreadSafety").apply { isDaemon = true }
    }

    @JvmStatic
    fun execute(runnable: Runnable) {
        pool.execute(runnable)
    }
}
