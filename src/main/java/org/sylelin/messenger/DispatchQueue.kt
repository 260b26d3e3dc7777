/*
 * Starts its own daemon thread from the constructor. That thread prepares a looper, creates the
 * Handler and opens a latch. Every posting method first waits on the latch, so work can be posted
 * right after construction without racing the thread's setup, and it runs in posting order.
 */
package org.sylelin.messenger

import android.os.Handler
import android.os.Looper
import android.os.Process
import java.util.concurrent.CountDownLatch

/** A named background thread with its own looper that runs posted work in order. */
open class DispatchQueue @JvmOverloads constructor(threadName: String, priority: Int = Process.THREAD_PRIORITY_DEFAULT) : Thread() {

    @Volatile
    private var handler: Handler? = null
    private val ready = CountDownLatch(1)
    private val threadPriority = priority

    init {
        name = threadName
        // A daemon thread, so the queue does not keep the process alive.
        isDaemon = true
        start()
    }

    override fun run() {
        Looper.prepare()
        try {
            // A failure to set the priority is ignored, and the thread keeps its default priority.
            Process.setThreadPriority(threadPriority)
        } catch (_: Throwable) {
        }
        handler = Handler(Looper.myLooper()!!)
        ready.countDown()
        Looper.loop()
    }

    private fun handler(): Handler? {
        try {
            ready.await()
        } catch (e: InterruptedException) {
            // After an interrupt the handler may still be null, and callers then do nothing or
            // return false.
            FileLog.e(e)
        }
        return handler
    }

    fun postRunnable(runnable: Runnable): Boolean = postRunnable(runnable, 0)

    /** Runs [runnable] on this queue after [delay] ms; false when the queue no longer takes work. */
    fun postRunnable(runnable: Runnable, delay: Long): Boolean {
        val h = handler() ?: return false
        // A delay of zero or less posts at once, behind work already queued.
        return if (delay <= 0) h.post(runnable) else h.postDelayed(runnable, delay)
    }

    fun cancelRunnable(runnable: Runnable?) {
        if (runnable != null) handler()?.removeCallbacks(runnable)
    }

    fun cleanupQueue() {
        handler()?.removeCallbacksAndMessages(null)
    }

    fun isOnQueue(): Boolean = currentThread() === this

    fun recycle() {
        // Quitting drops pending work; afterwards Handler.post returns false, so postRunnable
        // reports false.
        handler()?.looper?.quit()
    }
}
