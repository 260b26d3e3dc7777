package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** The chat screen opened on LaunchActivity's navigation layout, on messages stored and sent through the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {

    /** A chat of its own for each test: the account's storage outlives the test's app, and incoming messages are stored. */
    private val peer = 4242L + nextPeer++

    /** The account's sign-in outlives the test's app: sign out again for the tests after this one. */
    @After
    fun signOut() = UserConfig.getInstance(0).clearConfig()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the storage queue's and the network stand-in's work, then the UI thread's, until all is quiet. */
    private fun settle() {
        repeat(5) {
            val latch = CountDownLatch(2)
            MessagesStorage.getInstance(0).storageQueue.postRunnable { latch.countDown() }
            ConnectionsManager.getInstance(0).sendRequest(TLRPC.TL_messages_getAllDrafts(), RequestDelegate { _, _ -> latch.countDown() })
            assertTrue(latch.await(10, TimeUnit.SECONDS))
            idle()
        }
    }

    /** The message bubbles on screen, top to bottom. */
    private fun bubbles(chat: ChatActivity): List<String> {
        val list = chat.chatListView!!
        return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { it.top }
            .map { ((it as ViewGroup).getChildAt(0) as TextView).text.toString() }
    }

    private fun texts(view: View, into: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return into
        if (view is TextView && !view.text.isNullOrBlank()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), into)
        return into
    }

    private fun message(id: Int, date: Int, text: String, out: Boolean) = TLRPC.TL_message().apply {
        this.id = id
        this.date = date
        message = text
        this.out = out
        peer_id = TLRPC.TL_peerUser().apply { user_id = peer }
        from_id = TLRPC.TL_peerUser().apply { user_id = if (out) UserConfig.getInstance(0).clientUserId else peer }
    }

    /** Signs account 0 in at the stand-in and makes the peer known; returns the running app with the chat open. */
    private fun openChat(): Pair<LaunchActivity, ChatActivity> {
        val cm = ConnectionsManager.getInstance(0)
        var hash = ""
        val sent = CountDownLatch(1)
        cm.sendRequest(TLRPC.TL_auth_sendCode().apply { phone_number = "15550100" }) { r, _ ->
            hash = (r as TLRPC.TL_auth_sentCode).phone_code_hash; sent.countDown()
        }
        assertTrue(sent.await(5, TimeUnit.SECONDS))
        var me: TLRPC.User? = null
        val signed = CountDownLatch(1)
        cm.sendRequest(TLRPC.TL_auth_signIn().apply { phone_number = "15550100"; phone_code_hash = hash; phone_code = "12345" }) { r, _ ->
            me = (r as TLRPC.TL_auth_authorization).user; signed.countDown()
        }
        assertTrue(signed.await(5, TimeUnit.SECONDS))
        UserConfig.getInstance(0).setCurrentUser(me)

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        idle()
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada"; last_name = "Byron" }, false)
        MessagesStorage.getInstance(0).putMessages(arrayListOf<TLRPC.Message>(
            message(1, 1000, "hello there", false),
            message(2, 1010, "hi Ada", true),
            message(3, 1020, "how are you", false),
        ), true)
        settle()
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) })
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        return activity to chat
    }

    @Test
    fun openingAChatShowsItsTitleAndStoredMessages() {
        val (activity, chat) = openChat()
        assertEquals(listOf("how are you", "hi Ada", "hello there"), chat.messages.map { it.messageText.toString() })
        val shown = texts(activity.actionBarLayout)
        assertTrue(shown.toString(), shown.contains("Ada Byron"))
        // The list shows the oldest message above the newest.
        assertEquals(listOf("hello there", "hi Ada", "how are you"), bubbles(chat))
    }

    @Test
    fun sendingPutsTheMessageInTheListAndTheStandInConfirmsIt() {
        val (activity, chat) = openChat()
        val enter = chat.chatActivityEnterView!!
        enter.messageEditText.setText("  see you soon ")
        enter.sendMessage()
        val pending = chat.messages.first()
        assertEquals("see you soon", pending.messageText.toString())
        assertTrue(pending.id < 0)
        assertEquals("", enter.messageEditText.text.toString())

        settle()
        val sent = chat.messages.first()
        assertTrue(sent === pending)
        assertTrue("the stand-in gave it an id", sent.id > 0)
        assertTrue(sent.isSent())
        assertEquals("one row for the message and its echo", 1, chat.messages.count { it.messageText.toString() == "see you soon" })
        assertEquals("see you soon", bubbles(chat).last())

        // It was stored: the chat opened again shows it.
        chat.finishFragment()
        val again = ChatActivity(Bundle().apply { putLong("user_id", peer) })
        assertTrue(activity.actionBarLayout.presentFragment(again))
        settle()
        assertEquals("see you soon", again.messages.first().messageText.toString())
    }

    @Test
    fun anIncomingMessageAppearsLive() {
        val (_, chat) = openChat()
        val incoming = message(50, 2000, "are you there?", false).apply { unread = true }
        val updates = TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { message = incoming }) }
        MessagesController.getInstance(0).processUpdates(updates, false)
        idle()
        assertEquals("are you there?", chat.messages.first().messageText.toString())
        assertTrue(chat.chatAdapter!!.itemCount == 4)
    }

    companion object {
        private var nextPeer = 0L
    }
}
