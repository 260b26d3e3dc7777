/*
 * Robolectric tests that start the full LaunchActivity and push a ChatActivity for a user whose
 * stored messages feed in-chat search. They cover plain-text and per-sender search, hashtag search
 * with its tabs and pages, where the result counter sits against the go-down button, found rows
 * and the input bar, and the stranger's bar with its add-to-contacts and profile-photo actions.
 * They also cover the night theme, the search calendar and back handling. Every test opens its
 * chat through openChat, which records the peer, signs in the account, builds the activity and
 * stores users and messages before presenting the chat. Global settings a test changes are
 * restored in finally blocks or by the @After method, and many waits poll against a 15-second
 * wall-clock deadline while advancing the main looper, then assert so that a timeout fails with a
 * message.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.filters.FiltersConfig
import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.HashtagSearchController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.ChatActivityContainer
import org.sylelin.ui.Components.HashtagActivity
import org.sylelin.ui.ContactAddActivity
import org.sylelin.ui.LaunchActivity

/** Search in a chat through the header's search field (ChatSearchItemListener over ChatSearchZone), and the stranger's bar over the list. */
@RunWith(RobolectricTestRunner::class)
class ChatSearchZoneTest {
    /**
     * Account index passed to every controller lookup. Teardown puts selectedAccount back to 0, so
     * tests that need this account selected set it themselves.
     */
    private val account = 2
    /**
     * Set by openChat. message() compares each sender with it to set out, and teardown uses it to
     * drop the contact entry the add-to-contacts test creates.
     */
    private var peer = 0L
    /**
     * The activity built by openChat; tests reach its actionBarLayout, window and shadow through
     * it.
     */
    private var app: LaunchActivity? = null
    /**
     * Kept so teardown can drive the activity's lifecycle to the end; it stays null if no chat was
     * opened, and the safe calls then skip.
     */
    private var launched: org.robolectric.android.controller.ActivityController<LaunchActivity>? = null

    @After
    fun closeAndSignOut() {
        // The activity is destroyed before the account state under it is reset.
        launched?.pause()?.stop()?.destroy()
        UserConfig.selectedAccount = 0
        MessagesController.getNotificationsSettings(account).edit().clear().apply()
        // Only the add-to-contacts test puts the peer here; for the other tests this removal finds
        // nothing.
        ContactsController.getInstance(account).contactsDict.remove(peer)
        UserConfig.getInstance(account).clearConfig()
    }

    /**
     * The date is 1000 + id, so a higher id is always newer (id 3 gives 1003). out is true for any
     * sender other than the current peer. peer_id is always the current peer's dialog, so messages
     * meant for another chat must overwrite it.
     */
    private fun message(id: Int, text: String, from: Long) = TLRPC.TL_message().apply {
        this.id = id
        date = 1000 + id
        message = text
        out = from != peer
        peer_id = TLRPC.TL_peerUser().apply { user_id = peer }
        from_id = TLRPC.TL_peerUser().apply { user_id = from }
    }

    /**
     * Depth-first search for the first TextView whose text equals [text] exactly, visible or not;
     * returns null when none matches.
     */
    private fun find(view: View, text: String): View? = if (view is android.widget.TextView && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    /**
     * Screen coordinates let views from different parents be compared in one space. Rect's right
     * and bottom are exclusive, so views that only touch edges do not intersect.
     */
    private fun bounds(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }.let { (x, y) -> android.graphics.Rect(x, y, x + view.width, y + view.height) }

    /** The chat's message row of [id] on screen, if any. */
    private fun cell(chat: ChatActivity, id: Int) = chat.chatListView!!.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        .firstOrNull { (it as? org.sylelin.ui.Cells.ChatMessageCell)?.getMessageObject()?.id == id }

    /** Opens the chat's search, presses a search for [text] at once and waits past the field's opening (its keyboard comes 500 ms after). */
    private fun searchPastTheKeyboard(chat: ChatActivity, text: String) {
        chat.searchIconItem!!.performClick()
        chat.searchItem!!.getSearchField()!!.apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settleAccount(account, 3)
        // Looper time advances by one second, not by idling, so work delayed past the 500 ms has
        // run before the caller measures.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /** Opens the chat with [peer] (stored: two of its messages with #news, one of mine without, then [later] newer ones) on the app's navigation. */
    private fun openChat(peer: Long, bot: Boolean = false, later: Int = 0): ChatActivity {
        // Must come first: message() reads this.peer for out and peer_id.
        this.peer = peer
        signInAtStandIn(account, "15550191")
        // setup() takes the activity to resumed. The controller is kept for teardown.
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().also { launched = it }.get()
        app = activity
        // bot and bot_can_edit both follow the one flag.
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply {
            id = peer; first_name = "Ada"; last_name = "Byron"; this.bot = bot; bot_can_edit = bot
        }, false)
        // Messages sent from this id differ from the peer, so message 2 is stored as outgoing.
        val me = UserConfig.getInstance(account).clientUserId
        // Ids 1 and 3 come from the peer with "#news", and id 2 is own text without the tag. Then
        // come ids 4 to 3 + later: with later = 15 that is 4..18, so 18 is the newest, which
        // several tests look for with cell(chat, 18).
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(
            message(1, "see #news", peer), message(2, "no news", me), message(3, "more #news here", peer)).apply { for (id in 4 until 4 + later) add(message(id, "later $id", peer)) }, true)
        settleAccount(account, 3)
        // The account is set before presenting, so the chat reads account 2's controllers and not
        // the selected one.
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(account, 3)
        return chat
    }

    @Test
    fun theHeadersSearchFindsTextThenOneMembersMessagesAndClosingEndsIt() {
        val chat = openChat(4301)
        chat.searchIconItem!!.performClick()
        assertTrue(chat.searchItem!!.isSearchOpen())
        val field = chat.searchItem!!.getSearchField()!!
        field.setText("news")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settleAccount(account, 3)
        // "news" is in all three texts, and results list newest first: 3, 2, 1.
        assertEquals(listOf(3, 2, 1), chat.searchResultMessages.map { it.id })
        // With the sender set to the peer, the same query is sent again; message 2 is own, so only
        // 3 and 1 remain.
        chat.searchingUserMessages = MessagesController.getInstance(account).getUser(peer)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settleAccount(account, 3)
        assertEquals(listOf(3, 1), chat.searchResultMessages.map { it.id })

        // Closing the search clears both the results and the sender filter, and brings the search
        // icon back.
        chat.searchItem!!.toggleSearch(false)
        assertTrue(chat.searchResultMessages.isEmpty())
        assertNull(chat.searchingUserMessages)
        assertEquals(View.VISIBLE, chat.searchIconItem!!.visibility)
    }

    @Test
    fun aHashtagIsSearchedWithItsTabsAndKeptAmongTheRecentHashtags() {
        val chat = openChat(4302)
        chat.openHashtagSearch("#news")
        settleAccount(account, 3)
        // Message 2 has no tag, so only 3 and 1 match.
        assertEquals(listOf(3, 1), chat.searchResultMessages.map { it.id })
        assertEquals("#news", chat.searchingHashtag)
        assertEquals(View.VISIBLE, chat.hashtagSearchTabs!!.visibility)
        assertTrue(chat.isMessagesSearchListVisible)
        // The searched tag heads the account's recent-hashtag list.
        assertEquals("#news", HashtagSearchController.getInstance(account).history[0])
        // Collects the texts of shown TextViews only; a hidden group is skipped with all its
        // children.
        fun shown(view: View): List<String> = if (!view.isShown) emptyList() else (view as? android.widget.TextView)?.let { listOf(it.text.toString()) }
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList()
        // The chat's "1 / 2" is this chat's: the other pages don't show it.
        assertTrue(shown(chat.fragmentView!!).contains("1 / 2"))
        // On each of the other two tabs, no shown text may end in " / 2": the chat's counter
        // belongs to the "This chat" page.
        for (page in listOf("My messages", "Public posts")) {
            fun tab(view: View): View? = if (view is android.widget.TextView && view.text == page) view
                else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { tab(g.getChildAt(it)) } }
            tab(chat.hashtagSearchTabs!!)!!.performClick()
            assertTrue(page, shown(chat.fragmentView!!).none { it.endsWith(" / 2") })
        }
        // Left (back, step by step), the search takes its "1 / 2" from over the field.
        while (chat.searchItem!!.isSearchOpen()) chat.searchItem!!.toggleSearch(false)
        // After the step-by-step close, no counter of the two results is left anywhere on screen.
        assertTrue(shown(chat.fragmentView!!).none { it.endsWith(" / 2") })
    }

    @Test
    fun theHashtagPagesListTheTypedTagsUnfilteredMessagesOpenThemAndTheChatShowsAgain() {
        val chat = openChat(4308)
        // Bo's chat holds the tags too, one of its messages under a text filter.
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 4309; first_name = "Bo" }, false)
        // With the peer at 4308, a sender of 4309 differs from it, so message() marks these three
        // out = true. Their peer_id is then moved to 4309's dialog.
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(message(11, "#news from Bo", 4309), message(12, "#news cheap pills", 4309), message(13, "#sport from Bo", 4309))
            .onEach { it.peer_id = TLRPC.TL_peerUser().apply { user_id = 4309 } }, true)
        // Message 12 contains "pills", so with filters on it is the one expected to be left off
        // the pages; the finally block removes every filter.
        FiltersConfig.setFiltersEnabled(true)
        FiltersConfig.add("pills")
        try {
            settleAccount(account, 2)
            // Polls for up to 15 s, each round settling the account and advancing the looper 50
            // ms. The final assert carries [what], so a timeout names the wait that failed.
            fun until(what: String, ok: () -> Boolean) {
                val end = System.currentTimeMillis() + 15_000
                while (!ok() && System.currentTimeMillis() < end) { settleAccount(account, 1); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) }
                assertTrue(what, ok())
            }
            // Unlike the class's find, this one also requires the TextView to be shown, so results
            // on a hidden page do not count.
            fun find(view: View?, text: String): View? = if (view is android.widget.TextView && view.text.toString() == text && view.isShown) view
                else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }
            // Tapped on the screen where a user's finger lands: the view on top there takes it.
            fun tap(view: View) {
                // Coordinates are taken in the window because the events go to the window's decor
                // view; the tap lands on the view's centre.
                val at = IntArray(2).also { view.getLocationInWindow(it) }
                val t = android.os.SystemClock.uptimeMillis()
                // Both events share the down time t; the up follows 50 ms later.
                for ((action, time) in listOf(android.view.MotionEvent.ACTION_DOWN to t, android.view.MotionEvent.ACTION_UP to t + 50))
                    app!!.window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
                // Advancing 100 ms lets the click and any transition posted by it run.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            }
            fun counted(): Boolean {
                fun texts(view: View): List<String> = if (!view.isShown) emptyList() else (view as? android.widget.TextView)?.let { listOf(it.text.toString()) }
                    ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()
                // Matches any shown "n / m" text, which is the counter's form, e.g. "1 / 2".
                return texts(chat.fragmentView!!).any { it.matches(Regex("\\d+ / \\d+")) }
            }
            chat.openHashtagSearch("#news")
            // Waits for this chat's own hit to show in the result list before switching pages.
            until("this chat's results") { find(chat.messagesSearchListView, "see #news") != null }
            tap(find(chat.hashtagSearchTabs, "My messages")!!)
            // The current page is captured once, so the following waits check the same view after
            // the query changes.
            val page = chat.searchViewPager!!.currentView as ViewGroup
            until("my messages' page") { find(page, "#news from Bo") != null }
            // The filtered message never appears on the "My messages" page.
            assertNull(find(page, "#news cheap pills"))
            // Another tag typed there: the page lists its messages, and this chat's count stays off it.
            chat.searchItem!!.getSearchField()!!.apply { setText("#sport") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // Both conditions are awaited: the new tag's message shows and the old tag's is gone,
            // so the page's list is replaced and not added to.
            until("the new tag's page") { find(page, "#sport from Bo") != null && find(page, "#news from Bo") == null }
            assertTrue(!counted())
            // Tapping a row on this page opens that message's chat on top.
            tap(find(page, "#sport from Bo")!!)
            val opened = app!!.actionBarLayout.lastFragment as ChatActivity
            // A user's dialog id is the user id itself.
            assertEquals(4309L, opened.dialogId)
            opened.finishFragment()
            // Idling after finishing lets the original chat become the top fragment again.
            shadowOf(Looper.getMainLooper()).idle()
            // Back on this chat's page, a result tapped shows it among the chat's messages, the tabs still there.
            tap(find(chat.hashtagSearchTabs, "This chat")!!)
            chat.searchItem!!.getSearchField()!!.apply { setText("#news") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            until("this chat's results again") { find(chat.messagesSearchListView, "see #news") != null }
            tap(find(chat.messagesSearchListView, "see #news")!!)
            // After tapping a hit, the result list hides and the chat list shows with the tabs and
            // the counter still visible.
            assertTrue(chat.chatListView!!.isShown && !chat.isMessagesSearchListVisible && chat.hashtagSearchTabs!!.isShown && counted())
        } finally {
            // Removes all filters by id, including any added elsewhere.
            for (filter in FiltersConfig.filters()) FiltersConfig.remove(filter.id)
        }
    }

    @Test
    fun theMyMessagesPageReachesTheSearchBarWithNoGoDownArrowOverIt() {
        val chat = openChat(4310, later = 15)
        chat.openHashtagSearch("#news")
        settleAccount(account, 3)
        // performClick is enough here; the hashtag test with tap() goes through real touch events
        // instead.
        find(chat.hashtagSearchTabs!!, "My messages")!!.performClick()
        // A tag typed there: the hidden chat goes up to its older result.
        chat.searchItem!!.getSearchField()!!.apply { setText("#news") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val end = System.currentTimeMillis() + 15_000
        // Polls until the hidden chat list's first visible position leaves 0, i.e. it has scrolled
        // to the found message.
        while (chat.chatLayoutManager!!.findFirstVisibleItemPosition() <= 0 && System.currentTimeMillis() < end) settleAccount(account, 1)
        assertTrue(chat.chatLayoutManager!!.findFirstVisibleItemPosition() > 0)
        shadowOf(Looper.getMainLooper()).idle()
        fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
        val page = chat.searchViewPager!!.currentView!!
        // The page's bottom edge must meet the search container's top exactly, with neither gap
        // nor overlap.
        assertEquals(top(chat.searchContainer!!), top(page) + page.height)
        // Passes when the go-down arrow is absent (find returns null) or present but not shown.
        assertTrue(find(chat.fragmentView!!, "\u2193")?.isShown != true)
    }

    @Test
    fun whileSearchingTheGoDownButtonStandsClearOfTheResultCount() {
        val chat = openChat(4307, later = 15)
        // Scrolled up to the older messages, the go-down button shows; then a search is made.
        chat.chatListView!!.scrollToPosition(15)
        shadowOf(Looper.getMainLooper()).idle()
        chat.searchIconItem!!.performClick()
        val field = chat.searchItem!!.getSearchField()!!
        field.setText("news")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settleAccount(account, 3)
        // `!!` fails the test if the arrow text is not in the view tree at all.
        val down = find(chat.fragmentView!!, "\u2193")!!
        // Three messages contain "news", so the counter reads "1 / 3" on the first result.
        val count = find(chat.fragmentView!!, "1 / 3")!!
        assertTrue(down.isShown && count.isShown)
        // Both rectangles go into the message so a failure shows where each stood.
        assertTrue("${bounds(down)} ${bounds(count)}", !android.graphics.Rect.intersects(bounds(down), bounds(count)))
    }

    @Test
    fun aFoundMessageStandsWhollyAboveTheResultCount() {
        val chat = openChat(4308, later = 15)
        chat.searchIconItem!!.performClick()
        val field = chat.searchItem!!.getSearchField()!!
        field.setText("later")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The newest found is the chat's newest message, at the list's bottom; the counter's tap goes to the next one.
        for ((shown, id) in listOf("1 / 15" to 18, "2 / 15" to 17)) {
            val end = System.currentTimeMillis() + 15_000
            // Each step waits for the counter text, for the scroll animation to end and for the
            // row to be attached before measuring.
            while ((find(chat.fragmentView!!, shown) == null || chat.chatScrollHelper!!.isAnimating() || cell(chat, id) == null) && System.currentTimeMillis() < end) {
                settleAccount(account, 1)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            }
            val count = find(chat.fragmentView!!, shown)!!
            // The row's bottom must be at or above the counter's top.
            assertTrue("$shown: ${bounds(cell(chat, id)!!)} above ${bounds(count)}", bounds(cell(chat, id)!!).bottom <= bounds(count).top)
            // Clicking the counter moves to the next result for the loop's next pair.
            count.performClick()
        }
    }

    @Test
    fun aFirstQueryShowsItsFirstHitWhollyBetweenTheHeaderAndTheResultCount() {
        val chat = openChat(4312, later = 15)
        // The later messages do not contain "news", so the newest hit is message 3.
        searchPastTheKeyboard(chat, "news")
        val end = System.currentTimeMillis() + 15_000
        // Waits on the counter, the end of any scroll animation and row 3 being attached.
        while ((find(chat.fragmentView!!, "1 / 3") == null || chat.chatScrollHelper!!.isAnimating() || cell(chat, 3) == null) && System.currentTimeMillis() < end) {
            settleAccount(account, 1)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
        val (hit, bar, count) = listOf(cell(chat, 3)!!, chat.topChatPanelView!!, find(chat.fragmentView!!, "1 / 3")!!).map { bounds(it) }
        // The hit must lie wholly between the bottom of the panel under the header and the top of
        // the counter.
        assertTrue("$hit between $bar and $count", hit.top >= bar.bottom && hit.bottom <= count.top)
    }

    @Test
    fun aClosedSearchLeavesTheNewestMessageWhollyAboveTheInputBar() {
        val chat = openChat(4313, later = 15)
        // No stored message contains this query, so the search finds nothing before it is closed.
        searchPastTheKeyboard(chat, "zzkelp")
        chat.searchItem!!.toggleSearch(false)
        val list = chat.chatListView!!
        fun top(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }[1]
        val end = System.currentTimeMillis() + 15_000
        // The do-while always advances at least once and stops when row 18 is attached and the
        // list is neither animating nor awaiting layout.
        do shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) while ((cell(chat, 18) == null || list.isAnimating || list.isLayoutRequested) && System.currentTimeMillis() < end)
        val row = cell(chat, 18)!!
        val enter = chat.chatActivityEnterView!!
        // The newest row's bottom must not pass the top of the input bar.
        assertTrue("the newest message ends at ${top(row) + row.height}, the input bar starts at ${top(enter)}", top(row) + row.height <= top(enter))
    }

    @Test
    fun withTheStrangersBarTheFloatingDateNamesTheTopMessageThatShows() {
        val chat = openChat(4309)
        // Messages come a day apart; the list shows the newest at its bottom, the older ones go up under the stranger's bar.
        for (id in 4..23) MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply {
            updates.add(TLRPC.TL_updateNewMessage().apply { message = message(id, "day $id", peer).apply { date = id * 86400 + 43200 } })
        }, false)
        val end = System.currentTimeMillis() + 15_000
        // Three stored messages plus the twenty new ones give 23.
        while (chat.messages.size < 23 && System.currentTimeMillis() < end) settleAccount(account, 1)
        val bar = chat.topChatPanelView!!
        // The peer is not a contact, so the stranger's bar shows.
        assertTrue(bar.isShown)
        // A short drag floats the date.
        val list = chat.chatListView!!
        val down = android.os.SystemClock.uptimeMillis()
        // All events share one down time; y is in the list's own coordinates.
        fun touch(action: Int, y: Float, t: Long) = list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + t, action, list.width / 2f, y, 0))
        touch(android.view.MotionEvent.ACTION_DOWN, 150f, 0)
        // Four moves of 12 px each over 200 ms take the finger from 150 to 198.
        for (step in 1..4) touch(android.view.MotionEvent.ACTION_MOVE, 150f + step * 12, step * 50L)
        shadowOf(Looper.getMainLooper()).idle()
        fun bottom(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }[1] + view.height
        val cells = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<org.sylelin.ui.Cells.ChatMessageCell>().sortedBy { it.top }
        // The topmost row ends at or above the bar's bottom, so at least one row is wholly hidden
        // under it.
        assertTrue("a row stands wholly under the bar", bottom(cells.first()) <= bottom(bar))
        // The first row reaching below the bar's bottom is the top message that shows.
        val top = cells.first { bottom(it) > bottom(bar) }.getMessageObject()!!
        // The floating date's text is read through reflection from its private customText field.
        val date = org.sylelin.ui.Cells.ChatActionCell::class.java.getDeclaredField("customText").apply { isAccessible = true }.get(chat.floatingDateView!!)
        // The expected text uses the default locale and time zone, as SimpleDateFormat does
        // without arguments.
        assertEquals(java.text.SimpleDateFormat("d MMMM").format(java.util.Date(top.messageOwner.date * 1000L)), date.toString())
        // The finger is lifted where the last move left it, ending the gesture.
        touch(android.view.MotionEvent.ACTION_UP, 198f, 300)
    }

    @Test
    fun aChannelsHashtagOpensTheChannelsPostsWithIt() {
        val chat = openChat(4305)
        // The channel's username is what the "@adanews" suffix in the query refers to.
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = 4306; title = "Ada news"; username = "adanews" }, false)
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(TLRPC.TL_message().apply {
            id = 7; date = 1100; message = "#news from the channel"; peer_id = TLRPC.TL_peerChannel().apply { channel_id = 4306 }
        }), true)
        settleAccount(account, 2)
        // Selected only around the search call, and reset in finally even if it throws.
        UserConfig.selectedAccount = account
        try {
            chat.openHashtagSearch("#news@adanews")
            settleAccount(account, 3)
        } finally {
            UserConfig.selectedAccount = 0
        }
        // A tag with a channel username opens a HashtagActivity on top instead of searching inside
        // this chat.
        val screen = app!!.actionBarLayout.lastFragment as HashtagActivity
        fun find(view: View): ChatActivityContainer? = view as? ChatActivityContainer
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // The channel's chat lives inside a ChatActivityContainer in that screen's view tree.
        val channel = find(screen.fragmentView!!)!!.chatActivity
        // Channel dialog ids are the negated channel id.
        assertEquals(-4306L, channel.dialogId)
        assertEquals(listOf(7), channel.searchResultMessages.map { it.id })
    }

    @Test
    fun aStrangersBarAddsThemToTheContactsAndSaysSo() {
        val chat = openChat(4311, later = 15)
        val add = chat.addToContactsButton!!
        // The peer is not a contact, so the add button shows.
        assertEquals(View.VISIBLE, add.visibility)
        // The click pushes a ContactAddActivity; the test calls its addToContacts directly.
        add.performClick()
        (app!!.actionBarLayout.lastFragment as ContactAddActivity).addToContacts()
        shadowOf(Looper.getMainLooper()).idle()
        // Adding pops the contact screen and returns to the chat.
        assertSame(chat, app!!.actionBarLayout.lastFragment)
        assertTrue(ContactsController.getInstance(account).isContact(peer))
        assertEquals(View.GONE, add.visibility)
        assertEquals("Ada Byron is now in your contacts", chat.undoView!!.getInfoText().toString())
        settleAccount(account, 2)
        // The last addContact request the connection received names the peer.
        assertEquals(peer, org.sylelin.tgnet.ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_contacts_addContact>().last().id.user_id)
        // The bar's room goes to the older rows: the newest message stays wholly above the input bar, one line typed or two.
        val enter = chat.chatActivityEnterView!!
        val list = chat.chatListView!!
        fun top(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }[1]
        // Two typed lines make the input bar taller than one; the newest row must clear it both
        // times.
        for (typed in listOf("one", "one\ntwo")) {
            enter.setFieldText(typed)
            val end = System.currentTimeMillis() + 15_000
                do shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) while ((cell(chat, 18) == null || list.isAnimating) && System.currentTimeMillis() < end)
            val row = cell(chat, 18)!!
            assertTrue("with $typed the newest message ends at ${top(row) + row.height}, the input bar starts at ${top(enter)}", top(row) + row.height <= top(enter))
        }
    }

    @Test
    fun theStrangersBarSaysSoAlsoWhereAnEarlierNoticesUndoViewStands() {
        val chat = openChat(4312)
        // The undo view exists before the add, so the notice must be shown on that existing view.
        chat.createUndoView()
        chat.addToContactsButton!!.performClick()
        (app!!.actionBarLayout.lastFragment as ContactAddActivity).addToContacts()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ada Byron is now in your contacts", chat.undoView!!.getInfoText().toString())
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun inTheNightThemeTheStrangersBarReadsLightOnDark() {
        val chat = openChat(4305)
        // Switched while the chat is open: the chat is built anew with its bars.
        org.sylelin.ui.ActionBar.Theme.applyTheme(org.sylelin.ui.ActionBar.Theme.getTheme("Night")!!, true)
        try {
            shadowOf(Looper.getMainLooper()).idle()
            val add = chat.addToContactsButton!!
            assertTrue(add.isShown)
            chat.searchIconItem!!.performClick()
            // The calendar button only appears once the search is open.
            assertTrue(chat.searchCalendarButton!!.isShown)
            // Luminance under 0.3 means a dark background; the text colour above 0.5 means light
            // text.
            assertTrue(android.graphics.Color.luminance((add.background as android.graphics.drawable.ColorDrawable).color) < 0.3f)
            assertTrue(android.graphics.Color.luminance(add.currentTextColor) > 0.5f)
            // One colour across, round its close button at the end too.
            val panel = chat.topChatPanelView!!
            // NATIVE graphics mode makes drawing into the bitmap produce real pixels.
            val look = android.graphics.Bitmap.createBitmap(panel.width, panel.height, android.graphics.Bitmap.Config.ARGB_8888).also { panel.draw(android.graphics.Canvas(it)) }
            // Every pixel of row 1, across the whole width and the close button at its end, must
            // match the button's background colour.
            assertTrue((0 until panel.width).all { look.getPixel(it, 1) == (add.background as android.graphics.drawable.ColorDrawable).color })
        } finally {
            org.sylelin.ui.ActionBar.Theme.applyTheme(org.sylelin.ui.ActionBar.Theme.getTheme("Blue")!!, false)
        }
    }

    @Test
    fun anOwnBotWithoutAPhotoOffersToSetOne() {
        // Set before openChat; teardown resets it to 0.
        UserConfig.selectedAccount = account
        val chat = openChat(4304, bot = true)
        // A bot is not offered as a contact to add.
        assertEquals(View.GONE, chat.addToContactsButton!!.visibility)
        chat.addProfilePictureButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val edit = app!!.actionBarLayout.lastFragment as ChatSearchZoneCreateAddProfilePictureButtonClosure1x1
        // The photo choices come up as a dialog on the pushed fragment.
        val dialog = edit.visibleDialog as AlertDialog
        fun find(view: View): View? = if (view is android.widget.TextView && view.text == "Choose from gallery") view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Choosing the gallery starts an activity for a result, which the shadow records.
        find(dialog.window!!.decorView)!!.performClick()
        val pick = shadowOf(app!!).nextStartedActivityForResult
        val photo = android.net.Uri.parse("content://media/external/images/9")
        // The photo's file is larger than one upload part (its metadata pads it).
        val png = java.io.ByteArrayOutputStream().also { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray() +
            ByteArray(org.sylelin.messenger.SendMessagesHelper.UPLOAD_PART_SIZE)
        // Reading the picked uri returns these bytes.
        shadowOf(app!!.contentResolver).registerInputStream(photo, java.io.ByteArrayInputStream(png))
        shadowOf(app!!).receiveResult(pick.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(photo))
        settleAccount(account, 3)
        val received = org.sylelin.tgnet.ConnectionsManager.getInstance(account).received
        // The last two file parts sent must add up to the whole file.
        assertEquals(png.size, received.filterIsInstance<TLRPC.TL_upload_saveFilePart>().takeLast(2).sumOf { it.bytes.size })
        // The upload is made for the bot, not for the signed-in user.
        assertEquals(4304L, received.filterIsInstance<TLRPC.TL_photos_uploadProfilePhoto>().last().bot.user_id)
        // The bot has its photo now: back in the chat, the bar no longer offers to set one.
        edit.finishFragment()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the bot has a photo, the bar's photo button is gone.
        assertEquals(View.GONE, chat.addProfilePictureButton!!.visibility)
        // Its photo is fetched from the servers and drawn in the header (the photo's 8 pixels wide).
        fun photoWidth(chat: ChatActivity): Int? {
            val end = System.currentTimeMillis() + 10_000
            while (chat.avatarContainer!!.avatarImageView.imageReceiver.bitmap == null && System.currentTimeMillis() < end) settleAccount(account, 1)
            return chat.avatarContainer!!.avatarImageView.imageReceiver.bitmap?.width
        }
        assertEquals(8, photoWidth(chat))
        assertTrue(received.any { it is TLRPC.TL_upload_getFile })
        // Reopened, the chat's header shows it again.
        chat.finishFragment()
        // A new ChatActivity for the same bot shows that the photo is fetched again, not only kept
        // by the first chat.
        val again = ChatActivity(Bundle().apply { putLong("user_id", 4304) }).also { it.currentAccount = account }
        assertTrue(app!!.actionBarLayout.presentFragment(again))
        settleAccount(account, 3)
        assertEquals(8, photoWidth(again))
    }

    @Test
    fun aDayPickedWithTheSearchBarsCalendarGoesToThatDaysFirstMessage() {
        val chat = openChat(4305)
        // Calendar months are zero-based, so 2 is the third month.
        val day = java.util.Calendar.getInstance().apply { set(2024, 2, 5, 9, 0, 0) }
        for ((id, hour) in listOf(4 to 9, 5 to 18)) MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply {
            // Message 4 is at the picked hour and message 5 nine hours later: (18 - 9) * 3600 =
            // 32400 seconds on.
            updates.add(TLRPC.TL_updateNewMessage().apply { message = message(id, "on the day", peer).apply { date = (day.timeInMillis / 1000).toInt() + (hour - 9) * 3600 } })
        }, false)
        settleAccount(account, 2)
        chat.searchIconItem!!.performClick()
        chat.searchCalendarButton!!.performClick()
        val picker = chat.visibleDialog as android.app.DatePickerDialog
        picker.updateDate(2024, 2, 5)
        picker.onClick(picker, android.content.DialogInterface.BUTTON_POSITIVE)
        // The scroll target is message 4, the earlier of the two on that day.
        assertEquals(4, chat.chatScrollHelperCallback.scrollTo?.id)
    }

    @Test
    fun backClosesTheSearchHashtagSearchIncludedBeforeTheChat() {
        val chat = openChat(4306)
        chat.openHashtagSearch("#news")
        settleAccount(account, 3)
        // One back press ends both the hashtag search and the search, and keeps the chat open.
        app!!.onBackPressed()
        assertTrue(!chat.searching && chat.searchingHashtag == null)
        assertSame(chat, app!!.actionBarLayout.lastFragment)
        chat.searchIconItem!!.performClick()
        // With plain search open, the header's back button closes the search first.
        chat.actionBar!!.backButtonImageView!!.performClick()
        assertTrue(!chat.searching)
        assertSame(chat, app!!.actionBarLayout.lastFragment)
        // A second press leaves the chat.
        chat.actionBar!!.backButtonImageView!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(app!!.actionBarLayout.lastFragment !== chat)
    }
}
