/*
 * Drives the badges controller, the signed HeliDeviceAuth calls and the badge UI against a shared
 * HeliApiServer under Robolectric. Each test grants badges to its own user ids (1001, 2001, 3001,
 * 4001), so grants added by one test do not change what another reads from the shared server and
 * the process-wide controller. UI tests start LaunchActivity, drain the main looper after each
 * step and tap views with hand-built touch events.
 */
package org.sylelin.badges

import org.sylelin.ui.chat.forgetAccount
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.os.Looper
import android.view.MotionEvent
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.sylelin.ui.Components.Bulletin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.UserConfig
import org.sylelin.stubs.HeliApiServer

/** The badge feed, selection and signed GET against the badges stand-in. */
@RunWith(RobolectricTestRunner::class)
class BadgesTest {
    private val server = HeliApiServer.shared()
    private val controller = SylelinBadgesController.getInstance()

    @Before
    fun pointAtStandIn() {
        server.pointAppHere()
        // Reset because signedGetReachesTheKillSwitch turns unavailable on for the shared server.
        server.unavailable = false
    }

    /**
     * Polls every 50 ms for up to 15 s and does not drain the main looper itself; conditions that
     * need main-thread work drain it inside cond.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            assertTrue("timed out waiting for $what; server log ${server.log}", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    @Test
    fun feedGivesEachUsersSelectedBadgeAndItsDrawable() {
        // Two grants for one user; the test expects dev at tier 3 as the selection and both grants
        // in getUserBadges.
        server.grant(1001, "dev", 3, "Developer")
        server.grant(1001, "supporter", 1, null)
        controller.refresh()
        waitFor("the feed") { controller.getSelectedGrant(1001) != null }
        val grant = controller.getSelectedGrant(1001)!!
        assertEquals("dev", grant.kind)
        assertEquals(3, grant.tier)
        assertEquals(2, controller.getUserBadges(1001)!!.grants!!.size)
        assertEquals(AndroidUtilities.dp(20f), controller.getBadgeDrawable(grant).intrinsicWidth)
        assertEquals(null, controller.getSelectedGrant(1002))
    }

    @Test
    fun pickingABadgeIsASignedPutThatComesBackWithTheNextFeed() {
        server.grant(2001, "dev", 1, null)
        server.grant(2001, "ember", 2, "Ember")
        val config = UserConfig.getInstance(UserConfig.selectedAccount)
        val signedIn = config.clientUserId
        // Makes 2001 the signed-in user for the pick, restored in finally even when an assertion
        // fails.
        config.clientUserId = 2001
        try {
            pickEmber()
        } finally {
            config.clientUserId = signedIn
        }
        // A badge the user does not hold is refused by the service.
        assertEquals(false, HeliDeviceAuth.putSelectBadge(2001, "supporter", 1))
    }

    private fun pickEmber() {
        controller.refresh()
        waitFor("the feed") { controller.getUserBadges(2001)?.grants?.size == 2 }
        val activity = Robolectric.buildActivity(org.sylelin.ui.LaunchActivity::class.java).setup().get()
        // Only the signed-in user picks their own badge.
        assertNull(HeliBadgePicker.create(activity, 2002, null))

        // Picked on the Badges page, whose row shows the picked badge once the feed comes back.
        val page = org.sylelin.ui.HeliSectionActivity(org.sylelin.ui.HeliSettingsProviders.provider("badges")!!)
        assertTrue(activity.presentFragment(page))
        shadowOf(Looper.getMainLooper()).idle()
        var row = findText(page.fragmentView!!, "Choose your badge")!!
        // Climbs from the matched text to the RecyclerView's direct child, which is the row the
        // list lays out.
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        val list = row.parent as View
        val t = android.os.SystemClock.uptimeMillis()
        // Row coordinates are relative to the list, so a down and an up 10 ms apart land 5 px
        // inside the row's top left as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.left + 5f, row.top + 5f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, row.left + 5f, row.top + 5f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // The picker opens as a dialog; its Ember entry is found in the latest dialog's window.
        findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, "Ember")!!.performClick()
        waitFor("the new selection in the feed") { controller.getSelectedGrant(2001)?.kind == "ember" }
        assertTrue(server.log.contains("PUT /v1/badges/select -> 200"))
        assertEquals(2, controller.getSelectedGrant(2001)!!.tier)
        // The feed is kept before its notice is posted: the row changes once that has come.
        waitFor("the page's row") { shadowOf(Looper.getMainLooper()).idle(); findText(page.fragmentView!!, "Ember") != null }
        // Pops the pushed fragments so later tests start without this page.
        activity.actionBarLayout.removeAllFragments()
    }

    /**
     * Depth-first, returning the first exact match regardless of the view's visibility.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun signedGetReachesTheKillSwitch() {
        server.killedModules.add("stories")
        val body = HeliDeviceAuth.signedGet("/v1/modules/kill-switch")
        // The body is the assertion message, so a mismatch shows the raw response.
        assertEquals(body, setOf("stories"), org.sylelin.modules.KillSwitchResponse.parse(body!!)!!.suspendedModuleIds)
        server.unavailable = true
        // An unavailable server yields null rather than an exception.
        assertEquals(null, HeliDeviceAuth.signedGet("/v1/modules/kill-switch"))
    }

    @Test
    fun tappingABadgeInATitleShowsItsBulletin() {
        server.grant(3001, "dev", 3, null)
        controller.refresh()
        waitFor("the feed") { controller.getSelectedGrant(3001) != null }
        val activity = Robolectric.buildActivity(org.sylelin.ui.LaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.actionBarLayout.lastFragment!!
        val title = TextView(activity).apply { text = "Ann" }
        BadgeBulletins.bindTitleBadge(fragment, title, 3001)
        // compoundDrawables[2] is the right-hand drawable, where the badge goes.
        assertTrue(title.compoundDrawables[2] != null)
        // The title is a detached TextView, so it is measured with unspecified specs and laid out
        // by hand for touch coordinates to fall on it.
        title.measure(0, 0)
        title.layout(0, 0, title.measuredWidth, title.measuredHeight)
        // Two pixels in from the right edge, over the badge drawable.
        val x = title.width - 2f
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5f, 0))
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5f, 0))
        val bulletin = Bulletin.getVisibleBulletin()!!
        assertTrue(bulletin.isShowing())
        assertTrue(findText(bulletin.layout, "Ann develops Sylelin") != null)
    }

    @Test
    fun aPrivateChatsHeaderShowsTheBadgeOnceTheFeedArrivesAndAnOfficialChatsTapShowsItsBulletin() {
        val (app, chat) = org.sylelin.ui.chat.openChatFromApp(3, 4001)
        try {
            val header = chat.avatarContainer!!.titleTextView
            assertNull(header.compoundDrawables[2])
            server.grant(4001, "dev", 3, null)
            // The test expects the grant for -4002 to show on the group chat whose id is 4002.
            server.grant(-4002, "official", 1, null)
            controller.refresh()
            val end = System.currentTimeMillis() + 15_000
            // Drains the main looper between 20 ms sleeps until the header gets a drawable or 15 s
            // pass; a timeout then shows up as the assertion below failing.
            while (header.compoundDrawables[2] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue("the badge, not the hidden icon", header.compoundDrawables[2] is android.graphics.drawable.GradientDrawable)

            // The chat is put into account 3's MessagesController, so the ChatActivity opened for
            // chat_id 4002 finds it.
            org.sylelin.messenger.MessagesController.getInstance(3).putChat(org.sylelin.tgnet.TLRPC.TL_chat().apply { id = 4002; title = "Sylelin chat" }, false)
            val group = org.sylelin.ui.ChatActivity(android.os.Bundle().apply { putLong("chat_id", 4002) }).also { it.currentAccount = 3 }
            assertTrue(app.actionBarLayout.presentFragment(group))
            shadowOf(Looper.getMainLooper()).idle()
            val groupTitle = group.avatarContainer!!.titleTextView
            assertTrue(groupTitle.compoundDrawables[2] is HeliOfficialBadgeDrawable)
            groupTitle.measure(0, 0)
            groupTitle.layout(0, 0, groupTitle.measuredWidth, groupTitle.measuredHeight)
            val x = groupTitle.width - 2f
            groupTitle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5f, 0))
            groupTitle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5f, 0))
            assertTrue(findText(Bulletin.getVisibleBulletin()!!.layout, "This is an official Sylelin chat") != null)
        } finally {
            // Cleanup runs even on failure: fragments are popped, account 3's config is cleared
            // and the account is forgotten, so other tests do not see it.
            app.actionBarLayout.removeAllFragments()
            UserConfig.getInstance(3).clearConfig()
            forgetAccount(3)
        }
    }
}
