/*
 * Maps plugin timer keys onto persisted periodic JobScheduler jobs that start PluginTimerService.
 * A key combines a plugin id and a timer id, and jobIdFor hashes it into a fixed id range, so
 * scheduling the same key again replaces the earlier job. The key, timer id and plugin id are
 * stored in the job extras. cancel and cancelForPlugin read these extras back from pending jobs to
 * decide which jobs to cancel.
 */
package org.sylelin.lua

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog

/**
 * Plugin timers scheduled as periodic jobs.
 *
 * Keys have the form `plugin_id:timer_id`; a key without a plugin id is the
 * timer id itself.
 */
object PluginTimers {
    internal const val EXTRA_TIMER_KEY = "org.sylelin.lua.timer_key"
    internal const val EXTRA_PLUGIN_ID = "org.sylelin.lua.plugin_id"
    internal const val EXTRA_TIMER_ID = "org.sylelin.lua.timer_id"

    /**
     * timerKey("p1", "tick") gives "p1:tick", and pluginOf splits at the first colon to recover
     * "p1".
     */
    fun timerKey(pluginId: String, id: String): String =
        if (pluginId.isEmpty()) id else "$pluginId:$id"

    fun pluginOf(key: String): String {
        val i = key.indexOf(':')
        return if (i < 0) "" else key.substring(0, i)
    }

    /** Schedule/replace `key`. */
    fun schedule(key: String, intervalMs: Long) {
        if (key.isEmpty()) return
        try {
            val app = ApplicationLoader.applicationContextOrNull() ?: return
            val js = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler ?: return
            val cn = ComponentName(app, PluginTimerService::class.java)
            val pluginId = pluginOf(key)
            // Drops the plugin id and its colon, so "p1:tick" yields "tick".
            val localId = if (pluginId.isEmpty()) key else key.substring(pluginId.length + 1)
            val extras = PersistableBundle().apply {
                putString(EXTRA_TIMER_KEY, key)
                putString(EXTRA_TIMER_ID, localId)
                putString(EXTRA_PLUGIN_ID, pluginId)
            }
            val job = JobInfo.Builder(jobIdFor(key), cn)
                // Periodic interval of at least 15 minutes.
                .setPeriodic(intervalMs.coerceAtLeast(15L * 60L * 1000L))
                .setExtras(extras)
                .setPersisted(true)
                .build()
            try {
                js.schedule(job)
            } catch (e: Exception) {
                FileLog.e(e)
            }
        } catch (t: Throwable) {
            FileLog.e(t)
        }
    }

    /** Cancel `key`. No-op for unknown ids. */
    fun cancel(key: String) {
        if (key.isEmpty()) return
        try {
            val app = ApplicationLoader.applicationContextOrNull() ?: return
            val js = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler ?: return
            // A pending job whose stored key matches exactly is preferred; otherwise the id is
            // recomputed from the key.
            val existing = findJobIdByKey(js, key)
            try {
                js.cancel(existing ?: jobIdFor(key))
            } catch (e: Exception) {
                FileLog.e(e)
            }
        } catch (t: Throwable) {
            FileLog.e(t)
        }
    }

    /** Cancel every pending timer job owned by `pluginId`, found through the
     *  job extras. */
    fun cancelForPlugin(pluginId: String) {
        if (pluginId.isEmpty()) return
        try {
            val app = ApplicationLoader.applicationContextOrNull() ?: return
            val js = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler ?: return
            val pending = try {
                js.getAllPendingJobs() ?: return
            } catch (t: Throwable) {
                FileLog.e(t)
                return
            }
            val prefix = "$pluginId:"
            for (job in pending) {
                try {
                    // Jobs with ids outside the range jobIdFor produces are skipped without
                    // reading their extras.
                    if (job.id !in 0x4C554100 until 0x4D554100) continue
                    val extras = try { job.extras } catch (_: Throwable) { null }
                    val key = try { extras?.getString(EXTRA_TIMER_KEY).orEmpty() } catch (_: Throwable) { "" }
                    // Ownership comes from the key prefix, or failing that from the stored plugin
                    // id extra.
                    val owner = when {
                        key.startsWith(prefix) -> pluginId
                        else -> try { extras?.getString(EXTRA_PLUGIN_ID).orEmpty() } catch (_: Throwable) { "" }
                    }
                    if (owner == pluginId) js.cancel(job.id)
                } catch (e: Exception) {
                    FileLog.e(e)
                }
            }
        } catch (t: Throwable) {
            FileLog.e(t)
        }
    }

    internal fun jobIdFor(key: String): Int {
        val pluginId = pluginOf(key)
        val seed = if (pluginId.isEmpty()) "lua:$key" else "lua:$key#$pluginId"
        // Job ids live in a private 24-bit range.
        return ((0x4C554100) + (seed.hashCode() and 0x00ffffff))
    }

    private fun findJobIdByKey(js: JobScheduler, key: String): Int? {
        return try {
            val pending = js.getAllPendingJobs() ?: return null
            pending.firstOrNull { job ->
                if (job.id !in 0x4C554100 until 0x4D554100) return@firstOrNull false
                val existing = try {
                    val e = job.getExtras()
                    e?.getString(EXTRA_TIMER_KEY) ?: ""
                } catch (_: Throwable) {
                    ""
                }
                existing == key
            }?.id
        } catch (_: Throwable) { null }
    }
}
