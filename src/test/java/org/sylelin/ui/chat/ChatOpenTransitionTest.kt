/*
 * Checks the hand-over when a chat is opened by pulling down from the previous one. The previous
 * chat is presented and settled; the next is marked as coming from a pull-down transition, with
 * backToPreviousFragment pointing back, and presenting it must set the previous chat's
 * pullingDownAnimateToActivity and start it partly transparent. A new message posted for the next
 * peer during the animation must not reach its list yet. After half a second of looper time the
 * transition must be cleared, the open animation ended, the link dropped, the alpha back at 1 and
 * the held message present.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** A chat pulled down from the one before takes over from it through ChatTransitionZone; what comes meanwhile waits for the end. */
@RunWith(RobolectricTestRunner::class)
class ChatOpenTransitionTest {
    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    /**
     * This builds a chat for a user peer on account 2; the test puts both users into the messages
     * controller before building.
     */
    private fun chat(peer: Long) = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }

    @Test
    fun theNextChatTakesOverFromThePreviousOneAndGetsTheMessageHeldMeanwhile() {
        signInAtStandIn(account, "15550191")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        for (peer in listOf(4295L, 4296L)) MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ines" }, false)
        val previous = chat(4295)
        assertTrue(activity.actionBarLayout.presentFragment(previous))
        settleAccount(account, 2)
        val next = chat(4296).also { it.setFromPullingDownTransition(true); it.backToPreviousFragment = previous }
        assertTrue(activity.actionBarLayout.presentFragment(next))
        assertSame(next, previous.pullingDownAnimateToActivity)
        assertTrue(next.fragmentView!!.alpha < 1f)

        val incoming = TLRPC.TL_message().apply {
            id = 7; date = 2000; message = "came while opening"
            peer_id = TLRPC.TL_peerUser().apply { user_id = 4296 }
            from_id = TLRPC.TL_peerUser().apply { user_id = 4296 }
        }
        // The message is posted with its peer's id and a one-item list. The check right after
        // shows it is held rather than added, and the final check shows it is not lost.
        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.didReceiveNewMessages, 4296L, arrayListOf(MessageObject(account, incoming, true, true)), false)
        assertFalse(next.messages.any { it.id == 7 })

        // Half a second of main looper time lets the open animation run to its end and release
        // what it held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertNull(next.fragmentTransition)
        assertTrue(next.openAnimationEnded)
        assertNull(previous.pullingDownAnimateToActivity)
        assertEquals(1f, next.fragmentView!!.alpha)
        assertTrue(next.messages.any { it.id == 7 })
    }
}
