/*
 * Runs a scheduled plugin timer job: it packs the timer key into a TimerHook flatbuffer, submits
 * it to the engine as a timer event on a new thread, and then finishes the job.
 */
package org.sylelin.lua

import android.app.job.JobParameters
import android.app.job.JobService
import com.google.flatbuffers.FlatBufferBuilder
import heli.plugins.TimerHook
import org.sylelin.messenger.FileLog

/** Submits a timer hook event to the engine for the scheduled timer id. */
class PluginTimerService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        if (params == null) return false
        // Without params or a timer key the method returns false, so the scheduler treats the job
        // as already done.
        val id = try { params.extras?.getString(PluginTimers.EXTRA_TIMER_KEY) } catch (e: Exception) { FileLog.e(e); return false } ?: return false
        Thread({
            var thrown: Throwable? = null
            try {
                val blob = try {
                    val builder = FlatBufferBuilder(64)
                    val idOffset = builder.createString(id)
                    builder.finish(TimerHook.createTimerHook(builder, idOffset))
                    builder.sizedByteArray()
                } catch (t: Throwable) {
                    FileLog.e(t)
                    null
                }
                if (blob != null) {
                    try {
                        LuaNative.submitEvents("timer", blob)
                    } catch (e: UnsatisfiedLinkError) {
                        // native lib unavailable: timer dropped
                    }
                }
            } catch (t: Throwable) {
                thrown = t
            }
            // Always finish the job, even if logging or the JNI call threw.
            try {
                if (thrown != null) FileLog.e(thrown)
            } finally {
                // Passing false tells JobScheduler this run needs no retry; the periodic schedule
                // itself continues.
                try { jobFinished(params, false) } catch (ignore: Throwable) {}
            }
        }, "lua-timer-$id").start()
        // Returning true keeps the job active while the thread above works, until it calls
        // jobFinished.
        return true
    }
    /**
     * Returning true asks the scheduler to reschedule a job that was stopped before it finished.
     */
    override fun onStopJob(params: JobParameters?): Boolean = true
}
