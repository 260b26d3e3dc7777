/*
 * Checks that IntentSchemeParser, built on a running LaunchActivity, turns link URIs into request
 * specs. The local spec helper parses with account 2 and the two flags, asserts the result is
 * non-null and converts it with toSpec(null). A link the parser rejects therefore fails the test
 * at that point.
 */
package org.sylelin.ui

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sylelin.ui.launch.IntentSchemeParser

/** Links become the request the launch flows act on: usernames, private-chat message links, invites. */
@RunWith(RobolectricTestRunner::class)
class LinkParserTest {

    @Test
    fun linksTurnIntoRequests() {
        val host = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val parser = IntentSchemeParser(host)
        fun spec(link: String) = parser.parse(Uri.parse(link), 2, false, true)!!.toSpec(null)

        // The t query value 1m5s is also read as a timestamp: one minute plus five seconds gives
        // 65, as getTimestampFromLink shows below.
        val user = spec("https://t.me/sample_user/15?t=1m5s")
        assertEquals(2, user.intentAccount)
        assertEquals("sample_user", user.username)
        assertEquals(15, user.messageId)

        // A path under c gives a numeric channel id and a message id but no username.
        val private = spec("https://t.me/c/123/45")
        assertEquals(123L, private.channelId)
        assertEquals(45, private.messageId)
        assertNull(private.username)

        assertEquals("AbCd", spec("https://t.me/+AbCd").group)
        assertEquals("sample_user", spec("https://sample_user.t.me/").username)
        // A rejected link returns null, so this call bypasses the spec helper.
        assertNull("other hosts are no app links", parser.parse(Uri.parse("https://example.org/x"), 0, false, true))
        assertEquals(65, LaunchActivity.getTimestampFromLink(Uri.parse("https://t.me/a/1?t=1m5s")))
        assertTrue(parser.parse(Uri.parse("tonsite://site.ton"), 0, false, true)!!.handled)
    }
}
