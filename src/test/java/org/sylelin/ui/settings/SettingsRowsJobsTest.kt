package org.sylelin.ui.settings

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.sylelin.ghost.GhostConfig
import org.sylelin.keeper.KeeperConfig
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.modules.privacy.Privacy
import org.sylelin.ui.Cells.TextCheckCell2
import org.sylelin.ui.Components.UniversalRecyclerView
import org.sylelin.ui.HeliSettingsProviders
import org.sylelin.ui.LaunchActivity

/** Rows of the Heli settings pages, from the hub as a user opens them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class SettingsRowsJobsTest {

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun start(): LaunchActivity =
        Robolectric.buildActivity(LaunchActivity::class.java, Intent(LaunchActivity.ACTION_HELI_SETTINGS)).setup().get().also { idle() }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun list(activity: LaunchActivity) =
        views(activity.lastFragment!!.fragmentView!!).filterIsInstance<UniversalRecyclerView>().first()

    private fun texts(activity: LaunchActivity) =
        views(list(activity)).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** Taps the middle of the list row that shows [text]. */
    private fun tap(activity: LaunchActivity, text: String) {
        val rv = list(activity)
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { r -> views(r).any { it is TextView && it.text.toString() == text } }
        val x = (row.left + row.right) / 4f
        val y = (row.top + row.bottom) / 2f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
        idle(1000)
    }

    private fun switchOf(activity: LaunchActivity, text: String) =
        views(list(activity)).filterIsInstance<TextCheckCell2>().first { it.textView.text.toString() == text }

    private fun title(id: String) = LocaleController.getString(HeliSettingsProviders.provider(id)!!.titleRes)

    @Test
    fun groupRowsExpandAndTheirSwitchesAct() {
        val savesDeleted = KeeperConfig.saveDeleted(0)
        try {
            Privacy.hooks().setGhostEnabled(0, false)
            val activity = start()
            tap(activity, title("ghost"))
            val readTitle = activity.getString(R.string.WriteToDMsHidesReadreadTitle)
            assertTrue(!texts(activity).contains(readTitle))
            // A tap on the row opens the group; its switch turns ghost mode on.
            tap(activity, activity.getString(R.string.GhostMode))
            assertTrue(texts(activity).toString(), texts(activity).contains(readTitle))
            switchOf(activity, activity.getString(R.string.GhostMode)).checkBox.performClick()
            idle()
            assertTrue(GhostConfig.isGhostActive(0))
            assertTrue(texts(activity).contains(readTitle))
            val sendsReads = GhostConfig.sendReadMessagePackets(0)
            tap(activity, readTitle)
            assertEquals(!sendsReads, GhostConfig.sendReadMessagePackets(0))

            activity.lastFragment!!.finishFragment(false)
            idle()
            tap(activity, title("keeper"))
            tap(activity, activity.getString(R.string.keeper_essentials))
            tap(activity, activity.getString(R.string.keeper_save_deleted))
            assertEquals(!savesDeleted, KeeperConfig.saveDeleted(0))
        } finally {
            KeeperConfig.setSaveDeleted(0, savesDeleted)
            Privacy.hooks().setGhostEnabled(0, false)
        }
    }

    @Test
    fun customizationPageOpensFromTheHub() {
        val activity = start()
        tap(activity, activity.getString(R.string.HeliCustomization))
        assertTrue(texts(activity).toString(), texts(activity).contains(activity.getString(R.string.HeliDeletedMark)))
    }

    @Test
    fun badgesLinkOpensThePicker() {
        val server = org.sylelin.stubs.HeliApiServer.shared().pointAppHere()
        server.grant(5001, "dev", 1, null)
        server.grant(5001, "ember", 2, "Ember")
        val config = org.sylelin.messenger.UserConfig.getInstance(0)
        val signedIn = config.clientUserId
        config.clientUserId = 5001
        try {
            val badges = org.sylelin.badges.SylelinBadgesController.getInstance()
            badges.refresh()
            val end = System.currentTimeMillis() + 15_000
            while (badges.getUserBadges(5001)?.grants?.size != 2 && System.currentTimeMillis() < end) Thread.sleep(50)
            val activity = start()
            tap(activity, title("appearance"))
            tap(activity, activity.getString(R.string.HeliBadgeSectionTitle))
            tap(activity, activity.getString(R.string.HeliBadgePickerTitle))
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
            assertTrue(views(dialog.window!!.decorView).any { it is TextView && it.text.toString().startsWith("Ember") })
        } finally {
            config.clientUserId = signedIn
        }
    }
}
