/*
 * Checks two things on a chat opened through openChatFromApp: opening a post's comments pushes a
 * second chat screen that shows the stored comment, and a server edit replaces the shown message
 * in place. Each test keeps the returned launch activity in app. The teardown uses it to clear the
 * navigation stack and then wipes the account's config. settle drains the account's pending work
 * between steps, so every assertion sees the settled state.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** A post's comments opening from a chat, and the chat's live updates, on a chat opened on the app's navigation layout. */
@RunWith(RobolectricTestRunner::class)
class ChatCommentsAndUpdatesTest {

    /**
     * Account index that every controller, storage and config lookup in this class uses, including
     * the teardown.
     */
    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        // Safe calls, because a test that fails before opening a chat leaves app null.
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun settle() = settleAccount(account, 5)

    /**
     * openChatFromApp returns a pair: the activity is kept for the teardown and the chat screen is
     * returned.
     */
    private fun openChat(peer: Long): ChatActivity = openChatFromApp(account, peer).let { app = it.first; it.second }

    @Test
    fun commentsOpenOnceTheirMessagesHaveLoaded() {
        val chat = openChat(4361)
        val group = 4362L
        // The discussion group is registered as a megagroup, and its message is stored before the
        // call, so the comments screen can load it from storage.
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = group; title = "Comments"; megagroup = true }, false)
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(incomingMessage(9, "first comment", TLRPC.TL_peerChannel().apply { channel_id = group })), true)
        settle()
        // Message id 9 matches the stored comment; the screen pushed by this call becomes the top
        // of the fragment stack.
        chat.openDiscussionMessageChat(group, null, 9, 0, 0, 0, null)
        settle()
        val comments = app!!.actionBarLayout.fragmentStack.last() as ChatActivity
        // The comments screen's dialog id is the negated group id, here -4362.
        assertEquals(-group, comments.dialog_id)
        assertEquals(listOf("first comment"), comments.messages.map { it.messageText.toString() })
    }

    @Test
    fun anEditFromTheServerReplacesTheRowLive() {
        val chat = openChat(4363)
        assertEquals(listOf("a post"), chat.messages.map { it.messageText.toString() })
        val edited = incomingMessage(1, "a post, edited", TLRPC.TL_peerUser().apply { user_id = 4363 }).apply { edit_date = 300 }
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateEditMessage().apply { message = edited }) }, false)
        // Runs the main-thread work that the update posted, so the list reflects the edit before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a post, edited"), chat.messages.map { it.messageText.toString() })
        // Identity check: id 1 in the index-0 dictionary must be the very object shown as row 0,
        // so the edit replaced the entry in both places and left no stale copy.
        assertTrue(chat.messagesDict[0].get(1) === chat.messages[0])
    }
}
