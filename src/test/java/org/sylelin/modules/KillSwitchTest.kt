/*
 * Checks what the app does once the kill-switch poll answers. The privacy module becomes
 * suspended, inactive and without a facade, and its hooks let a read request pass. The installer
 * also refuses a revoked module version before making any artifact request. The servers start in
 * startServers before the app starts, and the test then waits for the poll to apply the answer.
 */
package org.sylelin.modules

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.sylelin.modules.privacy.Privacy
import org.sylelin.modules.privacy.PrivacyAction
import org.sylelin.modules.privacy.PrivacyHooks
import org.sylelin.stubs.HeliApiServer
import org.sylelin.stubs.ModuleDistributionServer
import org.sylelin.tgnet.TLRPC

/**
 * The kill switch the app's start polls. Own sandbox (instrumentedPackages), so the app's start here is the
 * first in its process state; its first poll finds Robolectric's network without internet and retries a
 * minute later, once the test has brought the network up (and two minutes after that, if that poll fails).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["org.sylelin.modules"])
class KillSwitchTest {

    @Test
    fun killSwitchSuspendsPrivacyAndRevokedVersionIsRefused() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // Robolectric's default network lacks internet, and adding NET_CAPABILITY_INTERNET lets
        // the retried poll go out.
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)

        // 210 seconds cover the retry one minute after start and the one two minutes after that,
        // with 30 seconds to spare.
        val deadline = System.currentTimeMillis() + 210_000
        while (!ModuleManager.isSuspended("privacy") && System.currentTimeMillis() < deadline) Thread.sleep(100)

        // Both servers' logs go into the message, so a timeout shows which requests were made.
        assertTrue("${modules.log} ${devices.log}", ModuleManager.isSuspended("privacy"))
        assertFalse(ModuleManager.isActive("privacy"))
        assertNull(ModuleManager.facade("privacy", PrivacyHooks::class.java))
        // With privacy suspended, Privacy.hooks() no longer acts on readHistory and answers PASS.
        assertEquals(PrivacyAction.PASS, Privacy.hooks().decideRequest(0, TLRPC.TL_messages_readHistory()).action)

        // The refusal names translate 1.0, the version the poll revoked. The module server's log
        // shows no artifacts request, so the download never started.
        val result = ModulesBootstrap.installer!!.install(TestManifests.document("translate", 10, "0".repeat(64)), modules.artifactUrl("translate"))
        assertTrue(result.toString(), (result as ModuleInstaller.Result.Failed).reason.contains("translate 1.0"))
        assertTrue(modules.log.none { "artifacts" in it })
    }

    companion object {
        private lateinit var devices: HeliApiServer
        private lateinit var modules: ModuleDistributionServer

        /** Before the app starts: device registration, and the kill switch answering on the badges host. */
        @JvmStatic
        @BeforeClass
        fun startServers() {
            devices = HeliApiServer.start().pointAppHere()
            modules = ModuleDistributionServer.start().pointAppHere()
            // The badges address points at the module server, which serves the kill-switch answer.
            System.setProperty("sylelin.badges.url", modules.baseUrl)
            modules.killedModules += "privacy"
            modules.revokedVersions += Triple("translate", "1.0", "*")
            // A killed package and a revoked author ride in the same answer; the poll still reads it whole.
            modules.killedPackages += "plugin" to "clock"
            modules.revokedPackageAuthors += "ab".repeat(32)
        }

        @JvmStatic
        @AfterClass
        fun stopServers() {
            devices.stop()
            modules.stop()
            // Clears the address properties for all four services, so later test classes don't
            // point at the stopped servers.
            for (name in listOf("modules", "reports", "diagnostics", "badges")) System.clearProperty("sylelin.$name.url")
        }
    }
}
