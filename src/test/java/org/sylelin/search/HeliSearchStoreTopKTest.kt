/*
 * Stores the texts and 3-dimensional vectors of three messages for account 7, then runs
 * semanticTopKNow, which scores each stored vector against a query in the app's native library.
 * Hits come back best first and carry the dialog id, text and date from the matching text rows.
 * The scan also takes a generation counter and an expected value, and when the two differ it
 * returns no hits.
 */
package org.sylelin.search

import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sylelin.messenger.ApplicationLoader

/** The semantic search scan: HeliSearchStore's vectors scored by the native top-k scan of the app's library. */
@RunWith(RobolectricTestRunner::class)
class HeliSearchStoreTopKTest {

    private val acc = 7L

    private fun storeThreeVectors() {
        // The scan is native, so the test fails early if the library did not load.
        assertTrue("native library loaded", ApplicationLoader.nativeLoaded)
        var stored = false
        HeliSearchStore.withDb { db ->
            HeliSearchStore.upsertTextsNow(db, acc, listOf(
                HeliSearchStore.TextRow(10L, 1, 100, "weather"),
                HeliSearchStore.TextRow(10L, 2, 200, "football"),
                HeliSearchStore.TextRow(-20L, 3, 300, "rain"),
            ))
            HeliSearchStore.upsertVecsNow(db, acc, listOf(
                HeliSearchStore.VecRow(10L, 1, floatArrayOf(0.6f, 0.8f, 0f)),
                HeliSearchStore.VecRow(10L, 2, floatArrayOf(0f, 0f, 1f)),
                HeliSearchStore.VecRow(-20L, 3, floatArrayOf(1f, 0.1f, 0f)),
            ))
            // This is set inside the block so that the assert below proves the block ran.
            stored = true
        }
        assertTrue(stored)
    }

    @Test
    fun scanReturnsStoredMessagesBestFirst() {
        storeThreeVectors()
        val gen = AtomicInteger(5)
        var hits: List<SearchHit> = emptyList()
        HeliSearchStore.withDb { db ->
            hits = HeliSearchStore.semanticTopKNow(db, acc, floatArrayOf(1f, 0f, 0f), 3, gen, 5)
        }
        // The query (1,0,0) is scored against (1,0.1,0), (0.6,0.8,0) and (0,0,1). The dot products
        // are 1, 0.6 and 0 and the cosines about 0.995, 0.6 and 0, so either measure ranks mids 3,
        // 1, 2.
        assertEquals(listOf(3, 1, 2), hits.map { it.mid })
        assertEquals(listOf(-20L, 10L, 10L), hits.map { it.dialogId })
        assertEquals("rain", hits[0].text)
        assertEquals(300, hits[0].date)

        HeliSearchStore.withDb { db ->
            hits = HeliSearchStore.semanticTopKNow(db, acc, floatArrayOf(1f, 0f, 0f), 1, gen, 5)
        }
        // With k = 1, only the best hit, mid 3, is kept.
        assertEquals(listOf(3), hits.map { it.mid })
    }

    @Test
    fun supersededScanStopsWithoutHits() {
        storeThreeVectors()
        val gen = AtomicInteger(6)
        var hits: List<SearchHit>? = null
        HeliSearchStore.withDb { db ->
            hits = HeliSearchStore.semanticTopKNow(db, acc, floatArrayOf(1f, 0f, 0f), 3, gen, 5)
        }
        // The counter holds 6 while the scan expects 5, so the scan stops and returns an empty
        // list, not null.
        assertEquals(emptyList<SearchHit>(), hits)
    }
}
