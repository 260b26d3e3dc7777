/*
 * Runs the chat screen end to end under Robolectric for account 2. Each test opens or presents a
 * ChatActivity inside a LaunchActivity, feeds it users, chats and messages through
 * MessagesController, MessagesStorage and processUpdates, and then checks two things: what the
 * screen shows, and which requests the ConnectionsManager's received list recorded. settle() runs
 * after every step whose effects the next line reads. The app and accountApp fields are shared
 * with the After method, which empties the fragment stack, destroys any activity started with this
 * account selected, selects account 0 again and clears this account's config, so sign-ins and
 * account switches do not carry into the next test.
 */
package org.sylelin.ui.chat

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.LaunchActivity

/** The chat screen's flows opened from the app: scroll lock, drafts, search, topics, attach, the top panel and the stand-in's answers. */
@RunWith(RobolectricTestRunner::class)
class ChatFlowsJobsTest {
    /**
     * Every test works on account index 2, so the selected account stays 0 unless a test sets it,
     * and teardown puts it back.
     */
    private val account = 2
    /**
     * The LaunchActivity that holds the fragments under test; open() and the tests that build
     * their own activity set it, and teardown empties its fragment stack.
     */
    private var app: LaunchActivity? = null
    /** An app started while this account is the selected one observes its log out: it is closed after the test. */
    private var accountApp: org.robolectric.android.controller.ActivityController<LaunchActivity>? = null

    @After
    fun closeAndSignOut() {
        // The ?. calls skip whatever a test never set, so teardown also runs after a test that
        // failed before it opened anything.
        app?.actionBarLayout?.removeAllFragments()
        accountApp?.destroy()
        // Several tests select account 2 so the screens load its data; selecting 0 again comes
        // before clearConfig so the next test starts from the default account.
        UserConfig.selectedAccount = 0
        UserConfig.getInstance(account).clearConfig()
    }

    private fun settle() = settleAccount(account, 5)

    /**
     * openChatFromApp returns the activity and the chat as a pair: the activity is kept in app for
     * teardown and the chat is returned.
     */
    private fun open(peer: Long): ChatActivity = openChatFromApp(account, peer).let { (a, chat) -> app = a; chat }

    /**
     * Wraps one TL_updateNewMessage in a TL_updates batch and hands it to processUpdates, so the
     * message arrives as an update to the open screen rather than being written to storage.
     */
    private fun receive(id: Int, text: String, peer: TLRPC.Peer) = MessagesController.getInstance(account).processUpdates(
        TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { message = incomingMessage(id, text, peer) }) }, false)

    @Test
    fun afterThePinnedBarAndASearchResultANewMessageStillShowsAndAMissingLinkedMessageSaysSo() {
        val peer = 4601L
        val chat = open(peer)
        // Selecting message 1 from messagesDict[0] makes it the target of OPTION_PIN, which brings
        // up the pinned bar tapped below.
        chat.selectedObject = chat.messagesDict[0].get(1)
        chat.processSelectedOption(ChatActivity.OPTION_PIN)
        settle()
        // Tapping the pinned bar and then searching both move the list away from its newest end; a
        // message received afterwards must still become the first entry of messages, which holds
        // the newest message first.
        chat.pinnedMessageView!!.performClick()
        chat.searchMessages("post")
        settle()
        receive(50, "still live", TLRPC.TL_peerUser().apply { user_id = peer })
        settle()
        assertEquals("still live", chat.messages.first().messageText.toString())

        // With the error flag on, asking to scroll to id 99, which no stored message has, must
        // raise a visible bulletin instead of doing nothing.
        chat.setShowScrollToMessageError(true)
        chat.scrollToMessageId(99)
        assertTrue(Bulletin.getVisibleBulletin()!!.isShowing())
    }

    /**
     * Collects the text of every TextView under view, depth first, so header checks can look for
     * words without knowing the layout.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Pushes a new ChatActivity for a user onto the app that is already open. open() must have run
     * first, because app!! throws otherwise; the assertion fails if the layout refuses the
     * fragment.
     */
    private fun present(peer: Long) = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also {
        it.currentAccount = account
        assertTrue(app!!.actionBarLayout.presentFragment(it))
        settle()
    }

    @Test
    fun aDraftTypedInTwoChatsIsBackInEachFieldOnReopeningAndAfterARestart() {
        val ada = open(4611)
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 4612; first_name = "Bo" }, false)
        try {
            ada.chatActivityEnterView!!.messageEditText.setText("to Ada")
            // Ada's chat is closed before Bo's is presented, so the text typed into her field has
            // to be kept as a draft when her fragment finishes.
            ada.finishFragment()
            val bo = present(4612)
            bo.chatActivityEnterView!!.messageEditText.setText("to Bo")
            bo.finishFragment()
            val again = present(4611)
            assertEquals("to Ada", again.chatActivityEnterView!!.messageEditText.text.toString())
            again.finishFragment()
            // A restart starts without the drafts in memory: they are read back from their preferences.
            org.sylelin.startup.DraftsSnapshot::class.java.getDeclaredField("instances").apply { isAccessible = true }.set(null, arrayOfNulls<org.sylelin.startup.DraftsSnapshot>(4))
            // Setting the static instances field to four empty slots drops the cached snapshots.
            // The loop settles until Bo's draft for thread 0 is loaded again or five seconds pass,
            // so a reload that never comes fails on the assertion below rather than hanging the
            // test.
            val deadline = System.currentTimeMillis() + 5000
            while (MediaDataController.getInstance(account).getDraft(4612, 0) == null && System.currentTimeMillis() < deadline) settle()
            assertEquals("to Bo", present(4612).chatActivityEnterView!!.messageEditText.text.toString())
        } finally {
            // The drafts are saved for the account, so both are cleared with null text even when
            // an assertion failed, keeping them out of later tests.
            for (peer in listOf(4611L, 4612L)) MediaDataController.getInstance(account).saveDraft(peer, 0, null, null, 0, false)
        }
    }

    @Test
    fun theHeaderShowsNoStrayTextOverTheTitle() {
        val chat = open(4615)
        // The collected texts double as the failure message, so a stray label shows up in the
        // report.
        assertFalse(texts(chat.actionBar!!).toString(), texts(chat.actionBar!!).contains("Ghost exclude section"))
        assertTrue(texts(chat.actionBar!!).contains("Ada"))
        // The avatar container's right edge must not pass the menu's left edge, so the title never
        // runs under the menu items.
        assertTrue("the title ends before the menu's items", chat.avatarContainer!!.right <= chat.actionBar!!.menu!!.left)
    }

    @Test
    fun aMembersMessagesAreFoundThroughTheSearchBarsMemberButton() {
        val peer = 4621L
        val chat = open(peer)
        // The search bar opens first and its member button then switches the field to member
        // lookup. The user is stored just before typing, so "ad" can match the first name and
        // username.
        chat.searchIconItem!!.performClick()
        chat.searchUserButton!!.performClick()
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada"; username = "ada" }, false)
        chat.searchItem!!.getSearchField()!!.setText("ad")
        val members = chat.mentionContainer!!.adapter
        assertEquals("Ada", members.getItem(0)!!.first_name)
        // Picking the first suggestion must set searchingUserMessages to this user and list only
        // that user's message 1 as a result.
        chat.mentionsOnItemClickListener!!.onItemClick(chat.mentionContainer!!.listView, 0)
        assertEquals(peer, chat.searchingUserMessages!!.id)
        assertEquals(listOf(1), chat.searchResultMessages.map { it.id })
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text. It returns null when
     * nothing matches, and callers use !!, so a missing label fails the test at once.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun aHashtagsOtherPagesListItsMessagesAcrossTheChats() {
        val chat = open(4625)
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = 4626; title = "Zeta"; broadcast = true }, false)
        // Two stored messages in other chats carry the tag: one in the broadcast channel 4626 and
        // one from user 4627.
        MessagesStorage.getInstance(account).putMessages(arrayListOf(
            incomingMessage(5, "#zeta4 in a channel", TLRPC.TL_peerChannel().apply { channel_id = 4626 }),
            incomingMessage(6, "#zeta4 from Bo", TLRPC.TL_peerUser().apply { user_id = 4627 })), true)
        settle()
        chat.openHashtagSearch("#zeta4")
        settle()
        // Taps the named tab, settles, and counts the items in the adapter of the list the pager
        // now shows.
        fun shown(tab: String): Int {
            find(chat.hashtagSearchTabs!!, tab)!!.performClick()
            settle()
            return (chat.searchViewPager!!.currentView as org.sylelin.ui.Components.RecyclerListView).adapter!!.itemCount
        }
        // The personal tab counts both tagged messages; the public tab counts only the channel's
        // post.
        assertEquals(2, shown("My messages"))
        assertEquals(1, shown("Public posts"))
    }

    @Test
    fun aMessageSentInATopicGoesOutInItAndAnotherTopicsMessageStaysOut() {
        val forumId = 4631L
        signInAtStandIn(account, "15550100")
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = forumId; title = "Builders"; megagroup = true; forum = true }, false)
        val peer = { TLRPC.TL_peerChannel().apply { channel_id = forumId } }
        // Message 10 is the service message that creates the Design topic, so 10 is that topic's
        // id. Message 11 has no reply header and stays outside Design.
        MessagesStorage.getInstance(account).putMessages(arrayListOf(
            TLRPC.TL_messageService().apply { id = 10; date = 1000; peer_id = peer(); from_id = TLRPC.TL_peerUser().apply { user_id = 5 }; action = TLRPC.TL_messageActionTopicCreate().apply { title = "Design" } },
            incomingMessage(11, "general hello", peer())), true)
        settle()
        // The activity is built only after the forum and its messages are stored. The chat is
        // presented by hand because it is opened by chat_id, not by user.
        app = org.robolectric.Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", forumId) }).also { it.currentAccount = account }
        assertTrue(app!!.actionBarLayout.presentFragment(chat))
        settle()
        find(chat.topicsTabs!!, "Design")!!.performClick()
        settle()
        val enter = chat.chatActivityEnterView!!
        enter.messageEditText.setText("design reply")
        enter.sendMessage()
        settle()
        // The last sendMessage request is this reply, and its top_msg_id must be the Design
        // topic's id 10.
        val sent = ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_messages_sendMessage>().last()
        assertEquals(10, sent.reply_to.top_msg_id)
        assertEquals("design reply", chat.messages.first().messageText.toString())
        // Message 60 has no reply header, like the general message 11, so it belongs outside
        // Design and must not join the open topic's list.
        receive(60, "general news", peer())
        settle()
        assertFalse(chat.messages.any { it.id == 60 })
    }

    @Test
    fun aCommentsLinkOpensThePostsThreadOnly() {
        val groupId = 4635L
        signInAtStandIn(account, "15550100")
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = groupId; title = "Talk"; megagroup = true }, false)
        val peer = { TLRPC.TL_peerChannel().apply { channel_id = groupId } }
        // Message 10 is the post, 11 replies to it with top id 10 and so lies in its thread, and
        // 12 lies outside the thread.
        MessagesStorage.getInstance(account).putMessages(arrayListOf(incomingMessage(10, "the post", peer()),
            incomingMessage(11, "a comment", peer()).apply { reply_to = TLRPC.TL_messageReplyHeader().apply { reply_to_msg_id = 10; reply_to_top_id = 10 } },
            incomingMessage(12, "elsewhere", peer())), true)
        settle()
        app = org.robolectric.Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", groupId) }).also { it.currentAccount = account }
        assertTrue(app!!.actionBarLayout.presentFragment(chat))
        settle()
        // The link names post 11 in thread 10. Following it must push a second ChatActivity for
        // that thread on top of the group.
        chat.didPressMessageUrl(android.text.style.URLSpan("tg://privatepost?channel=$groupId&post=11&thread=10"), false, null, null)
        settle()
        // Advances the main looper's clock by 100 ms so that tasks posted with a delay while the
        // link was handled also run.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val comments = app!!.actionBarLayout.lastFragment as ChatActivity
        assertTrue(comments !== chat)
        // Newest first: the comment 11, then the thread's root 10; message 12 from elsewhere in
        // the group is left out.
        assertEquals(listOf(11, 10), comments.messages.map { it.id })
        // Live: a post elsewhere in the group stays out; a comment written here goes out in the thread and shows.
        receive(13, "elsewhere, live", peer())
        comments.chatActivityEnterView!!.setFieldText("my comment")
        comments.chatActivityEnterView!!.sendMessage()
        settle()
        // A comment sent in the thread goes out as a reply to the root 10, and the message
        // received live outside the thread must not appear in the list.
        assertEquals(10, ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_messages_sendMessage>().last().reply_to.reply_to_msg_id)
        assertEquals(listOf("my comment", "a comment", "the post"), comments.messages.map { it.messageText.toString() })
    }

    @Test
    fun theEmptyChatsGreetingStickerIsSentOnATap() {
        val peer = 4671L
        signInAtStandIn(account, "15550100")
        app = org.robolectric.Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Alan" }, false)
        // The sticker's file is on the servers only: the greeting fetches it and draws it above its texts.
        val bytes = java.io.ByteArrayOutputStream().also { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val document = TLRPC.TL_document().apply { id = ConnectionsManager.storeFile(bytes); access_hash = 3; dc_id = 2; size = bytes.size.toLong(); mime_type = "image/webp" }
        val stickers = TLRPC.TL_messages_stickerSet().apply {
            set = TLRPC.TL_stickerSet().apply { id = 81; title = "Hello" }
            documents.add(document)
        }
        val media = MediaDataController.getInstance(account)
        // toggleStickerSet is called with 1 here and with 0 in the finally block, so the set's
        // state is undone even when the test fails.
        media.toggleStickerSet(null, stickers, 1, null, false, false)
        // The user's account loads the images the chat shows.
        UserConfig.selectedAccount = account
        try {
            val greeting = present(peer).greetingsViewContainer!!
            // Each round waits up to five seconds for a task posted to globalQueue, which runs
            // once the tasks queued before it have finished, and then settles. After at most
            // twenty rounds the assertion below decides.
            for (round in 0 until 20) {
                if (greeting.stickerView.imageReceiver.drawable != null) break
                val drawn = java.util.concurrent.CountDownLatch(1)
                org.sylelin.messenger.Utilities.globalQueue.postRunnable { drawn.countDown() }
                assertTrue(drawn.await(5, java.util.concurrent.TimeUnit.SECONDS))
                settle()
            }
            assertTrue(greeting.stickerView.imageReceiver.drawable != null)
            // Child index 0 places the sticker first in the greeting, before its texts.
            assertEquals(0, greeting.indexOfChild(greeting.stickerView))
            assertEquals(View.VISIBLE, greeting.stickerView.visibility)
            greeting.performClick()
            settle()
        } finally {
            media.toggleStickerSet(null, stickers, 0, null, false, false)
        }
        // The tap on the greeting sends the sticker as media, and the request's input document
        // must carry the stored document's id.
        val sent = ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_messages_sendMedia>().last()
        assertEquals(document.id, ((sent.media as TLRPC.TL_inputMediaDocument).id as TLRPC.TL_inputDocument).id)
    }

    @Test
    fun reportingAStrangerAsSpamReachesTheStandInAndDropsTheStoredHistory() {
        val peer = 4641L
        val chat = open(peer)
        chat.reportSpamButton!!.performClick()
        settle()
        assertEquals(peer, ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_messages_reportSpam>().last().peer.user_id)
        var left: List<TLRPC.Message>? = null
        // getMessages hands its result to the callback; settle() lets the callback run before left
        // is read. An empty list means the stored history was dropped.
        MessagesStorage.getInstance(account).getMessages(peer, 30, 0) { left = it }
        settle()
        assertEquals(0, left!!.size)
    }

    @Test
    fun aGroupsSendAsListHoldsTheUsersOwnChannel() {
        signInAtStandIn(account, "15550100")
        // The app shows this account's chat list, whose chats the stand-in knows as the user's.
        UserConfig.selectedAccount = account
        val controller = MessagesController.getInstance(account)
        // A fresh session: the chat list loads the account's chats from storage.
        controller.cleanup()
        // Channel 4651 is created by the user and 4652 is the group the test posts in; both get a
        // message dated now.
        controller.putChat(TLRPC.TL_channel().apply { id = 4651; title = "Ada's news"; broadcast = true; creator = true }, false)
        controller.putChat(TLRPC.TL_channel().apply { id = 4652; title = "Readers"; megagroup = true }, false)
        val now = (System.currentTimeMillis() / 1000).toInt()
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(
            incomingMessage(1, "news", TLRPC.TL_peerChannel().apply { channel_id = 4651 }).apply { date = now },
            incomingMessage(2, "hello readers", TLRPC.TL_peerChannel().apply { channel_id = 4652 }).apply { date = now }), true)
        settle()
        // The activity starts while account 2 is selected, so its controller is kept in accountApp
        // and destroyed in teardown.
        accountApp = org.robolectric.Robolectric.buildActivity(LaunchActivity::class.java).setup()
        app = accountApp!!.get()
        settle()
        val group = ChatActivity(Bundle().apply { putLong("chat_id", 4652) }).also { it.currentAccount = account }
        assertTrue(app!!.actionBarLayout.presentFragment(group))
        settle()
        // The user's own id comes first, and after it only the channel the user created, 4651; the
        // group 4652 is not among the choices.
        val peers = group.sendAsPeersObj!!.peers.map { it.peer }
        assertEquals(UserConfig.getInstance(account).clientUserId, peers[0].user_id)
        assertEquals(listOf(4651L), peers.drop(1).map { it.channel_id })
    }

    @Test
    fun aGroupIsCreatedFromTheImportPicker() {
        signInAtStandIn(account, "15550100")
        UserConfig.selectedAccount = account
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(
            incomingMessage(1, "one", TLRPC.TL_peerUser().apply { user_id = 4661 }),
            incomingMessage(2, "two", TLRPC.TL_peerUser().apply { user_id = 4662 })), true)
        settle()
        accountApp = org.robolectric.Robolectric.buildActivity(LaunchActivity::class.java).setup()
        app = accountApp!!.get()
        val picker = org.sylelin.ui.DialogsActivity(Bundle().apply { putInt("dialogsType", 11) }).also { it.currentAccount = account }
        assertTrue(app!!.actionBarLayout.presentFragment(picker))
        settle()
        val list = picker.viewPages!![0].listView!!
        // The list is measured and laid out by hand at 1080 by 1920 so its rows get bounds that
        // the touch events can hit.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        // The row at adapter position 1 is pressed at its centre with a down event and an up event
        // 50 ms apart, like a tap.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { list.getChildAdapterPosition(it) == 1 }
        val t = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, row.width / 2f, row.top + row.height / 2f, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, row.width / 2f, row.top + row.height / 2f, 0))
        settle()
        // The tap must open the group creation screen; its first EditText found depth first is
        // taken as the name field.
        val create = app!!.actionBarLayout.lastFragment as org.sylelin.ui.GroupCreateFinalActivity
        fun field(view: View): android.widget.EditText? = view as? android.widget.EditText
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }
        field(create.fragmentView!!)!!.setText("Imported")
        find(create.fragmentView!!, "Create group")!!.performClick()
        settle()
        val chat = app!!.actionBarLayout.lastFragment as ChatActivity
        assertEquals("Imported", chat.currentChat!!.title)
        // A group made from the picker must hold one member, the user.
        assertEquals("the user alone", 1, chat.currentChat!!.participants_count)
    }

    @Test
    fun aChannelOneOnlyReadsShowsMuteAndAGroupThatBansSendingSaysSoInsteadOfTheField() {
        signInAtStandIn(account, "15550100")
        app = org.robolectric.Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val controller = MessagesController.getInstance(account)
        controller.putChat(TLRPC.TL_channel().apply { id = 4671; title = "Ada's news"; broadcast = true }, false)
        controller.putChat(TLRPC.TL_channel().apply { id = 4672; title = "Quiet room"; megagroup = true
            default_banned_rights = TLRPC.TL_chatBannedRights().apply { send_messages = true } }, false)
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(incomingMessage(1, "news", TLRPC.TL_peerChannel().apply { channel_id = 4671 })), true)
        settle()
        // The broadcast channel and the group that bans sending are checked in turn with the same
        // steps.
        for (id in listOf(4671L, 4672L)) {
            val chat = ChatActivity(Bundle().apply { putLong("chat_id", id) }).also { it.currentAccount = account }
            assertTrue(app!!.actionBarLayout.presentFragment(chat))
            settle()
            assertFalse("no field in $id", chat.chatActivityEnterView!!.isShown)
            // Opening either chat must request its full info, and the last such request must name
            // the chat just opened.
            assertEquals(id, ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_channels_getFullChannel>().last().channel.channel_id)
            // In the field's place: the channel's Mute (a tap mutes it), the group's ban; a post selected and let go brings no field.
            val strip = listOf(chat.bottomOverlayChatText!!, chat.bottomOverlayText!!).filter { it.isShown }.map { it.text.toString() }
            if (id == 4672L) assertEquals(listOf("Sending messages is not allowed in this chat."), strip) else {
                assertEquals(listOf("Mute"), strip)
                chat.bottomOverlayChatText!!.performClick()
                // The channel's dialog is muted under -id, the negative dialog id of a channel,
                // and the strip then offers Unmute.
                assertTrue(controller.isDialogMuted(-id, 0))
                assertEquals("Unmute", chat.bottomOverlayChatText!!.text.toString())
                // Selecting post 1 and clearing the selection must not bring the field back in a
                // channel the user only reads.
                chat.selectedObject = chat.messagesDict[0].get(1)
                chat.processSelectedOption(ChatActivity.OPTION_SELECT)
                chat.clearSelection()
                assertFalse(chat.chatActivityEnterView!!.isShown)
            }
        }
    }

    @Test
    fun aMessageSentAsThePickedChannelComesBackFromIt() {
        signInAtStandIn(account, "15550100")
        UserConfig.selectedAccount = account
        val controller = MessagesController.getInstance(account)
        controller.cleanup()
        controller.putChat(TLRPC.TL_channel().apply { id = 4681; title = "Ada's posts"; broadcast = true; creator = true }, false)
        controller.putChat(TLRPC.TL_channel().apply { id = 4682; title = "Writers"; megagroup = true }, false)
        val now = (System.currentTimeMillis() / 1000).toInt()
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(
            incomingMessage(1, "posts", TLRPC.TL_peerChannel().apply { channel_id = 4681 }).apply { date = now },
            incomingMessage(2, "hello writers", TLRPC.TL_peerChannel().apply { channel_id = 4682 }).apply { date = now }), true)
        settle()
        accountApp = org.robolectric.Robolectric.buildActivity(LaunchActivity::class.java).setup()
        app = accountApp!!.get()
        settle()
        val group = ChatActivity(Bundle().apply { putLong("chat_id", 4682) }).also { it.currentAccount = account }
        assertTrue(app!!.actionBarLayout.presentFragment(group))
        settle()
        val enter = group.chatActivityEnterView!!
        // The sender button opens a popup. Its views are searched for the TextView showing the
        // channel's title, and that view is tapped.
        enter.senderSelectView!!.performClick()
        settle()
        fun views(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
        views(enter.senderSelectPopupWindow!!.contentView).filterIsInstance<TextView>().first { it.text == "Ada's posts" }.performClick()
        enter.messageEditText.setText("from the posts")
        enter.sendMessage()
        settle()
        // Both the sent request's send_as and the shown message's from_id must carry the picked
        // channel 4681.
        assertEquals(4681L, ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_messages_sendMessage>().last().send_as.channel_id)
        assertEquals(4681L, group.messages.first { it.messageText.toString() == "from the posts" }.messageOwner.from_id.channel_id)
        // A media message (a contact) goes out as the channel too.
        org.sylelin.messenger.SendMessagesHelper.getInstance(account).sendContact("Bo", "+15550123", -4682L, null, true, 0)
        settle()
        // The contact was sent to dialog -4682, the group, and its sendMedia request must also
        // name channel 4681 as the sender.
        assertEquals(4681L, ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_messages_sendMedia>().last().send_as.channel_id)
    }
}
