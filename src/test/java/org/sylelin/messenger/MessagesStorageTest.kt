/*
 * Exercises MessagesStorage through its own queue. Writes go in through putMessages or the
 * ephemeral store, and reads are queued behind them. Results come back on the storage queue or the
 * UI thread, so drain waits on a marker runnable and then idles the main looper. Dialog pages load
 * at a fixed size, with a reload flag that restarts paging from the top. The ephemeral store is
 * read through its Internal methods, called inside executeInStorageQueue.
 */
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
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_ephemeral

/** Messages saved through MessagesStorage come back through its chat-list loader and its ephemeral-message store. */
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
        // Fails after 10 seconds instead of hanging if the queue stalls.
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun savedMessagesComeBackPageByPage() {
        val storage = MessagesStorage.getInstance(1)
        // The account's storage outlives a test's app: start it afresh in this test's folder, as a log-out does.
        storage.cleanup()
        // This makes three dialogs: user 11 with messages at 100 and 400, user 12 at 300, and chat
        // 13 at 200.
        storage.putMessages(arrayListOf(
            message(1, user(11), 100, "first"),
            message(2, user(12), 300, "second"),
            message(3, TLRPC.TL_peerChat().apply { chat_id = 13 }, 200, "third"),
            message(4, user(11), 400, "fourth"),
        ), true)
        val pages = ArrayList<List<Pair<Long, String>>>()
        // Each call queues one page of two dialogs. Passing true starts again from the top, and
        // false continues after the last page. The callback pairs each dialog's id with its top
        // message's text.
        val load = { reload: Boolean ->
            storage.loadDialogsPage(2, reload) { dialogs, messages, _, _ ->
                pages.add(dialogs.map { d -> d.id to messages.first { it.id == d.top_message }.message })
            }
        }
        // Calls run in queue order, so the pages fill in this order once drained.
        load(true)
        load(false)
        load(false)
        load(true)
        drain(storage)

        // Newest top message first: 11 at 400, then 12 at 300. Chat 13 follows alone with its id
        // negated to -13, the third page is empty, and the reload returns the first page again.
        assertEquals(listOf(11L to "fourth", 12L to "second"), pages[0])
        assertEquals(listOf(-13L to "third"), pages[1])
        assertEquals(emptyList<Pair<Long, String>>(), pages[2])
        assertEquals(pages[0], pages[3])
        // The database lives in the account1 folder under the app's files directory.
        assertTrue(File(ApplicationLoader.getFilesDirFixed(), "account1/cache4.db").isFile)
    }

    @Test
    fun anUnreadMessageStoredTwiceCountsOnce() {
        val storage = MessagesStorage.getInstance(1)
        storage.cleanup()
        // The same incoming unread message, id 5, is stored twice.
        repeat(2) { storage.putMessages(arrayListOf(message(5, user(21), 500, "new").apply { out = false; unread = true }), true) }
        var unread = -1
        storage.loadDialogsPage(10, true) { dialogs, _, _, _ -> unread = dialogs.first { it.id == 21L }.unread_count }
        drain(storage)
        // The second copy of id 5 does not raise the count.
        assertEquals(1, unread)
    }

    private fun ephemeral(id: Int, dialog: Long, date: Int, text: String, welcome: Boolean = false, anchor: Int = 0) =
        TL_ephemeral.TL_ephemeralMessage().apply {
            this.id = id
            peer_id = user(dialog)
            from_id = user(dialog)
            this.date = date
            message = text
            this.welcome = welcome
            anchor_msg_id = anchor
        }

    @Test
    fun ephemeralMessagesAreStoredReadAndDeleted() {
        val storage = MessagesStorage.getInstance(2)
        val store = storage.ephemeralMessagesStore
        // Dates are set against the account's current time, so the last message is three days old.
        val now = ConnectionsManager.getInstance(2).currentTime
        store.putEphemeralMessages(arrayListOf(
            ephemeral(1, 50L, now - 10, "older"),
            ephemeral(2, 50L, now, "newer"),
            ephemeral(3, 50L, now, "hello", welcome = true),
            ephemeral(4, 50L, now, "anchored", anchor = 9),
            ephemeral(5, 50L, now - 3 * 86400, "expired"),
        ), true)
        var texts: List<String?>? = null
        var single: String? = null
        // Both reads run on the storage queue after the put, so their results are visible only
        // after drain.
        storage.executeInStorageQueue {
            texts = store.getEphemeralMessagesInternal(50L, 0L).map { it.message }
            single = store.getEphemeralMessageInternal(50L, 4)?.message
        }
        drain(storage)
        // Only the two plain recent messages come back, newest first; the welcome, anchored and
        // three-day-old ones are not in the list.
        assertEquals(listOf("newer", "older"), texts)
        // The anchored message is still found directly by its id, 4.
        assertEquals("anchored", single)

        // Deletes only the message with id 2; older, with id 1, stays.
        store.deleteEphemeralMessages(50L, 2)
        storage.executeInStorageQueue { texts = store.getEphemeralMessagesInternal(50L, 0L).map { it.message } }
        drain(storage)
        assertEquals(listOf("older"), texts)
    }
}
