package org.sylelin.search

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.stubs.EmbeddingsServer
import org.sylelin.tgnet.TLRPC

/** The search jobs over messages the app stores from the network's updates. */
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {

    private var embeddings: EmbeddingsServer? = null

    @Before
    fun signIn() {
        UserConfig.getInstance(0).setCurrentUser(TLRPC.TL_user().apply { id = 900; self = true })
        SearchConfig.setEnabled(0, true)
    }

    @After
    fun stopServer() {
        embeddings?.stop()
    }

    private fun receive(vararg texts: String) {
        val updates = TLRPC.TL_updates()
        texts.forEachIndexed { i, text ->
            updates.updates.add(TLRPC.TL_updateNewMessage().apply {
                message = TLRPC.TL_message().apply {
                    id = i + 1; date = 1000 + i; message = text
                    peer_id = TLRPC.TL_peerUser().apply { user_id = 900 }
                    from_id = TLRPC.TL_peerUser().apply { user_id = 77 }
                }
            })
        }
        MessagesController.getInstance(0).processUpdates(updates, false)
    }

    private fun <T> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun search(mode: SearchRunner.Mode, query: String, offset: Int = 0, limit: Int = 20): SearchRunner.Outcome.Hits {
        var out: SearchRunner.Outcome? = null
        SearchRunner.search(0, mode, query, false, offset, limit) { out = it }
        return await("search $query") { out } as SearchRunner.Outcome.Hits
    }

    private fun indexed(count: Int) = await("$count indexed") {
        var n = -1
        HeliSearchStore.countTexts(900) { n = it }
        await("count") { n.takeIf { it >= 0 } }.takeIf { it >= count }
    }

    @Test
    fun storedMessagesAreFoundByPlainAndRegexSearchPageByPage() {
        receive("Rain tomorrow in the north", "football tonight", "more rain on sunday")
        indexed(3)

        val first = search(SearchRunner.Mode.PLAIN, "rain", limit = 1)
        assertEquals(1, first.hits.size)
        assertTrue(first.hasMore)
        val rest = search(SearchRunner.Mode.PLAIN, "rain", offset = first.nextOffset, limit = 5)
        assertEquals(setOf(1, 3), (first.hits + rest.hits).map { it.mid }.toSet())
        assertEquals(listOf(2), search(SearchRunner.Mode.REGEX, "foot\\w+ t\\w+ght").hits.map { it.mid })
    }

    @Test
    fun semanticSearchWithTheEmbeddingsStandInReturnsTheClosestFirst() {
        embeddings = EmbeddingsServer.start().pointAppHere()
        receive("the cat sleeps on the sofa", "stock prices fell sharply today", "a sleepy cat on a warm sofa")
        indexed(3)
        VectorIndexer.start(0)
        await("vectors") { if (!VectorIndexer.isRunning()) true else null }
        assertEquals(listOf(3), embeddings!!.log)

        val hits = search(SearchRunner.Mode.SEMANTIC, "sleepy cat").hits
        assertEquals(listOf(3, 1, 2), hits.map { it.mid })
    }

    @Test
    fun aSemanticSearchSupersededDuringItsEmbeddingCallDeliversNothing() {
        embeddings = EmbeddingsServer.start().pointAppHere()
        receive("the cat sleeps")
        indexed(1)
        var stale: SearchRunner.Outcome? = null
        SearchRunner.search(0, SearchRunner.Mode.SEMANTIC, "cat", false, 0, 20) { stale = it }
        assertEquals(listOf(1), search(SearchRunner.Mode.PLAIN, "cat").hits.map { it.mid })
        await("embedding call") { embeddings!!.log.takeIf { it.isNotEmpty() } }
        val end = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(null, stale)
    }

    @Test
    fun clearingTheIndexWorksWithIndexingOff() {
        receive("to be forgotten")
        indexed(1)
        SearchConfig.setEnabled(0, false)
        HeliSearchIndex.onAccountCleared(0)
        await("cleared") { var n = -1; HeliSearchStore.countTexts(900) { n = it }; await("count") { n.takeIf { it >= 0 } }.takeIf { it == 0 } }
    }
}
