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
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.LanguageCell
import org.sylelin.ui.Components.BlockingUpdateView

/** The launch alerts: a pending update that cannot be skipped, the suggested language, low storage. */
@RunWith(RobolectricTestRunner::class)
class LaunchAlertsTest {

    private val launched = ArrayList<ActivityController<LaunchActivity>>()

    private fun launch(): ActivityController<LaunchActivity> =
        Robolectric.buildActivity(LaunchActivity::class.java).setup().also { launched.add(it) }

    private val account = 0

    @Before
    fun signIn() {
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 11; first_name = "Al"; self = true })
    }

    @After
    fun signOut() {
        launched.forEach { it.pause().stop().destroy() }
        SharedConfig.pendingAppUpdate = null
        MessagesController.getInstance(account).suggestedLangCode = "en"
        UserConfig.getInstance(account).clearConfig()
        MessagesController.getInstance(account).cleanup()
    }

    private fun views(view: View, into: MutableList<View> = ArrayList()): List<View> {
        into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) views(view.getChildAt(i), into)
        return into
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun updateThatCannotBeSkippedCoversTheApp() {
        SharedConfig.setNewAppVersionAvailable(TLRPC.TL_help_appUpdate().apply {
            can_not_skip = true; version = "9.1"; text = "Faster chats"; url = "https://example.org/app"
        })
        val activity = launch().get()
        val blocking = views(activity.window.decorView).filterIsInstance<BlockingUpdateView>().single()
        assertEquals(View.VISIBLE, blocking.visibility)
        assertTrue(views(blocking).any { it is TextView && it.text == "9.1\nFaster chats" })
    }

    @Test
    fun suggestedLanguageIsOffered() {
        MessagesController.getInstance(account).suggestedLangCode = "de"
        launch()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val cells = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<LanguageCell>()
        assertEquals(listOf("en", "de", null), cells.map { it.currentLocale?.shortName })
    }

    @Test
    fun lowStorageWarnsWhenADownloadNeedsRoom() {
        ShadowStatFs.registerStats(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), 1000, 10, 10)
        // The chat list's full-screen-alert prompt was answered before: only the storage alert may show.
        org.sylelin.messenger.MessagesController.getGlobalNotificationsSettings().edit().putBoolean("askedAboutFSILockscreen", true).commit()
        launch()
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
