/*
 * Two account 2 tests, each opening a private chat with one message through openChatFromApp. The
 * first sets invalidateMessagesVisiblePart, requests a layout of the content view, and checks that
 * the pass clears the flag and refills the floating date. The second stores a megagroup message,
 * opens its discussion from the chat and follows the highlight on the pushed comments ChatActivity
 * until it resets after one second of looper time. The teardown removes fragments and clears the
 * account's config.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** The chat's content view working through its host, and a post's comments set up through their thread host. */
@RunWith(RobolectricTestRunner::class)
class ChatThreadAndContentViewTest {

    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The app is kept so the teardown can remove its fragments.
     */
    private fun openChat(peer: Long): ChatActivity = openChatFromApp(account, peer).let { app = it.first; it.second }

    @Test
    fun theContentViewUpdatesTheVisiblePartOnItsNextLayoutWhenAsked() {
        val chat = openChat(4371)
        chat.ensureFloatingOverlays()
        val date = chat.floatingDateView!!
        // Measuring with zero specs (unspecified) gives the view's natural height before the
        // update; that height is the baseline.
        date.measure(0, 0)
        val blank = date.measuredHeight
        // The flag is set before the layout request, and idling runs the layout pass that reads
        // and clears it.
        chat.invalidateMessagesVisiblePart = true
        chat.contentView!!.requestLayout()
        idle()
        assertFalse(chat.invalidateMessagesVisiblePart)
        // The floating date shows the top message's day again.
        date.measure(0, 0)
        assertTrue(date.measuredHeight > blank)
    }

    @Test
    fun commentsOpenAsADiscussionMarkedAtThePostUntilASecondPasses() {
        val chat = openChat(4372)
        val group = 4373L
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = group; title = "Comments"; megagroup = true }, false)
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(incomingMessage(9, "first comment", TLRPC.TL_peerChannel().apply { channel_id = group })), true)
        settleAccount(account, 5)
        // Opens the discussion of message 9 in group 4373; the comments chat is pushed on top of
        // the stack.
        chat.openDiscussionMessageChat(group, null, 9, 0, 0, 0, null)
        settleAccount(account, 5)
        val comments = app!!.actionBarLayout.fragmentStack.last() as ChatActivity
        assertTrue(comments.isComments)
        assertEquals(9, comments.highlightQuoteMessageId)
        // Advancing the looper clock by a second runs the delayed reset of the highlight.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(0, comments.highlightQuoteMessageId)
        // Only the pushed chat is a comments view; the original chat stays a plain one.
        assertFalse(chat.isComments)
    }
}
