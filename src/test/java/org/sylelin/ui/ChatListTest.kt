package org.sylelin.ui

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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.DialogCell

/** Signed in, the app starts on the chat list: stored chats newest first, a page more on scroll, new messages on top. */
@RunWith(RobolectricTestRunner::class)
class ChatListTest {

    private val launched = ArrayList<ActivityController<LaunchActivity>>()

    private fun launch(): ActivityController<LaunchActivity> =
        Robolectric.buildActivity(LaunchActivity::class.java).setup().also { launched.add(it) }

    private val account = 3

    @After
    fun signOut() {
        launched.forEach { it.pause().stop().destroy() }
        UserConfig.getInstance(account).clearConfig()
        MessagesController.getInstance(account).cleanup()
        UserConfig.selectedAccount = 0
    }

    private fun drain(storage: MessagesStorage) {
        val latch = CountDownLatch(1)
        storage.storageQueue.postRunnable { latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun storedChatsNewestFirstPagedAndNewMessagesOnTop() {
        val storage = MessagesStorage.getInstance(account)
        storage.putMessages(ArrayList((0 until 60).map { i ->
            TLRPC.TL_message().apply {
                id = i + 1; date = 1000 + i; message = "text $i"; out = true
                peer_id = TLRPC.TL_peerUser().apply { user_id = 100L + i }
            }
        }), true)
        drain(storage)
        UserConfig.selectedAccount = account
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 5; first_name = "Me"; self = true })
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 159; first_name = "Zoe" }, false)

        val activity = launch().get()
        val tabs = activity.actionBarLayout.lastFragment as MainTabsActivity
        drain(storage)
        val page = tabs.dialogsActivity.viewPages!![0]
        val list = page.listView!!
        val adapter = page.dialogsAdapter!!
        assertEquals("one page", DialogsActivity.PAGE_SIZE, adapter.itemCount)
        assertEquals(listOf(159L, 158L, 157L), (0 until 3).map { adapter.getItem(it)!!.id })
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val first = list.getChildAt(0) as DialogCell
        assertEquals(159L, first.dialogId)

        list.scrollToPosition(adapter.itemCount - 1)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        drain(storage)
        assertEquals("the next page on scroll", 60, adapter.itemCount)
        assertEquals(100L, adapter.getItem(59)!!.id)

        val sent = CountDownLatch(1)
        val req = TLRPC.TL_messages_sendMessage().apply {
            peer = TLRPC.TL_inputPeerUser().apply { user_id = 120 }; message = "hello"; random_id = 9
        }
        ConnectionsManager.getInstance(account).sendRequest(req, { response, _ ->
            MessagesController.getInstance(account).processUpdates(response as TLRPC.Updates, false)
            sent.countDown()
        })
        assertTrue(sent.await(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(120L, adapter.getItem(0)!!.id)
        assertEquals(60, adapter.itemCount)

    }
}
