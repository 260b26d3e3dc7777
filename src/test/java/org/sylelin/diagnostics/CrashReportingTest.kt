/*
 * Exercises CrashReporter against HeliApiServer.shared(). onlineDevice gives the shadow
 * ConnectivityManager an active network with internet access, and the setup drains reports that
 * earlier tests queued and gives the uploader a fresh RateLimiter. Each test then produces an
 * error, through FileLog.e, an uncaught exception on a thread, or a log call while reporting is
 * off. It then checks the queue count, the upload status and the JSON bodies the server accepted.
 * The diagnostics settings page supplies the flush action and the on/off switch.
 */
package org.sylelin.diagnostics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.sylelin.messenger.FileLog
import org.sylelin.stubs.HeliApiServer
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProviders

/** The device (Robolectric's shadow) has a network with internet access. */
fun onlineDevice() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    // Attaches the INTERNET capability to whichever network the shadow reports as active, so a
    // connectivity check on it passes.
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Crash reporting as the app's start installs it, uploading to the reports stand-in. */
@RunWith(RobolectricTestRunner::class)
class CrashReportingTest {
    /**
     * One server is shared by the whole process, so its crashes list also holds earlier tests'
     * reports; lookups therefore go by a marker in the stack trace.
     */
    private val server = HeliApiServer.shared()

    @Before
    fun pointAtStandIn() {
        onlineDevice()
        server.pointAppHere()
        server.unavailable = false
        // Crash reporting is installed once per test process, so the errors that earlier tests logged
        // wait in its queue: they go out first, ahead of this test's reports.
        val end = System.currentTimeMillis() + 15_000
        // Gives up without failing after 15 s, so a queue that will not drain does not stop setup.
        while (CrashReporter.pendingCount() > 0 && System.currentTimeMillis() < end) {
            CrashReporter.flush()
            Thread.sleep(100)
        }
        // The uploader's hour (12 reports) is shared by the whole test process: a busy machine makes earlier tests
        // log more, and this test's report would be the one dropped. The test starts a fresh hour; the rule stays.
        val uploader = CrashReporter::class.java.getDeclaredField("uploader").apply { isAccessible = true }.get(null)
        uploader.javaClass.getDeclaredField("limiter").apply { isAccessible = true }.set(uploader, RateLimiter())
    }

    @After
    fun serviceBack() {
        // Runs even when a test fails while the service answers 503, so the next test starts with
        // it up.
        server.unavailable = false
    }

    /**
     * Polls every 50 ms for up to 15 s without idling any looper; the timeout message carries the
     * server log, upload status and queue size for diagnosis.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            assertTrue("timed out waiting for $what; server log ${server.log}, status ${CrashReporter.uploadStatus()}, pending ${CrashReporter.pendingCount()}", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    /**
     * Parses every accepted body and returns the first whose stacktrace contains the marker, or
     * null if none does.
     */
    private fun accepted(marker: String): JSONObject? =
        server.crashes.map(::JSONObject).firstOrNull { it.getString("stacktrace").contains(marker) }

    @Test
    fun fileLogErrorIsQueuedKeptWhileServiceAnswers503AndSentOnceItAnswers() {
        server.unavailable = true
        FileLog.d("before the failure")
        FileLog.e("sync failed", IllegalStateException("marker-filelog"))
        // Both conditions are needed: the 503 in the server log shows an upload was tried, and the
        // retry status shows the report was kept for another try.
        waitFor("a 503 answer") { server.log.any { it.endsWith("-> 503") } && CrashReporter.uploadStatus() == "retry" }
        Thread.sleep(200) // the uploader is now in its backoff wait
        assertTrue(CrashReporter.pendingCount() >= 1)
        assertEquals(null, accepted("marker-filelog"))

        server.unavailable = false
        page().filterIsInstance<HeliSettingItem.Action>().first { it.title == "Send queued reports now" }.onClick()
        // Waiting for an empty queue as well shows the report left the queue once it was accepted.
        waitFor("the report to be accepted") { accepted("marker-filelog") != null && CrashReporter.pendingCount() == 0 }
        val report = accepted("marker-filelog")!!
        assertEquals("log_error", report.getString("kind"))
        assertTrue(report.getString("log_tail").contains("sync failed: IllegalStateException"))
    }

    @Test
    fun uncaughtExceptionOnBackgroundThreadIsReportedThenPassedOn() {
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        // A prefix match on the class name also accepts nested or lambda classes declared inside
        // CrashReporter.
        assertTrue("the app's start installs CrashReporter's handler", appHandler!!.javaClass.name.startsWith(CrashReporter::class.java.name))
        var passedOn: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, t -> passedOn = t }
        try {
            CrashReporter.ensureLastInChain()
            val crash = RuntimeException("marker-uncaught")
            // The uncaught handler runs on the dying thread before it ends, so by the time join
            // returns the crash has been reported and passed on.
            Thread({ throw crash }, "worker").apply { start(); join() }
            assertSame(crash, passedOn)
            waitFor("the crash to be accepted") { accepted("marker-uncaught") != null }
            val report = accepted("marker-uncaught")!!
            assertEquals("uncaught", report.getString("kind"))
            assertEquals("worker", report.getString("thread_name"))
        } finally {
            // Restores the app's handler so later tests see the chain as the app's start built it.
            Thread.setDefaultUncaughtExceptionHandler(appHandler)
        }
    }

    @Test
    fun thePagesSwitchStopsReporting() {
        val switch = page().filterIsInstance<HeliSettingItem.Check>().single()
        assertTrue(switch.checked)
        switch.onChange(false)
        try {
            assertFalse(page().filterIsInstance<HeliSettingItem.Check>().single().checked)
            val before = CrashReporter.pendingCount()
            FileLog.e(IllegalArgumentException("marker-off"))
            // The 300 ms pause gives any enqueue time to happen before the counts are compared.
            Thread.sleep(300)
            assertEquals(before, CrashReporter.pendingCount())
        } finally {
            switch.onChange(true)
        }
        assertFalse(server.crashes.any { it.contains("marker-off") })
    }

    /** The diagnostics page as the app's start registers it. */
    private fun page(): List<HeliSettingItem> =
        HeliSettingsProviders.provider("diagnostics")!!.createItems(RuntimeEnvironment.getApplication(), 0) {}
}
