/*
 * Starts LaunchActivity under Robolectric with native graphics, against four local test servers
 * that the companion starts once for the class and stops after it. The test then checks the
 * Application type, the native library, the crash-report queue, and that the first screen shows
 * text.
 */
package org.sylelin

import android.os.Looper
import com.google.mlkit.common.sdkinternal.MlKitContext
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.sylelin.diagnostics.CrashReporter
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.search.EmbeddingConfig
import org.sylelin.stubs.EmbeddingsServer
import org.sylelin.stubs.HeliApiServer
import org.sylelin.stubs.IconServer
import org.sylelin.stubs.ModuleDistributionServer
import org.sylelin.ui.LaunchActivity

/**
 * Starts the app as Android would (Application and launcher from the manifest), with the app's HTTP
 * services' stand-ins on loopback ports, and keeps what it shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @After
    fun semanticSearchOff() {
        // Runs after each test, so the global flag does not carry into later tests in the same
        // process.
        EmbeddingConfig.isSemanticEnabled = false
    }

    @Test
    fun appStartsAndShowsItsFirstScreen() {
        embeddings.pointAppHere()
        // Read before the start, so the two counts differ only if this start queued a report.
        val reports = CrashReporter.pendingCount()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertTrue(RuntimeEnvironment.getApplication() is ApplicationLoader)
        assertTrue("native library loaded", ApplicationLoader.nativeLoaded)
        // Drains work the start posted to the main looper, so reports queued by that work are
        // counted too.
        shadowOf(Looper.getMainLooper()).idle()
        // Throws if ML Kit has not been initialised, which fails the test.
        MlKitContext.getInstance()
        assertEquals("crash reports queued by the start", reports, CrashReporter.pendingCount())
        val texts = AppScreen.save(activity, "screen")
        assertTrue(texts.toString(), texts.isNotEmpty())
    }

    companion object {
        private lateinit var devices: HeliApiServer
        private lateinit var modules: ModuleDistributionServer
        private lateinit var icons: IconServer
        private lateinit var embeddings: EmbeddingsServer

        /** The stand-ins come up before the app's start reads their addresses. */
        @JvmStatic
        @BeforeClass
        fun startServers() {
            // IconServer.start takes the devices server, so devices must start first; all of them
            // are running before any test starts the app.
            devices = HeliApiServer.start().pointAppHere()
            modules = ModuleDistributionServer.start().pointAppHere()
            icons = IconServer.start(devices).pointAppHere()
            // Not pointed at here: the test points the app at it itself.
            embeddings = EmbeddingsServer.start()
            println("stand-ins: devices ${devices.baseUrl}, modules ${modules.baseUrl}, icons ${icons.baseUrl}, embeddings ${embeddings.url}")
        }

        @JvmStatic
        @AfterClass
        fun stopServers() {
            devices.stop()
            modules.stop()
            icons.stop()
            embeddings.stop()
            // Removes the five url system properties, so later classes in this JVM find them
            // unset.
            for (name in listOf("modules", "reports", "diagnostics", "badges", "icons")) System.clearProperty("sylelin.$name.url")
        }
    }
}
