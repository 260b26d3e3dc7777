/*
 * Checks that, with dev mode on, a DEV_RELOAD broadcast carrying an id reads the manifest in that
 * id's dev folder and stages it in the package store. With dev mode off, the receiver only logs
 * and stages nothing. Results are read from Robolectric's captured log under the tags HeliPkg/<id>
 * and HeliPkg/packages.
 */
package org.sylelin.packages

import android.content.Intent
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** Dev packages: with dev mode on, the DEV_RELOAD broadcast stages the dev folder in the package store. */
@RunWith(RobolectricTestRunner::class)
class DevReloadTest {

    @Test
    fun devReloadBroadcastStagesTheDevFolder() {
        val app = RuntimeEnvironment.getApplication()
        val dir = File(app.filesDir, "heli-dev/demo").apply { mkdirs() }
        // The manifest gives kind plugin, id demo and version 1.2, and both the staged path and
        // the expected log line are built from these.
        File(dir, "manifest.toml").writeText(
            "[package]\nname = \"Demo\"\nkind = \"plugin\"\nid = \"demo\"\nversion = \"1.2\"\n" +
                "[permissions]\nnet = \"required\"\n"
        )
        DevPackages.setDevMode(app, true)
        app.sendBroadcast(Intent("org.sylelin.DEV_RELOAD").putExtra("id", "demo"))
        // Delivers the broadcast on the main looper. The staging that follows is awaited by
        // polling the demo log for up to 10 seconds.
        ShadowLooper.idleMainLooper()

        val staged = File(app.filesDir, "heli-packages/.staged/plugin/demo/manifest.toml")
        val deadline = System.currentTimeMillis() + 10_000
        while (logOf("demo").none { it.startsWith("dev-старт") } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // The log itself is the assertion message, so a failure shows what was logged instead.
        assertTrue(logOf("demo").toString(), logOf("demo").contains("dev-старт: demo 1.2"))
        assertTrue("staged by the store", staged.isFile)
        // The receiver outlives this test's app: unregister it from the app that registered it.
        DevPackages.setDevMode(app, false)
    }

    @Test
    fun devReloadIsIgnoredWhileDevModeIsOff() {
        val app = RuntimeEnvironment.getApplication()
        File(app.filesDir, "heli-dev/off").mkdirs()
        DevPackages.setDevMode(app, false)
        // Calls onReceive directly, so this check does not depend on the receiver being
        // registered.
        DevReloadReceiver().onReceive(app, Intent("org.sylelin.DEV_RELOAD").putExtra("id", "off"))
        assertTrue(logOf("off").isEmpty())
        assertTrue(logOf("packages").any { it.contains("dev-mode выключен") })
    }

    /**
     * Returns only the message texts logged under HeliPkg/ plus the given tag.
     */
    private fun logOf(tag: String): List<String> = ShadowLog.getLogsForTag("HeliPkg/$tag").map { it.msg }
}
