package org.sylelin.badges

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.stubs.HeliApiServer

/** The badge feed, selection and signed GET against the badges stand-in. */
@RunWith(RobolectricTestRunner::class)
class BadgesTest {
    private val server = HeliApiServer.shared()
    private val controller = SylelinBadgesController.getInstance()

    @Before
    fun pointAtStandIn() {
        server.pointAppHere()
        server.unavailable = false
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            assertTrue("timed out waiting for $what; server log ${server.log}", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    @Test
    fun feedGivesEachUsersSelectedBadgeAndItsDrawable() {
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
    fun selectionIsASignedPutThatComesBackWithTheNextFeed() {
        server.grant(2001, "dev", 1, null)
        server.grant(2001, "ember", 2, "Ember")
        assertEquals(true, HeliDeviceAuth.putSelectBadge(2001, "ember", 2))
        assertTrue(server.log.contains("PUT /v1/badges/select -> 200"))
        // A badge the user does not hold is refused by the service.
        assertEquals(false, HeliDeviceAuth.putSelectBadge(2001, "supporter", 1))

        controller.refresh()
        waitFor("the new selection in the feed") { controller.getSelectedGrant(2001)?.kind == "ember" }
        assertEquals("Ember", controller.getSelectedGrant(2001)!!.title)
    }

    @Test
    fun signedGetReachesTheKillSwitch() {
        server.killedModules.add("stories")
        val body = HeliDeviceAuth.signedGet("/v1/modules/kill-switch")
        assertTrue(body, body!!.contains("\"killed_modules\":[\"stories\"]"))
        server.unavailable = true
        assertEquals(null, HeliDeviceAuth.signedGet("/v1/modules/kill-switch"))
    }
}
