/*
 * Runs the real plugin engine under Robolectric and follows a plugin's effects out to the app. The
 * test waits for the engine that the app's start launched, then installs a zipped package into it
 * on a worker thread. It then watches for two outcomes: a timer job that shows up in JobScheduler
 * and is fired back through PluginTimerService, and a crash record that makes
 * PluginRuntime.checkExit turn on safe mode. Results are found by polling, because the engine
 * answers off the test thread; its log text is read through LuaNative.drainLogs.
 */
package org.sylelin.lua

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.os.PersistableBundle
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.sylelin.lua.settings.PluginSettingsStore

/**
 * The plugin engine started by the app's start: a plugin installed and enabled in it asks for a timer
 * (a host command through LuaHostBridge and the runtime's executor), and the timer job fires into it.
 */
@RunWith(RobolectricTestRunner::class)
class PluginEngineTest {

    /**
     * Polls every 20 ms and fails with what after 15 seconds. Unlike the waitFor in
     * PluginHostScreensTest, it never idles the main looper.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!check()) {
            assertTrue(what, System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /**
     * Builds the zip in memory: a manifest whose timers table asks for tick at 900, and a main.lua
     * that holds only a comment.
     */
    private fun pluginPackage(): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.toml"))
            zip.write("[package]\nname = \"Clock\"\nkind = \"plugin\"\nid = \"clock\"\nversion = \"1.0\"\n[timers]\ntick = 900\n".toByteArray())
            zip.putNextEntry(ZipEntry("main.lua"))
            zip.write("-- ticks\n".toByteArray())
        }
        return out.toByteArray()
    }

    @Test
    fun enabledPluginTimerIsScheduledByTheEngineAndFiresIntoIt() {
        val app = RuntimeEnvironment.getApplication()
        // The engine counts as started once interest() returns non-null; only then is anything
        // installed.
        waitFor("engine started by PluginRuntime.init") { LuaNative.interest() != null }

        var installed: ByteArray? = null
        // Install and enable run on a thread of their own, as the app does, and join makes the
        // test wait for both.
        Thread {
            installed = LuaNative.installGated("clock", pluginPackage())
            PluginSettingsStore.LuaBridge.setEnabled("clock", true)
        }.apply { start(); join() }
        // manageOk checks installGated's result blob for plugin clock; the blob decoded as text
        // becomes the failure message.
        assertTrue(String(installed!!), StorePackageInstaller.manageOk(installed!!, "clock"))

        val js = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // The job appears only after the engine has requested the manifest's timer through the
        // host command path; its key is the plugin id and the timer name joined by a colon.
        waitFor("timer job scheduled") { js.allPendingJobs.any { it.extras.getString(PluginTimers.EXTRA_TIMER_KEY) == "clock:tick" } }
        val job = js.allPendingJobs.first { it.extras.getString(PluginTimers.EXTRA_TIMER_KEY) == "clock:tick" }

        val service = Robolectric.setupService(PluginTimerService::class.java)
        // onStartJob must return true; the fired job then reaches the engine, which logs the event
        // line awaited below.
        assertTrue(service.onStartJob(jobParameters(job.id, job.extras)))
        val log = StringBuilder()
        waitFor("timer event in the engine") {
            // drainLogs hands back each piece of log only once, so the pieces are appended and the
            // match runs over all text collected so far.
            LuaNative.drainLogs()?.let { log.append(String(it)) }
            "event timer clock:tick -> clock" in log
        }
    }

    @Test
    fun uncleanExitInsideAnUnknownPluginTurnsOnSafeMode() {
        val app = RuntimeEnvironment.getApplication()
        waitFor("engine started by PluginRuntime.init") { LuaNative.interest() != null }
        val am = app.getSystemService(android.app.ActivityManager::class.java)
        org.robolectric.Shadows.shadowOf(am).addApplicationExitInfo(
            org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(app.packageName).setReason(android.app.ApplicationExitInfo.REASON_CRASH).build())
        // The flight record the engine leaves while a plugin hook runs: magic, version 1.1, plugin 999, hook 3.
        val record = java.nio.ByteBuffer.allocate(24).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .putInt(0x544C4648).putShort(1).putShort(1).putInt(999).putShort(3).array()
        // The record goes to lua/plugins.flight under filesDir, and the folder is created first.
        java.io.File(app.filesDir, "lua/plugins.flight").apply { parentFile!!.mkdirs(); writeBytes(record) }
        try {
            // checkExit reads the crash exit info added above together with the record; safe mode
            // may turn on later, hence the wait.
            PluginRuntime.checkExit()
            waitFor("safe mode after the crash") { PluginSettingsStore.safeMode }
        } finally {
            // Safe mode is turned off even when the wait fails, so it does not carry into later
            // tests.
            PluginSettingsStore.setSafeMode(false)
        }
    }

    /** JobParameters has no public constructor: fill the hidden one with the job's id and extras. */
    private fun jobParameters(id: Int, extras: PersistableBundle): JobParameters {
        // Takes the constructor with the most parameters and fills each argument by type. The
        // first int gets the job id and later ints get 0; booleans get false, longs 0, every
        // PersistableBundle the extras, and any other type null.
        val ctor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        ctor.isAccessible = true
        var idSet = false
        val args = ctor.parameterTypes.map { t ->
            when (t) {
                PersistableBundle::class.java -> extras
                // For parameter types (int, PersistableBundle, int) this yields (id, extras, 0).
                Int::class.javaPrimitiveType -> if (!idSet) { idSet = true; id } else 0
                Boolean::class.javaPrimitiveType -> false
                Long::class.javaPrimitiveType -> 0L
                else -> null
            }
        }
        return ctor.newInstance(*args.toTypedArray()) as JobParameters
    }
}
