/*
 * Checks that StorageQueueLookup hands a read's result over exactly once on account 2's storage
 * queue: either as awaitOrNull's return or through the late callback, never both. Each test starts
 * the lookup, lets the wait succeed or give up, then drains the queue so any late hand-over has
 * run before the assertions.
 */
package org.sylelin.ui.chat

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sylelin.messenger.MessagesStorage

/** A lookup on the storage queue hands its result over exactly once, however late it comes. */
@RunWith(RobolectricTestRunner::class)
class StorageQueueLookupTest {

    /**
     * Posts a marker runnable to the storage queue and fails unless it runs within 10 seconds, so
     * work queued before it has had its turn.
     */
    private fun drain(storage: MessagesStorage) {
        val latch = CountDownLatch(1)
        storage.storageQueue.postRunnable { latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun aReadDoneWhenTheWaitGivesUpIsStillHandedOver() {
        val storage = MessagesStorage.getInstance(2)
        val late = ConcurrentLinkedQueue<String>()
        val lookup = StorageQueueLookup<String>({ "row" }, { late.add(it) })
        lookup.start(storage)
        drain(storage)
        // The read has finished, but the wait gives up all the same (an interrupted wait counts as a timeout).
        Thread.currentThread().interrupt()
        // The finally clears the interrupt flag again, so it cannot leak into the drain below or
        // into later tests on this thread.
        val returned = try { lookup.awaitOrNull(1000) } finally { Thread.interrupted() }
        drain(storage)
        // listOfNotNull drops a null return, so the combined list holds "row" exactly once
        // whichever path delivered it; a double hand-over would give two entries.
        assertEquals(listOf("row"), listOfNotNull(returned) + late)
    }

    @Test
    fun aReadThatOutlastsTheWaitGoesToTheLateCallback() {
        val storage = MessagesStorage.getInstance(2)
        val release = CountDownLatch(1)
        val late = ConcurrentLinkedQueue<String>()
        // The read blocks until release counts down, so it cannot finish inside the 20 ms wait and
        // awaitOrNull must return null.
        val lookup = StorageQueueLookup<String>({ release.await(); "row" }, { late.add(it) })
        lookup.start(storage)
        assertNull(lookup.awaitOrNull(20))
        release.countDown()
        // The drain after the release lets the blocked read finish and its late callback run
        // before the list is checked.
        drain(storage)
        assertEquals(listOf("row"), late.toList())
    }
}
