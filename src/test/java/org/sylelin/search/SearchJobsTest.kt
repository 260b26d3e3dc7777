/*
 * Drives message search end to end: updates go through MessagesController as if they came from the
 * network, the index fills from what storage keeps, and searches run through SearchRunner or the
 * search settings screen. Indexing and searching answer asynchronously, so every wait goes through
 * await, which idles the main looper and polls for up to 10 seconds. Account 0 is signed in as
 * user 900 before each test and cleared after it.
 */
package org.sylelin.search

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.sylelin.messenger.R
import org.sylelin.ui.Cells.TextDetailSettingsCell
import org.sylelin.ui.Components.UniversalAdapter
import org.sylelin.ui.Components.UniversalRecyclerView
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProviders
import org.sylelin.ui.LaunchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.stubs.EmbeddingsServer
import org.sylelin.tgnet.TLRPC

/** The search jobs over messages the app stores from the network's updates. */
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {

    /**
     * Set only by the semantic tests, and stopServer stops it when present.
     */
    private var embeddings: EmbeddingsServer? = null

    @Before
    fun signIn() {
        UserConfig.getInstance(0).setCurrentUser(TLRPC.TL_user().apply { id = 900; self = true })
        // Received messages are indexed only while this is on. The backfill tests turn it off to
        // store messages without indexing them.
        SearchConfig.setEnabled(0, true)
    }

    private var app: LaunchActivity? = null

    @After
    fun stopServer() {
        embeddings?.stop()
        // Removes the screens this test opened on the launch activity.
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(0).clearConfig()
    }

    /**
     * Message ids run 1, 2, 3 in the order of the texts, with dates 1000 plus the index and sender
     * user 77. The peer defaults to user 900, the signed-in user.
     */
    private fun receive(vararg texts: String, peer: TLRPC.Peer = TLRPC.TL_peerUser().apply { user_id = 900 }) {
        val updates = TLRPC.TL_updates()
        texts.forEachIndexed { i, text ->
            updates.updates.add(TLRPC.TL_updateNewMessage().apply {
                message = TLRPC.TL_message().apply {
                    id = i + 1; date = 1000 + i; message = text
                    peer_id = peer
                    from_id = TLRPC.TL_peerUser().apply { user_id = 77 }
                }
            })
        }
        // All texts go to account 0 as a single updates batch.
        MessagesController.getInstance(0).processUpdates(updates, false)
    }

    /**
     * Returns the first non-null value; idling the main looper on each pass lets callbacks posted
     * there run. After 10 seconds it throws an AssertionError that names what it was waiting for.
     */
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
        // An outcome that is not Hits fails the cast with a ClassCastException.
        return await("search $query") { out } as SearchRunner.Outcome.Hits
    }

    /**
     * countTexts answers through a callback, so an inner await waits for the count while the outer
     * await repeats until at least count texts are indexed for 900.
     */
    private fun indexed(count: Int) = await("$count indexed") {
        var n = -1
        HeliSearchStore.countTexts(900) { n = it }
        await("count") { n.takeIf { it >= 0 } }.takeIf { it >= count }
    }

    /** The search screen's result rows (hits; the load-more button when [button] is its label). */
    private fun rows(screen: HeliSearchActivity, button: String? = null): List<Int> {
        val adapter = screen.listView()!!.adapter as UniversalAdapter
        return adapter.getItems().indices.filter {
            val item = adapter.getItem(it)!!
            // Hit rows are the TextDetailSettingsCell items. With a label, only the rows whose
            // text equals it are kept, such as the single load-more row.
            if (button != null) item.text?.toString() == button else item.view is TextDetailSettingsCell
        }
    }

    private fun HeliSearchActivity.listView(): UniversalRecyclerView? {
        // Searches the view tree depth first for the first UniversalRecyclerView.
        fun find(v: View): UniversalRecyclerView? = v as? UniversalRecyclerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(fragmentView!!)
    }

    @Test
    fun storedMessagesAreFoundOnTheSearchScreenPageByPage() {
        // 55 rain reports plus one football message make 56 texts, so a rain query fills a 50-row
        // page and leaves 5 for the next.
        receive(*Array(55) { "rain report $it" }, "football tonight")
        indexed(56)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        // Opens the search screen the way a user would, through the HeliSearchOpen action among
        // the search settings items.
        HeliSettingsProviders.provider("search")!!.createItems(activity, 0) {}.filterIsInstance<HeliSettingItem.Action>()
            .first { it.title == activity.getString(R.string.HeliSearchOpen) }.onClick()
        val screen = activity.actionBarLayout.lastFragment as HeliSearchActivity
        fun field(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }
        fun button(v: View, label: String): TextView? = if (v is TextView && v.text.toString() == label) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { button(g.getChildAt(it), label) } }
        // The mode in use is marked in a colour of its own.
        val modes = listOf(R.string.HeliSearchModePlain, R.string.HeliSearchModeRegex, R.string.HeliSearchModeSemantic).map { button(screen.fragmentView!!, activity.getString(it))!! }
        // A mode button counts as marked when no other mode button shares its text colour, so
        // three buttons with the two idle ones alike give exactly one name.
        fun marked() = modes.filter { b -> modes.count { it.currentTextColor == b.currentTextColor } == 1 }.map { it.text.toString() }
        assertEquals(listOf(activity.getString(R.string.HeliSearchModePlain)), marked())
        // The upper-case query still matches the lower-case texts, filling the 50-row first page.
        field(screen.fragmentView!!)!!.setText("RAIN")
        // Advances the main looper's clock by 400 ms so that work delayed after the text change
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        await("first page") { rows(screen).size.takeIf { it == 50 } }

        // Load more: the button row, tapped where the list shows it.
        val more = activity.getString(R.string.HeliSearchLoadMore)
        val list = screen.listView()!!
        val position = rows(screen, more).single()
        // Scrolling, then measuring and laying out at 1080 by 1920, gives the button row a view
        // with bounds to tap.
        list.scrollToPosition(position)
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        val row = list.layoutManager!!.findViewByPosition(position)!!
        val t = SystemClock.uptimeMillis()
        // A DOWN and an UP 50 ms apart at the same point, 10 px inside the row's left edge and at
        // its vertical middle, make a tap on the row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.left + 10f, row.top + row.height / 2f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.left + 10f, row.top + row.height / 2f, 0))
        await("second page") { rows(screen).size.takeIf { it == 55 } }
        // With all 55 hits shown, the load-more row is gone.
        assertEquals(emptyList<Int>(), rows(screen, more))

        // The regex mode finds by pattern.
        val regex = activity.getString(R.string.HeliSearchModeRegex)
        // The pattern matches only "football tonight". Tapping the regex mode button reruns the
        // search with it, which gives one row.
        field(screen.fragmentView!!)!!.setText("foot\\w+ t\\w+ght")
        button(screen.fragmentView!!, regex)!!.performClick()
        await("regex hit") { rows(screen).size.takeIf { it == 1 } }
        assertEquals(listOf(regex), marked())
    }

    @Test
    fun aRegexSearchWithMoreHitsThanAPageOffersTheRest() {
        receive(*Array(55) { "rain report $it" })
        indexed(55)
        // 55 matches with a limit of 50: hasMore is set, and passing nextOffset back yields the
        // remaining 5.
        val first = search(SearchRunner.Mode.REGEX, "rain report \\d+", limit = 50)
        assertTrue(first.hasMore)
        assertEquals(5, search(SearchRunner.Mode.REGEX, "rain report \\d+", first.nextOffset, 50).hits.size)
    }

    @Test
    fun semanticSearchWithTheEmbeddingsStandInReturnsTheClosestFirst() {
        // pointAppHere sends the app's embedding calls to this server, whose log is read below.
        embeddings = EmbeddingsServer.start().pointAppHere()
        receive("the cat sleeps on the sofa", "stock prices fell sharply today", "a sleepy cat on a warm sofa")
        indexed(3)
        // Embeds the indexed texts, and the wait ends once isRunning returns false.
        VectorIndexer.start(0)
        await("vectors") { if (!VectorIndexer.isRunning()) true else null }
        // The server logged a single entry, 3, for the three indexed messages.
        assertEquals(listOf(3), embeddings!!.log)

        val hits = search(SearchRunner.Mode.SEMANTIC, "sleepy cat").hits
        // "sleepy cat" ranks the sleepy cat on a warm sofa first, the sleeping cat second and the
        // stock prices last.
        assertEquals(listOf(3, 1, 2), hits.map { it.mid })
    }

    @Test
    fun aSemanticSearchSupersededDuringItsEmbeddingCallDeliversNothing() {
        embeddings = EmbeddingsServer.start().pointAppHere()
        receive("the cat sleeps")
        indexed(1)
        var stale: SearchRunner.Outcome? = null
        // The semantic search is started but not awaited, and the plain search started next
        // supersedes it.
        SearchRunner.search(0, SearchRunner.Mode.SEMANTIC, "cat", false, 0, 20) { stale = it }
        assertEquals(listOf(1), search(SearchRunner.Mode.PLAIN, "cat").hits.map { it.mid })
        // Waits until the semantic search has reached the embeddings server, then idles 500 ms
        // more so that any late delivery would have had time to run.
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
        // Clearing must empty the index even while indexing is off for the account, and the wait
        // ends when the count reaches 0.
        HeliSearchIndex.onAccountCleared(0)
        await("cleared") { var n = -1; HeliSearchStore.countTexts(900) { n = it }; await("count") { n.takeIf { it >= 0 } }.takeIf { it == 0 } }
    }

    @Test
    fun backfillIndexesMessagesStoredBeforeIndexingWasOn() {
        // The account's storage outlives a test's app: start it afresh in this test's folder, as a log-out does.
        MessagesStorage.getInstance(0).cleanup()
        SearchConfig.setEnabled(0, false)
        receive("an old note about tulips")
        val stored = CountDownLatch(1)
        // The latch opens when the storage queue reaches this runnable, and the test takes that to
        // mean the message is stored.
        MessagesStorage.getInstance(0).storageQueue.postRunnable { stored.countDown() }
        assertTrue(stored.await(10, TimeUnit.SECONDS))
        SearchConfig.setEnabled(0, true)
        // Turning indexing back on does not index what is already stored, so the plain search
        // finds nothing yet.
        assertEquals(emptyList<SearchHit>(), search(SearchRunner.Mode.PLAIN, "tulips").hits)

        val app = RuntimeEnvironment.getApplication()
        // The HeliSearchIndexHistory action among the search settings items starts the backfill,
        // and the wait ends once HistoryIndexer is no longer running.
        HeliSettingsProviders.provider("search")!!.createItems(app, 0) {}.filterIsInstance<HeliSettingItem.Action>()
            .first { it.title == app.getString(R.string.HeliSearchIndexHistory) }.onClick()
        await("backfill") { if (!HistoryIndexer.isRunning()) true else null }
        assertEquals(listOf(1), search(SearchRunner.Mode.PLAIN, "tulips").hits.map { it.mid })
    }

    @Test
    fun backfillIndexesGroupMessages() {
        MessagesStorage.getInstance(0).cleanup()
        SearchConfig.setEnabled(0, false)
        // A chat peer with chat_id 55 is stored under dialog id -55, as the last assert checks.
        receive("a group note about lilies", peer = TLRPC.TL_peerChat().apply { chat_id = 55 })
        val stored = CountDownLatch(1)
        MessagesStorage.getInstance(0).storageQueue.postRunnable { stored.countDown() }
        assertTrue(stored.await(10, TimeUnit.SECONDS))
        SearchConfig.setEnabled(0, true)
        // Forced: the index outlives a test's app, and an earlier backfill may have marked it done.
        HistoryIndexer.start(0, force = true)
        await("backfill") { if (!HistoryIndexer.isRunning()) true else null }
        assertEquals(listOf(-55L), search(SearchRunner.Mode.PLAIN, "lilies").hits.map { it.dialogId })
    }
}
