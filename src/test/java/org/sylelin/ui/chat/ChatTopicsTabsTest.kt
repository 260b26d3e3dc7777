/*
 * Account 3 tests for forum 7311 and its topic tabs. storeForumAndStart signs in and stores the
 * forum with three messages: a topic-create service message 10 ("Design"), a general message 11,
 * and message 12 in topic 10. Only then does it build LaunchActivity. openForum pushes a
 * ChatActivity on the forum, and choose finds a tab by its title in the strip's view tree, clicks
 * it and settles. The tests cover per-topic message lists, the sent request's top_msg_id, kept
 * drafts, live updates, TopicsFragment, scroll positions and reply headers. The teardown resets
 * the selected account, clears memory, the topic 10 draft and storage, then waits on the storage
 * queue.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.TopicsFragment
import org.sylelin.ui.LaunchActivity

/** A forum's topic tabs switch the chat to the chosen topic (C17, through ChatTopicsTabsHostAdapter and its zone). */
@RunWith(RobolectricTestRunner::class)
class ChatTopicsTabsTest {
    private val account = 3
    /**
     * Storage and draft calls address the forum as dialog -forumId.
     */
    private val forumId = 7311L
    private var app: LaunchActivity? = null

    @After
    fun closeSignOutAndForgetTheForum() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
        // One test selects this account, so it is reset to 0 for the others.
        UserConfig.selectedAccount = 0
        MessagesController.getInstance(account).cleanup()
        // An empty draft is saved for topic 10 of dialog -forumId, so text typed in one test does
        // not reach the next.
        MediaDataController.getInstance(account).saveDraft(-forumId, 10, null, null, 0, false)
        val storage = MessagesStorage.getInstance(account)
        storage.cleanup()
        val done = CountDownLatch(1)
        // Waits until the queue reaches this runnable, so storage work queued before it has been
        // taken up by the time the next test starts.
        storage.storageQueue.postRunnable { done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the title, or null if
     * the tree has none; for example, "Design" is found however deep the strip nests it.
     */
    private fun tab(view: View, title: String): View? = when {
        view is TextView && view.text == title -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { tab(view.getChildAt(it), title) }
        else -> null
    }

    /** Signs in, stores forum [forumId] with its general topic and the topic "Design" (root 10), and opens it from the app. */
    private fun openForum(phone: String): ChatActivity {
        storeForumAndStart(phone)
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", forumId) }).also { it.currentAccount = account }
        app!!.actionBarLayout.presentFragment(chat)
        settleAccount(account, 4)
        return chat
    }

    private fun storeForumAndStart(phone: String) {
        signInAtStandIn(account, phone)
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = forumId; title = "Builders"; megagroup = true; forum = true }, false)
        // A lambda, so each message gets its own TL_peerChannel object.
        val peer = { TLRPC.TL_peerChannel().apply { channel_id = forumId } }
        val from = TLRPC.TL_peerUser().apply { user_id = 5 }
        MessagesStorage.getInstance(account).putMessages(arrayListOf(
            TLRPC.TL_messageService().apply { id = 10; date = 1000; peer_id = peer(); from_id = from; action = TLRPC.TL_messageActionTopicCreate().apply { title = "Design" } },
            TLRPC.TL_message().apply { id = 11; date = 1010; message = "general hello"; peer_id = peer(); from_id = from },
            TLRPC.TL_message().apply {
                id = 12; date = 1020; message = "design note"; peer_id = peer(); from_id = from
                // A reply header marked forum_topic, with root 10, places message 12 in the Design
                // topic.
                reply_to = TLRPC.TL_messageReplyHeader().apply { forum_topic = true; reply_to_msg_id = 10; reply_to_top_id = 10 }
            },
        ), true)
        settleAccount(account, 2)
        // The app is built after storing, so it starts with the forum's data already there.
        app = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    }

    private fun choose(chat: ChatActivity, title: String) {
        tab(chat.topicsTabs!!, title)!!.performClick()
        settleAccount(account, 4)
    }

    @Test
    fun choosingATopicTabShowsThatTopicsMessages() {
        val chat = openForum("15550195")
        // The All view lists every message, newest first.
        assertEquals(listOf(12, 11, 10), chat.messages.map { it.id })
        choose(chat, "Design")
        assertEquals(10L, chat.threadMessageId)
        // Design shows its own message 12 and its root 10; General on the next check shows only
        // 11.
        assertEquals(listOf(12, 10), chat.messages.map { it.id })
        choose(chat, "General")
        assertEquals(listOf(11), chat.messages.map { it.id })
    }

    @Test
    fun aReplyInATopicSwitchedToFromGeneralGoesOutInThatTopic() {
        val chat = openForum("15550197")
        choose(chat, "General")
        choose(chat, "Design")
        chat.chatActivityEnterView!!.setFieldText("from general")
        chat.chatActivityEnterView!!.sendMessage()
        settleAccount(account, 4)
        // The last sendMessage recorded; top_msg_id 10 shows it went out in Design even though
        // General was visited first.
        val sent = org.sylelin.tgnet.ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_messages_sendMessage>().last()
        assertEquals(10, sent.reply_to.top_msg_id)
        assertEquals("from general", chat.messages.first().messageText.toString())
        var stored: List<String>? = null
        // The callback fills stored, and the settle below lets it run before the assertion.
        MessagesStorage.getInstance(account).getMessages(-forumId, 30, 0, 10L) { list -> stored = list.map { it.message ?: "" } }
        settleAccount(account, 2)
        assertEquals("from general", stored?.first())
    }

    @Test
    fun aTopicVisitedTwiceStillShowsLiveMessages() {
        val chat = openForum("15550198")
        // Design, then General, then Design again, so the check runs on a revisited topic.
        for (title in listOf("Design", "General", "Design")) choose(chat, title)
        // A new message 13 in topic 10 arrives as an update rather than through storage.
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { message = TLRPC.TL_message().apply {
            id = 13; date = 1030; message = "live note"; peer_id = TLRPC.TL_peerChannel().apply { channel_id = forumId }; from_id = TLRPC.TL_peerUser().apply { user_id = 5 }
            reply_to = TLRPC.TL_messageReplyHeader().apply { forum_topic = true; reply_to_msg_id = 10; reply_to_top_id = 10 }
        } }) }, false)
        settleAccount(account, 4)
        // The newest message is first, so a live chat shows 13 there.
        assertEquals(13, chat.messages.first().id)
    }

    @Test
    fun theTopicsScreenListsTheForumsTopicsAndOpensTheTappedOne() {
        UserConfig.selectedAccount = account
        storeForumAndStart("15550199")
        // More topics than fit at 320dp: the 11th is scrolled to.
        MessagesStorage.getInstance(account).putMessages(ArrayList<TLRPC.Message>((13..21).map { topic -> TLRPC.TL_messageService().apply {
            id = topic; date = 1100; peer_id = TLRPC.TL_peerChannel().apply { channel_id = forumId }; from_id = TLRPC.TL_peerUser().apply { user_id = 5 }
            action = TLRPC.TL_messageActionTopicCreate().apply { title = "Topic $topic" } } }), true)
        settleAccount(account, 2)
        // getTopicsOrChat returns the fragment; its view is the scroll container whose first child
        // holds one TextCell per topic.
        val topics = TopicsFragment.getTopicsOrChat(app, Bundle().apply { putLong("chat_id", forumId) })
        app!!.actionBarLayout.presentFragment(topics)
        settleAccount(account, 2)
        val scroll = topics.fragmentView as ViewGroup
        val rows = (scroll.getChildAt(0) as ViewGroup).let { list -> (0 until list.childCount).map { list.getChildAt(it) as TextCell } }
        assertEquals(listOf("General", "Design") + (13..21).map { "Topic $it" }, rows.map { it.textView.text.toString() })
        val down = android.os.SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float, t: Long) = scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + t, action, 100f, y, 0))
        // The drag starts at y 600 and moves up 60 px every 100 ms for ten steps, 600 px in all,
        // then lifts at y 0 at 1100 ms, scrolling the list towards its end.
        touch(android.view.MotionEvent.ACTION_DOWN, 600f, 0)
        for (step in 1..10) touch(android.view.MotionEvent.ACTION_MOVE, 600f - step * 60, step * 100L)
        touch(android.view.MotionEvent.ACTION_UP, 0f, 1100)
        settleAccount(account, 2)
        // The row counts as on screen only if its whole height lies between scrollY and scrollY
        // plus the container's height.
        assertTrue("the 11th topic is on screen", rows[10].top >= scroll.scrollY && rows[10].bottom <= scroll.scrollY + scroll.height)
        rows[10].performClick()
        settleAccount(account, 4)
        val chat = app!!.actionBarLayout.lastFragment as ChatActivity
        // Tapping row 10 opens topic 21, whose root is service message 21 and which is its only
        // message.
        assertEquals(21L, chat.threadMessageId)
        assertEquals(listOf(21), chat.messages.map { it.id })
        // The header names the topic once the forum's full info came, and the forum again on the All tab.
        assertEquals("Topic 21", chat.avatarContainer!!.titleTextView.text.toString())
        // The tab strip is scrolled to the opened topic's tab.
        val strip = chat.topicsTabs!!.getChildAt(0)
        val opened = tab(strip, "Topic 21")!!
        // A 15-second wall-clock limit for the loop below, which settles one round at a time until
        // the tab scrolls into view.
        val deadline = System.currentTimeMillis() + 15_000
        // True once the strip has been laid out and the tab's left and right edges fall inside the
        // strip's scrolled window.
        fun inView() = strip.width > 0 && opened.left >= strip.scrollX && opened.right <= strip.scrollX + strip.width
        while (!inView() && System.currentTimeMillis() < deadline) settleAccount(account, 1)
        assertTrue("the opened topic's tab is in view", inView())
        // Back on All, the header shows the forum's title again.
        choose(chat, "All")
        assertEquals("Builders", chat.avatarContainer!!.titleTextView.text.toString())
    }

    @Test
    fun draggedToTheOldestMessageItsRowShowsWholeBelowTheTabs() {
        storeForumAndStart("15550201")
        // More topic messages than fit at 320dp.
        MessagesStorage.getInstance(account).putMessages(ArrayList<TLRPC.Message>((30..49).map { id -> TLRPC.TL_message().apply {
            this.id = id; date = 1100 + id; message = "design line $id"; peer_id = TLRPC.TL_peerChannel().apply { channel_id = forumId }; from_id = TLRPC.TL_peerUser().apply { user_id = 5 }
            reply_to = TLRPC.TL_messageReplyHeader().apply { forum_topic = true; reply_to_msg_id = 10; reply_to_top_id = 10 }
        } }), true)
        settleAccount(account, 2)
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", forumId) }).also { it.currentAccount = account }
        app!!.actionBarLayout.presentFragment(chat)
        settleAccount(account, 4)
        // The view's top in window coordinates, so rows and tabs are compared on one axis.
        fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
        for (title in listOf("All", "Design")) {
            choose(chat, title)
            val list = chat.chatListView!!
            // Scrolling up by far more than the content height reaches the oldest loaded row.
            list.scrollBy(0, -100_000)
            settleAccount(account, 1)
            // The smallest top among the visible rows is the uppermost row after the scroll.
            val oldest = (0 until list.childCount).minOf { top(list.getChildAt(it)) }
            val tabs = chat.topicsTabs!!
            // Fails if that row starts above the tabs' bottom edge, that is, partly under the
            // tabs.
            assertTrue("on $title the oldest row starts at $oldest, the tabs end at ${top(tabs) + tabs.height}", oldest >= top(tabs) + tabs.height)
        }
    }

    @Test
    fun aTopicMessageThatOnlyAnswersTheTopicsRootHasNoReplyHeader() {
        val chat = openForum("15550200")
        choose(chat, "Design")
        val list = chat.chatListView!!
        // The first row whose laid-out text is "design note", which is message 12.
        val cell = (0 until list.childCount).map { list.getChildAt(it) }.first { rowText(it) == "design note" } as org.sylelin.ui.Cells.ChatMessageCell
        // Message 12 answers only root 10, so its cell has no reply name layout.
        assertEquals(null, cell.replyNameLayout)
    }

    @Test
    fun aTopicsUnsentTextStaysWithItAcrossSwitches() {
        val chat = openForum("15550196")
        choose(chat, "Design")
        chat.chatActivityEnterView!!.setFieldText("half a thought")
        choose(chat, "General")
        // General has no text of its own, so switching to it leaves the field null.
        assertEquals(null, chat.chatActivityEnterView!!.getFieldText())
        choose(chat, "Design")
        // Returning to Design brings back its unsent text.
        assertEquals("half a thought", chat.chatActivityEnterView!!.getFieldText().toString())
    }
}
