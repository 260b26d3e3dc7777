package org.sylelin.messenger

import android.os.Looper
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.tgnet.TLRPC

/** Messages saved through MessagesStorage come back through its chat-list loader and message reads. */
@RunWith(RobolectricTestRunner::class)
class MessagesStorageTest {

    private fun message(id: Int, peer: TLRPC.Peer, date: Int, text: String) = TLRPC.TL_message().apply {
        this.id = id
        peer_id = peer
        this.date = date
        message = text
        out = true
    }

    private fun user(id: Long) = TLRPC.TL_peerUser().apply { user_id = id }

    /** Waits until the storage queue ran everything posted so far, then runs the UI-thread callbacks. */
    private fun drain(storage: MessagesStorage) {
        val latch = CountDownLatch(1)
        storage.storageQueue.postRunnable { latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun savedMessagesComeBackPageByPage() {
        val storage = MessagesStorage.getInstance(1)
        storage.putMessages(arrayListOf(
            message(1, user(11), 100, "first"),
            message(2, user(12), 300, "second"),
            message(3, TLRPC.TL_peerChat().apply { chat_id = 13 }, 200, "third"),
            message(4, user(11), 400, "fourth"),
        ), true)
        val pages = ArrayList<List<Pair<Long, String>>>()
        val load = { reload: Boolean ->
            storage.loadDialogsPage(2, reload) { dialogs, messages ->
                pages.add(dialogs.map { d -> d.id to messages.first { it.id == d.top_message }.message })
            }
        }
        load(true)
        load(false)
        load(false)
        load(true)
        drain(storage)

        assertEquals(listOf(11L to "fourth", 12L to "second"), pages[0])
        assertEquals(listOf(-13L to "third"), pages[1])
        assertEquals(emptyList<Pair<Long, String>>(), pages[2])
        assertEquals(pages[0], pages[3])
        assertTrue(File(ApplicationLoader.getFilesDirFixed(), "account1/cache4.db").isFile)
    }
}

