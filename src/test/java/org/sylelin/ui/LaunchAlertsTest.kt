/*
 * Starts the full LaunchActivity under Robolectric with account 0 given a current user, and checks
 * the alerts it raises from shared singletons: a pending app update, the server-suggested
 * language, terms of service awaiting acceptance, and low free storage. Each test seeds state on
 * ConnectionsManager, SharedConfig or MessagesController before launch. It then polls the main
 * looper with waitFor until the expected view appears. Every controller built is recorded so the
 * teardown can destroy it, and the singletons are reset because their values persist across tests
 * in one process.
 */
package org.sylelin.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import java.util.Locale
import org.sylelin.ui.Cells.LanguageCell
import org.sylelin.ui.Components.BlockingUpdateView
import org.sylelin.ui.Components.TermsOfServiceView

/** The launch alerts: an update that cannot be skipped, the suggested language, terms not accepted yet, low storage. */
@RunWith(RobolectricTestRunner::class)
class LaunchAlertsTest {

    /**
     * Controllers made by launch(), kept so signOut can pause, stop and destroy each activity
     * after the test.
     */
    private val launched = ArrayList<ActivityController<LaunchActivity>>()

    private fun launch(): ActivityController<LaunchActivity> =
        Robolectric.buildActivity(LaunchActivity::class.java).setup().also { launched.add(it) }

    private val account = 0
    private val deviceLocale = Locale.getDefault()

    @Before
    fun signIn() {
        // Gives account 0 a current user before each test; signOut removes it again with
        // clearConfig.
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 11; first_name = "Al"; self = true })
    }

    @After
    fun signOut() {
        // The singletons outlive the test, so every field a test seeds is reset here. The default
        // locale returns to the one read when this test instance was created.
        launched.forEach { it.pause().stop().destroy() }
        SharedConfig.pendingAppUpdate = null
        ConnectionsManager.getInstance(account).appUpdate = null
        ConnectionsManager.getInstance(account).termsOfService = null
        Locale.setDefault(deviceLocale)
        MessagesController.getInstance(account).suggestedLangCode = "en"
        UserConfig.getInstance(account).clearConfig()
        MessagesController.getInstance(account).cleanup()
    }

    /**
     * Collects the view and all its descendants depth-first, parent before children, into one
     * list. The default argument gives a fresh list per top-level call.
     */
    private fun views(view: View, into: MutableList<View> = ArrayList()): List<View> {
        into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) views(view.getChildAt(i), into)
        return into
    }

    /**
     * Polls up to 200 times, about four seconds of sleeping, and drains the main looper each round
     * so work posted from background threads gets delivered. On timeout it returns silently,
     * leaving the following assertion to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun resumeAsksForAnUpdateAndOneThatCannotBeSkippedCoversTheApp() {
        // Resets the last update check time to zero before launch. The test then expects a
        // getAppUpdate request among those the connection received.
        SharedConfig.lastUpdateCheckTime = 0
        ConnectionsManager.getInstance(account).appUpdate = TLRPC.TL_help_appUpdate().apply {
            can_not_skip = true; version = "9.1"; text = "Faster chats"; url = "https://example.org/app"
        }
        val activity = launch().get()
        waitFor { views(activity.window.decorView).any { it is BlockingUpdateView } }
        assertTrue(ConnectionsManager.getInstance(account).received.any { it is TLRPC.TL_help_getAppUpdate })
        val blocking = views(activity.window.decorView).filterIsInstance<BlockingUpdateView>().single()
        assertEquals(View.VISIBLE, blocking.visibility)
        // The view joins version and text with a newline, so version 9.1 and text Faster chats
        // read as one string.
        assertTrue(views(blocking).any { it is TextView && it.text == "9.1\nFaster chats" })
    }

    @Test
    fun languageTheServerSuggestsIsOffered() {
        // The connection reports the device's language; the server's config suggests it.
        Locale.setDefault(Locale.GERMAN)
        launch()
        val cells = { ShadowDialog.getShownDialogs().flatMap { views(it.window!!.decorView).filterIsInstance<LanguageCell>() } }
        waitFor { cells().isNotEmpty() }
        // The dialog lists English, then the suggested German, then a cell with no locale, in that
        // order.
        assertEquals(listOf("en", "de", null), cells().map { it.currentLocale?.shortName })
    }

    @Test
    fun termsNotAcceptedYetCoverTheAppAndAcceptedOnesStayAccepted() {
        // The terms id is JSON data holding a quoted string.
        ConnectionsManager.getInstance(account).termsOfService = TLRPC.TL_help_termsOfService().apply { text = "Be kind"; id = TLRPC.TL_dataJSON().apply { data = "\"t1\"" } }
        val controller = launch()
        val activity = controller.get()
        waitFor { views(activity.window.decorView).any { it is TermsOfServiceView && it.isShown } }
        assertTrue(views(activity.window.decorView).any { it is TextView && it.text == "Be kind" && it.isShown })
        // Accepting clears termsOfService on the connection, which the next wait polls for.
        views(activity.window.decorView).first { it is TextView && it.text == "Accept" && it.isShown }.performClick()
        waitFor { ConnectionsManager.getInstance(account).termsOfService == null }
        // Pausing and resuming sends a second terms request. Waiting for two such requests, then
        // idling one more second, gives any returned terms time to show again before the test
        // checks that none are shown.
        controller.pause().resume()
        waitFor { ConnectionsManager.getInstance(account).received.count { it is TLRPC.TL_help_getTermsOfServiceUpdate } >= 2 }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(views(activity.window.decorView).none { it is TermsOfServiceView && it.isShown })
    }

    @Test
    fun lowStorageWarnsWhenADownloadNeedsRoom() {
        // Registers stats for the cache directory with 1000 total blocks, 10 free and 10
        // available.
        ShadowStatFs.registerStats(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), 1000, 10, 10)
        // The chat list's full-screen-alert prompt was answered before: only the storage alert may show.
        org.sylelin.messenger.MessagesController.getGlobalNotificationsSettings().edit().putBoolean("askedAboutFSILockscreen", true).commit()
        launch()
        // With argument 0, after three seconds of looper time and a short sleep for background
        // work, no dialog may exist. With 1 the Not enough storage dialog is expected.
        LaunchActivity.checkFreeDiscSpaceStatic(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("no background check on API 26+", ShadowDialog.getLatestDialog() == null)
        LaunchActivity.checkFreeDiscSpaceStatic(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(views(ShadowDialog.getLatestDialog().window!!.decorView).any { it is TextView && it.text == "Not enough storage" })
    }
}
