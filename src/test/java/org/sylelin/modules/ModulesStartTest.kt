/*
 * Starts the app through LaunchActivity under Robolectric and checks what the module system brings
 * up: the privacy module is active and rules on reads, the installer is present, and the lazy
 * phase runs once the main looper advances. The other tests fake an installed split through the
 * shadow package manager, call the facades of modules that are not installed, and parse a
 * kill-switch body. The cached split names are shared state, so the test that fakes a split
 * rebuilds them afterwards.
 */
package org.sylelin.modules

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sylelin.modules.passport.Passport
import org.sylelin.modules.privacy.Privacy
import org.sylelin.modules.privacy.PrivacyAction
import org.sylelin.modules.privacy.PrivacyGate
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.LaunchActivity

/** The module system as the app's start brings it up. */
@RunWith(RobolectricTestRunner::class)
class ModulesStartTest {

    @Test
    fun appStartStartsTheModuleSystemWithPrivacyActive() {
        // setup() takes the activity through create, start and resume, and that is what brings the
        // module system up.
        Robolectric.buildActivity(LaunchActivity::class.java).setup()

        assertTrue(ModuleManager.isActive("privacy"))
        assertNotNull(ModulesBootstrap.installer)
        val read = TLRPC.TL_messages_readHistory()
        // The privacy gate is ready, so a read goes out at once; the privacy module (ghost mode is on
        // by default) keeps it off the server. Account 2, whose ghost switch no other test turns (a turned one stays so).
        assertTrue(PrivacyGate.deferIfNotReady(2, read, RequestDelegate { _, _ -> }, null, null, null, 0, 0, 0, true, 1))
        // decideRequest is asked directly about the same request on the same account, and DROP is
        // the action the privacy module gives a history read here.
        assertEquals(PrivacyAction.DROP, Privacy.hooks().decideRequest(2, read).action)

        // The first screen's frame makes the app interactive, which runs the lazy module phase.
        var lazyRan = false
        // The callback is registered after start, and it runs only during the looper idle below,
        // so lazyRan is read after that idle.
        ModulesBootstrap.onLazyReady { lazyRan = true }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        assertTrue(lazyRan)
    }

    @Test
    fun anInstalledModulesEntryOnTheModuleApiGetsItsHost() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Makes the package manager report one split, demo_api. The cache is then invalidated and
        // the split list refreshed so that isInstalled sees it.
        org.robolectric.Shadows.shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.splitNames = arrayOf("demo_api")
        ModuleManager.invalidateSplitNamesCache()
        ModuleManager.refreshInstalledSplits()
        try {
            assertTrue(ModuleManager.isInstalled("demo_api"))
            // What the start's lazy phase does for the installed modules that are not eager.
            assertEquals(emptySet<String>(), ModuleApi.initializeInstalled(setOf("demo_api")))
            // initializeInstalled attached ModuleEntry, so attachedHost is set, and !! fails the
            // test if it is not.
            val host = org.sylelin.modules.demo_api.ModuleEntry.attachedHost!!
            assertEquals("demo_api", host.moduleId)
            assertTrue(host.isActive())
            // facade returns the object the entry registered in onAttach.
            assertEquals(org.sylelin.modules.demo_api.ModuleEntry.Facade, ModuleManager.facade("demo_api", Any::class.java))
        } finally {
            // Drops the cached split names so that later tests read the package info afresh.
            ModuleManager.invalidateSplitNamesCache()
        }
    }

    @Test
    fun featureFacadesAnswerNeutrallyWhileTheirModuleIsAbsent() {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()

        // With the passport split not installed, each facade below answers false or null instead
        // of failing.
        assertFalse(ModuleManager.isInstalled("passport"))
        assertFalse(Passport.hasPasswordSettings())
        assertEquals(null, Passport.createPasswordSettingsFragment())
        assertFalse(org.sylelin.modules.browser.BrowserModule.isWebBrowserOpenInApp("https://example.org"))
        assertFalse(org.sylelin.modules.business.Business.isGreetingQuickReply("hello"))
        assertFalse(org.sylelin.modules.mini_apps.MiniApps.hasActiveSheets())
        assertEquals(null, org.sylelin.modules.stars.Stars.facade())
    }

    @Test
    fun aKillSwitchPackageWithAnEmptyVersionIsSkippedAndTheNextOneStillKilled() {
        val body = """{"semantics":"stop_offering_and_disable_at_next_poll","killed_modules":[],"killed_packages":""" +
            """[{"kind":"plugin","id":"clock","versions":[""]},{"kind":"plugin","id":"notes"}]}"""
        // killed_packages holds two entries: clock, whose versions list holds one empty string,
        // and notes, which has no versions list.
        val killed = KillSwitchResponse.parse(body)!!.killedPackages
        // Only one entry comes back, and it matches plugin notes at version 1.0, so the clock
        // entry is not in the list.
        assertEquals(listOf(true), killed.map { it.matches("plugin", "notes", "1.0", null) })
    }
}
