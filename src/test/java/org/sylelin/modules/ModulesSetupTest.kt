/*
 * Drives LaunchActivity through sign-in and onto ModulesSetupActivity, checks the catalog rows,
 * then leaves with Skip. The screen is worked the way a user would: views finds every view in the
 * tree, shown reads the visible texts, and waitFor runs the main looper until a condition holds,
 * because server answers arrive on other threads. The servers start once for the class before the
 * app does, and stars is put up with a manifest the app's check refuses.
 */
package org.sylelin.modules

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.sylelin.ui.Cells.TextCheckCell2
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.stubs.HeliApiServer
import org.sylelin.stubs.ModuleDistributionServer
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.MainTabsActivity
import org.sylelin.ui.ModulesSetupActivity

/**
 * The first-run module setup screen, opened by the app after the first sign-in. Own sandbox, so the module
 * code reads the distribution stand-in's address set here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["org.sylelin.modules.stars"], qualifiers = "w320dp-h4000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ModulesSetupTest {

    /**
     * Signs account 0 out and clears its controller, so this test's sign-in does not carry into
     * later tests.
     */
    @After
    fun signOut() {
        ConnectionsManager.getInstance(0).currentUser = null
        UserConfig.getInstance(0).clearConfig()
        MessagesController.getInstance(0).cleanup()
    }

    /**
     * A pre-order walk that appends into one shared list, so the order follows the view tree.
     */
    private fun views(view: View, into: MutableList<View> = ArrayList()): List<View> {
        into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) views(view.getChildAt(i), into)
        return into
    }

    private fun shown(root: View) = views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /**
     * Runs at most 250 rounds of 20 ms. It returns without failing, so the assertion after each
     * call reports a timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun setupShowsAfterTheFirstSignInListsTheCatalogAndShowsTheManifestRefusal() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val layout = activity.actionBarLayout
        shadowOf(Looper.getMainLooper()).idle()
        // The first visible field on the start screen takes the phone number.
        views(layout).filterIsInstance<EditText>().first { it.isShown }.setText("15551234")
        views(layout).filterIsInstance<TextView>().first { it.isShown && it.text == "Next" }.performClick()
        // The code screen is up once a single field shows and some visible text contains the
        // number.
        waitFor { views(layout).filterIsInstance<EditText>().count { it.isShown } == 1 && shown(layout).any { "+15551234" in it } }
        views(layout).filterIsInstance<EditText>().first { it.isShown }.setText("12345")
        // The code is only entered, not submitted with a tap, and the next wait is for the setup
        // screen to open.
        waitFor { layout.lastFragment is ModulesSetupActivity }
        assertTrue(layout.lastFragment is ModulesSetupActivity)

        // The stand-in serves a signed manifest for stars; its check refuses it (hidden key) and the row says so.
        val refused = "The module's manifest was refused."
        waitFor { shown(layout).any { it.endsWith(refused) } }
        assertTrue(shown(layout).toString(), shown(layout).containsAll(listOf("Modules", "Stars", "Calls", "Skip")))
        // A row's description follows its title in the visible texts, so the refusal is read at
        // the next index.
        val stars = shown(layout).indexOf("Stars")
        assertTrue(shown(layout).toString(), shown(layout)[stars + 1].endsWith(refused))
        // At 320dp the row grows to fit its description and the installer's answer.
        val row = views(layout).filterIsInstance<TextCheckCell2>().first { it.textView.text == "Stars" }
        // The text view must be at least as tall as its laid-out text, so no line is cut off.
        assertTrue("${row.valueTextView.height} < ${row.valueTextView.layout.height}", row.valueTextView.height >= row.valueTextView.layout.height)
        // The manifest request reached the module server, so the refusal is the app's own check on
        // the answer.
        assertTrue(modules.log.toString(), modules.log.any { it.startsWith("POST /v1/modules/manifest") })

        val skip = views(layout).filterIsInstance<TextView>().first { it.isShown && it.text == "Skip" }
        // The Skip text sits inside a clickable container, so the walk goes up to the first
        // ancestor with a click listener.
        generateSequence(skip as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        waitFor { layout.lastFragment is MainTabsActivity }
        assertTrue(layout.lastFragment is MainTabsActivity)
        // Skipping clears neverChosen.
        assertFalse(ModuleSetup.neverChosen)
    }

    companion object {
        private lateinit var devices: HeliApiServer
        private lateinit var modules: ModuleDistributionServer

        @JvmStatic
        @BeforeClass
        fun startServers() {
            devices = HeliApiServer.start().pointAppHere()
            modules = ModuleDistributionServer.start().pointAppHere()
            // The raw manifest is what the server returns for stars. The ten artifact bytes are
            // never fetched, because the manifest is refused.
            modules.putModule("stars", TestManifests.document("stars", 10, "0".repeat(64)).raw, ByteArray(10))
        }

        @JvmStatic
        @AfterClass
        fun stopServers() {
            devices.stop()
            modules.stop()
            // Clears the address properties for modules, reports and diagnostics before the next
            // test class.
            for (name in listOf("modules", "reports", "diagnostics")) System.clearProperty("sylelin.$name.url")
        }
    }
}
