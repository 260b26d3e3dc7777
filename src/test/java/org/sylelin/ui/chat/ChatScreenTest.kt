package org.sylelin.ui.chat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** The chat screen opened on LaunchActivity's navigation layout, on messages stored and sent through the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {

    /**
     * The chat runs on account 2, whose sign-in at the stand-in lasts for the tests after this one
     * (the app's account 0 stays signed out).
     */
    private val account = 2

    /** Each test its own chat: the account's database outlives a test. */
    private var peer = 0L

    /** The account's sign-in outlives the test's app: sign out again for the tests after this one. */
    private var app: LaunchActivity? = null

    /** Closes the chats (they stop observing the account) and signs the account out for the tests after this one. */
    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    /**
     * Runs only the main looper's pending work, for steps that need no storage or network round.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the storage queue's and the network stand-in's work, then the UI thread's, until all is quiet. */
    private fun settle() = settleAccount(account, 5)

    /** The message bubbles on screen, top to bottom. */
    private fun bubbles(chat: ChatActivity): List<String> {
        val list = chat.chatListView!!
        // Sorting by top gives screen order whatever the children's order is.
        return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { it.top }
            .map { rowText(it).toString() }
    }

    /**
     * Depth-first collection of non-blank text from visible views; a view that is not VISIBLE ends
     * the walk for its whole subtree.
     */
    private fun texts(view: View, into: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return into
        if (view is TextView && !view.text.isNullOrBlank()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), into)
        return into
    }

    /**
     * Builds a message in the current peer's chat, from the signed-in user when outgoing and from
     * the peer otherwise, so peer must be set first.
     */
    private fun message(id: Int, date: Int, text: String, out: Boolean) = TLRPC.TL_message().apply {
        this.id = id
        this.date = date
        message = text
        this.out = out
        peer_id = TLRPC.TL_peerUser().apply { user_id = peer }
        from_id = TLRPC.TL_peerUser().apply { user_id = if (out) UserConfig.getInstance(account).clientUserId else peer }
    }

    /** Signs account 0 in at the stand-in and makes the peer known; returns the running app with the chat open. */
    private fun openChat(peer: Long): Pair<LaunchActivity, ChatActivity> {
        this.peer = peer
        val cm = ConnectionsManager.getInstance(account)
        var hash = ""
        // The reply arrives on another thread; the latch holds the test until the hash is set, and
        // the countDown/await pair makes that write visible here.
        val sent = CountDownLatch(1)
        cm.sendRequest(TLRPC.TL_auth_sendCode().apply { phone_number = "15550100" }) { r, _ ->
            hash = (r as TLRPC.TL_auth_sentCode).phone_code_hash; sent.countDown()
        }
        assertTrue(sent.await(5, TimeUnit.SECONDS))
        var me: TLRPC.User? = null
        val signed = CountDownLatch(1)
        // The second step needs the hash from the first, so the two requests must run in this
        // order.
        cm.sendRequest(TLRPC.TL_auth_signIn().apply { phone_number = "15550100"; phone_code_hash = hash; phone_code = "12345" }) { r, _ ->
            me = (r as TLRPC.TL_auth_authorization).user; signed.countDown()
        }
        assertTrue(signed.await(5, TimeUnit.SECONDS))
        // Stores the signed-in user, so clientUserId, which message reads for outgoing messages,
        // is set.
        UserConfig.getInstance(account).setCurrentUser(me)

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        idle()
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada"; last_name = "Byron" }, false)
        // Three messages dated 1000, 1010 and 1020: ids 1 and 3 are from the peer, 2 is outgoing.
        // Settling before the chat is presented makes storage hold them when it loads.
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(
            message(1, 1000, "hello there", false),
            message(2, 1010, "hi Ada", true),
            message(3, 1020, "how are you", false),
        ), true)
        settle()
        val chat = chatActivity()
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        return activity to chat
    }

    @Test
    fun openingAChatShowsItsTitleAndStoredMessages() {
        val (activity, chat) = openChat(4241)
        // chat.messages is newest first, the reverse of the on-screen order checked below.
        assertEquals(listOf("how are you", "hi Ada", "hello there"), chat.messages.map { it.messageText.toString() })
        val shown = texts(activity.actionBarLayout)
        assertTrue(shown.toString(), shown.contains("Ada Byron"))
        // The list shows the oldest message above the newest.
        assertEquals(listOf("hello there", "hi Ada", "how are you"), bubbles(chat))
    }

    @Test
    fun sendingPutsTheMessageInTheListAndTheStandInConfirmsIt() {
        val (activity, chat) = openChat(4242)
        val enter = chat.chatActivityEnterView!!
        enter.messageEditText.setText("  see you soon ")
        // The spaces around the text are trimmed. Before any settle, the message already heads the
        // list with a negative id and the field is empty.
        enter.sendMessage()
        val pending = chat.messages.first()
        assertEquals("see you soon", pending.messageText.toString())
        assertTrue(pending.id < 0)
        assertEquals("", enter.messageEditText.text.toString())

        settle()
        val sent = chat.messages.first()
        assertTrue(sent === pending)
        assertTrue("the stand-in gave it an id", sent.id > 0)
        assertTrue(sent.isSent())
        assertEquals("one row for the message and its echo", 1, chat.messages.count { it.messageText.toString() == "see you soon" })
        assertEquals("see you soon", bubbles(chat).last())

        // It was stored: the chat opened again shows it.
        chat.finishFragment()
        val again = chatActivity()
        assertTrue(activity.actionBarLayout.presentFragment(again))
        settle()
        assertEquals("see you soon", again.messages.first().messageText.toString())
    }

    @Test
    fun anIncomingMessageAppearsLive() {
        val (_, chat) = openChat(4243)
        val incoming = message(50, 2000, "are you there?", false).apply { unread = true }
        val updates = TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { message = incoming }) }
        // An unread incoming message delivered as updateNewMessage through processUpdates; idle
        // alone brings it into the list.
        MessagesController.getInstance(account).processUpdates(updates, false)
        idle()
        assertEquals("are you there?", chat.messages.first().messageText.toString())
        // The three stored messages plus the new one.
        assertTrue(chat.chatAdapter!!.itemCount == 4)
    }

    @Test
    fun aMessageArrivingWhileOlderOnesAreReadLeavesTheListThereWithTheGoDownButton() {
        val (_, first) = openChat(4257)
        // Adds ids 10..40 dated 2010..2040, even ids outgoing; reopening the chat loads them,
        // giving a list with more than fits on screen.
        MessagesStorage.getInstance(account).putMessages(ArrayList<TLRPC.Message>((10..40).map { message(it, 2000 + it, "msg $it", it % 2 == 0) }), true)
        settle()
        first.finishFragment()
        val chat = chatActivity()
        app!!.actionBarLayout.presentFragment(chat)
        settle()
        // A finger drags the list down to older messages and stays on it.
        val list = chat.chatListView!!
        val down = android.os.SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float, t: Long) = list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + t, action, list.width / 2f, y, 0))
        touch(android.view.MotionEvent.ACTION_DOWN, 60f, 0)
        // Eight 30 px moves, 50 ms apart, drag from y 60 to 300; the finger stays down until the
        // final ACTION_UP.
        for (step in 1..8) touch(android.view.MotionEvent.ACTION_MOVE, 60f + step * 30, step * 50L)
        idle()
        // Maps each row at least partly inside the list to its top.
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.bottom > 0 && it.top < list.height }.associate { rowText(it) to it.top }
        val before = rows()
        assertTrue("away from the newest: $before", "msg 40" !in before)
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { message = message(41, 3000, "fresh", false) }) }, false)
        val end = System.currentTimeMillis() + 15_000
        // Settles one round at a time, within 15 s of wall clock, until message 41 heads the list.
        while (chat.messages.first().id != 41 && System.currentTimeMillis() < end) settleAccount(account, 1)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(41, chat.messages.first().id)
        // The same rows at the same tops: the arriving message does not move what is being read.
        assertEquals("the rows on screen stay where they were", before, rows())
        // The go-down button is found by its arrow text.
        val goDown = views(chat.fragmentView!!).filterIsInstance<TextView>().first { it.text == "\u2193" }
        assertTrue("the go-down button shows", goDown.isShown)
        // Lifts the finger so the gesture does not stay open.
        touch(android.view.MotionEvent.ACTION_UP, 300f, 1000)
    }

    @Test
    fun sendingAmongTheScheduledMessagesAsksForTheDateFirst() {
        val (activity, _) = openChat(4254)
        // A second ChatActivity on the same peer in MODE_SCHEDULED, presented on top of the first.
        val scheduled = ChatActivity(Bundle().apply { putLong("user_id", peer); putInt("chatMode", ChatActivity.MODE_SCHEDULED) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(scheduled))
        settle()
        scheduled.chatActivityEnterView!!.messageEditText.setText("later")
        scheduled.chatActivityEnterView!!.sendMessage()
        settle()
        val sent = { ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_messages_sendMessage>().filter { it.message == "later" } }
        assertTrue("nothing goes out before a date is picked", sent().isEmpty())
        (ShadowDialog.getLatestDialog() as org.sylelin.ui.ActionBar.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)!!.performClick()
        // The date dialog's positive button confirms the date; after settling, exactly one request
        // has gone out, with a schedule_date later than now in seconds.
        settle()
        assertTrue("scheduled ahead", sent().single().schedule_date > System.currentTimeMillis() / 1000)
    }

    @Test
    fun replyingSendsTheAnswerToTheChosenMessage() {
        val (_, chat) = openChat(4244)
        val target = chat.messagesDict[0].get(1)
        chat.selectedObject = target
        // OPTION_REPLY acts on selectedObject, message 1, and opens the reply panel headed with
        // the sender's name.
        chat.processSelectedOption(ChatActivity.OPTION_REPLY)
        assertTrue(visibleTexts(chat).any { it.startsWith("Reply to Ada Byron") })
        chat.chatActivityEnterView!!.messageEditText.setText("fine, thanks")
        chat.chatActivityEnterView!!.sendMessage()
        settle()
        val answer = chat.messages.first()
        assertEquals("fine, thanks", answer.messageText.toString())
        // The reply header points at message 1.
        assertEquals(1, answer.messageOwner.reply_to.reply_to_msg_id)
        assertTrue(answer.id > 0)
    }

    @Test
    fun replyingWithAQuoteSendsThePartOfTheMessageItQuotes() {
        val (_, chat) = openChat(4251)
        val target = chat.messagesDict[0].get(3)
        // Offset 4 in "how are you" is where "are you" starts. The panel shows the quote in curly
        // quotes, and the header sent carries both the text and its offset.
        chat.showFieldPanelForReplyQuote(target, ChatActivity.ReplyQuote.from(target, 4, 20))
        assertTrue(visibleTexts(chat).toString(), visibleTexts(chat).contains("Reply to Ada Byron\n\u201Care you\u201D"))
        chat.chatActivityEnterView!!.messageEditText.setText("well")
        chat.chatActivityEnterView!!.sendMessage()
        settle()
        val header = chat.messages.first().messageOwner.reply_to
        assertEquals(3, header.reply_to_msg_id)
        assertEquals("are you", header.quote_text)
        assertEquals(4, header.quote_offset)
        // Sending closes the panel, clearing both the replied message and the quote.
        assertTrue("the reply panel closed", chat.replyingMessageObject == null && chat.replyingQuote == null)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun draggingTheListFloatsTheDateUntilItStops() {
        val (_, chat) = openChat(4252)
        // Ids 10..40 one day (86400 s) apart, so each row falls on its own date.
        MessagesStorage.getInstance(account).putMessages(ArrayList<TLRPC.Message>((10..40).map { message(it, 2000 + it * 86400, "day $it", it % 2 == 0) }), true)
        settle()
        chat.finishFragment()
        val again = chatActivity()
        app!!.actionBarLayout.presentFragment(again)
        settle()
        val list = again.chatListView!!
        val x = list.width / 2f
        val down = android.os.SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float, t: Long) = list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + t, action, x, y, 0))
        touch(android.view.MotionEvent.ACTION_DOWN, 200f, 0)
        // Ten 40 px moves, 100 ms apart, with the finger held down.
        for (step in 1..10) touch(android.view.MotionEvent.ACTION_MOVE, 200f + step * 40, step * 100L)
        // A message arrives mid-drag: the list lays out again under the date.
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { message = message(41, 2000 + 41 * 86400, "fresh", false) }) }, false)
        settle()
        val date = again.floatingDateView!!
        // A tag of 1 marks the date as shown; it is null once hidden.
        assertEquals("shown while dragging", 1, date.tag)
        val look = android.graphics.Bitmap.createBitmap(date.width, date.height, android.graphics.Bitmap.Config.ARGB_8888).also { date.draw(android.graphics.Canvas(it)) }
        // NATIVE graphics mode makes draw produce real pixels; any non-transparent pixel shows the
        // date was drawn.
        assertTrue("the date is drawn on the first drag", IntArray(look.width * look.height).also { look.getPixels(it, 0, look.width, 0, 0, look.width, look.height) }.any { it != 0 })
        // Its pill is opaque: a bubble under it does not show through.
        val edge = (0 until look.width).first { look.getPixel(it, look.height / 2) != 0 }
        assertEquals(255, android.graphics.Color.alpha(look.getPixel(edge + 4, look.height / 2)))
        touch(android.view.MotionEvent.ACTION_UP, 600f, 1100)
        // Three seconds of looper time after the release let the hiding run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals("hidden once the list stopped", null, date.tag)
        assertEquals(0f, date.alpha)
    }

    @Test
    fun editingChangesTheMessageInTheListAndInStorage() {
        val (activity, chat) = openChat(4245)
        chat.selectedObject = chat.messagesDict[0].get(2)
        // OPTION_EDIT on the outgoing message 2 loads its text into the field; sending then edits
        // it instead of adding one, so the list keeps three messages.
        chat.processSelectedOption(ChatActivity.OPTION_EDIT)
        val field = chat.chatActivityEnterView!!.messageEditText
        assertEquals("hi Ada", field.text.toString())
        field.setText("hi Ada!")
        chat.chatActivityEnterView!!.sendMessage()
        settle()
        assertEquals("hi Ada!", chat.messagesDict[0].get(2).messageText.toString())
        assertEquals(3, chat.messages.size)
        assertTrue(bubbles(chat).contains("hi Ada!"))

        chat.finishFragment()
        val again = chatActivity()
        activity.actionBarLayout.presentFragment(again)
        settle()
        // The edit survives reopening the chat.
        assertEquals("hi Ada!", again.messagesDict[0].get(2).messageText.toString())
    }

    @Test
    fun pinningShowsTheMessageInThePinnedBarAlsoAfterReopening() {
        val (activity, chat) = openChat(4246)
        chat.selectedObject = chat.messagesDict[0].get(1)
        chat.processSelectedOption(ChatActivity.OPTION_PIN)
        settle()
        assertTrue(visibleTexts(chat).toString(), visibleTexts(chat).containsAll(listOf("Pinned message", "hello there")))
        // Message 1 is the current pin.
        assertEquals(1, chat.currentPinnedMessageId)

        chat.finishFragment()
        val again = chatActivity()
        activity.actionBarLayout.presentFragment(again)
        settle()
        assertTrue(visibleTexts(again).containsAll(listOf("Pinned message", "hello there")))
        again.selectedObject = again.messagesDict[0].get(1)
        again.processSelectedOption(ChatActivity.OPTION_UNPIN)
        settle()
        // Unpinning sets the id back to 0 and removes the bar's texts.
        assertEquals(0, again.currentPinnedMessageId)
        assertTrue(visibleTexts(again).none { it.startsWith("Pinned message") })
    }

    @Test
    fun selectedMessagesAreDeletedFromTheListAndStorage() {
        val (activity, chat) = openChat(4247)
        chat.selectedObject = chat.messagesDict[0].get(1)
        // OPTION_SELECT starts selection mode with message 1 selected.
        chat.processSelectedOption(ChatActivity.OPTION_SELECT)
        // In selection mode a tap selects more.
        val list = chat.chatListView!!
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { rowText(it) == "how are you" }
        tap(list, row)
        assertEquals(2, chat.selectedMessagesIds[0].size())
        // With two messages selected, the dialog's positive button deletes both and empties the
        // selection.
        chat.createDeleteMessagesAlert(null)
        val dialog = chat.visibleDialog as org.sylelin.ui.ActionBar.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)!!.performClick()
        settle()
        assertEquals(listOf("hi Ada"), chat.messages.map { it.messageText.toString() })
        assertEquals(0, chat.selectedMessagesIds[0].size())

        chat.finishFragment()
        val again = chatActivity()
        activity.actionBarLayout.presentFragment(again)
        settle()
        // The deletion survives reopening the chat.
        assertEquals(listOf("hi Ada"), again.messages.map { it.messageText.toString() })
    }

    @Test
    fun longPressingAMessageOpensItsMenuOverTheDimmedList() {
        val (_, chat) = openChat(4251)
        val list = chat.chatListView!!
        // Lets the list lay out so the rows have positions.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { rowText(it) == "hi Ada" }
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val down = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        // Holding 1000 ms between down and up makes a long press.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals("hi Ada", chat.selectedObject?.messageText.toString())
        // The list dims to 0.6 alpha behind the menu; dismissing restores 1 and drops the scrim
        // view.
        assertEquals(0.6f, list.alpha, 0.01f)
        chat.visibleDialog!!.dismiss()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(1f, list.alpha, 0.01f)
        assertEquals(null, chat.scrimView)
    }

    @Test
    fun searchFindsTheChatsMessagesNewestFirst() {
        val (_, chat) = openChat(4248)
        // Matching ignores case: "ARE" finds "how are you".
        chat.searchMessages("ARE")
        settle()
        assertEquals(listOf("how are you"), chat.searchResultMessages.map { it.messageText.toString() })
        // A single letter matches all three messages, newest first, and the counter reads 1 / 3;
        // moving to the next index shows 2 / 3.
        chat.searchMessages("h")
        settle()
        assertEquals(listOf("how are you", "hi Ada", "hello there"), chat.searchResultMessages.map { it.messageText.toString() })
        assertTrue(visibleTexts(chat).contains("1 / 3"))
        chat.showSearchResult(chat.searchResultIndex + 1)
        assertTrue(visibleTexts(chat).contains("2 / 3"))
    }

    @Test
    fun eachSearchResultIsOnScreenAboveTheCounterAlsoTheOnesOlderThanTheLoadedPage() {
        val (activity, first) = openChat(4252)
        // 100 messages: the chat opens on the newest 30; of the five found, 50 and 5 lie in two older pages.
        val found = listOf(100, 90, 80, 50, 5)
        // Ids 4..100 join the three stored by openChat, dated 1000 + 10 × id; the five found ids
        // read "found <id>".
        MessagesStorage.getInstance(account).putMessages(ArrayList<TLRPC.Message>((4..100).map { message(it, 1000 + 10 * it, if (it in found) "found $it" else "note $it", false) }), true)
        settle()
        first.finishFragment()
        val chat = chatActivity()
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        // Opens the header's search field and submits "found" the way the keyboard's search key
        // does.
        chat.searchIconItem!!.performClick()
        val field = chat.searchItem!!.getSearchField()!!
        field.setText("found")
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        val list = chat.chatListView!!
        fun count(text: String) = views(chat.fragmentView!!).firstOrNull { it is TextView && it.text.toString() == text && it.isShown }
        fun cell(id: Int) = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { (it as? org.sylelin.ui.Cells.ChatMessageCell)?.getMessageObject()?.id == id }
        // Screen coordinates, so the row, the list and the counter are compared in one frame.
        fun top(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }[1]
        for ((index, id) in found.withIndex()) {
            val shown = "${index + 1} / 5"
            val end = System.currentTimeMillis() + 15_000
            // For each result, waits up to 15 s for its counter text, the end of scrolling and its
            // cell in the list, settling one round and advancing 100 ms per pass; results 50 and 5
            // need older pages loaded.
            while ((count(shown) == null || chat.chatScrollHelper!!.isAnimating() || cell(id) == null) && System.currentTimeMillis() < end) {
                settleAccount(account, 1)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            }
            val row = cell(id) ?: throw AssertionError("$shown: message $id not in the list")
            // The row must start below the list's top padding and end above the counter.
            assertTrue("$shown: ${top(row)}..${top(row) + row.height} under the bars and above ${top(count(shown)!!)}",
                top(row) >= top(list) + list.paddingTop && top(row) + row.height <= top(count(shown)!!))
            // A tap on the counter moves to the next result, which the next pass waits for.
            count(shown)!!.performClick()
        }
    }

    @Test
    fun theHeadersMuteItemMutesAndUnmutesTheChat() {
        val (activity, chat) = openChat(4249)
        // The header shows "Mute" before the first click.
        val mute = texts(activity.actionBarLayout).indexOf("Mute")
        assertTrue(mute >= 0)
        // Header menu item 41 toggles muting each time it is clicked.
        chat.actionBar!!.createMenu().getItem(41)!!.performClick()
        assertTrue(MessagesController.getInstance(account).isDialogMuted(peer, 0))
        assertTrue(texts(activity.actionBarLayout).contains("Unmute"))
        chat.actionBar!!.createMenu().getItem(41)!!.performClick()
        assertTrue(!MessagesController.getInstance(account).isDialogMuted(peer, 0))
        settle()
        val told = ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_account_updateNotifySettings>().takeLast(2)
        // An mute_until of Int.MAX_VALUE mutes with no end and 0 unmutes; the first request names
        // the peer.
        assertEquals("muted for good, then not", listOf(Int.MAX_VALUE, 0), told.map { it.settings.mute_until })
        assertEquals(peer, told[0].peer.peer.user_id)
    }

    @Test
    fun forwardingSendsTheMessageToThePickedChatWhichOpens() {
        val (activity, chat) = openChat(4250)
        val other = 4260L
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = other; first_name = "Grace" }, false)
        // A message in Grace's chat, so that chat has a row in the chat list.
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(
            message(1, 900, "hey Grace", true).apply { peer_id = TLRPC.TL_peerUser().apply { user_id = other } }), true)
        // Stored behind the controller: the chat list (an earlier test may have loaded it already) reads it again.
        MessagesController.getInstance(account).loadDialogs(50, true)
        settle()
        chat.selectedObject = chat.messagesDict[0].get(1)
        // Forwarding opens a DialogsActivity picker on top of the chat.
        chat.processSelectedOption(ChatActivity.OPTION_FORWARD)
        settle()
        val picker = activity.actionBarLayout.lastFragment as org.sylelin.ui.DialogsActivity
        val list = views(picker.fragmentView!!).filterIsInstance<org.sylelin.ui.DialogsActivity.DialogsRecyclerView>().first()
        val adapter = list.adapter as org.sylelin.ui.Adapters.DialogsAdapter
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // Other tests' chats may fill the screen: bring the picked chat's row into view.
        list.scrollToPosition((0 until adapter.itemCount).first { adapter.getItem(it)?.id == other })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // Rows are matched through their adapter position, since list children are reused.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { adapter.getItem(list.getChildAdapterPosition(it))?.id == other }
        tap(list, row)
        settle()

        val target = activity.actionBarLayout.lastFragment as ChatActivity
        assertEquals(other, target.dialog_id)
        // Picking a chat removes the picker from the stack and opens that chat.
        assertTrue("the picker gave way to the chat", activity.actionBarLayout.fragmentStack.none { it === picker })
        val forwarded = target.messages.first()
        assertEquals("hello there", forwarded.messageText.toString())
        // fwd_from names the original chat's peer, which the bubble shows as "Forwarded from Ada
        // Byron".
        assertEquals(peer, forwarded.messageOwner.fwd_from.from_id.user_id)
        assertTrue(forwarded.id > 0)
        assertEquals(listOf("hey Grace", "hello there"), bubbles(target))
        val targetList = target.chatListView!!
        val cell = (0 until targetList.childCount).map { targetList.getChildAt(it) }.filterIsInstance<org.sylelin.ui.Cells.ChatMessageCell>().first { it.getMessageObject() === forwarded }
        assertEquals("the bubble names the origin", "Forwarded from Ada Byron", cell.nameLayout!!.text.toString())
    }

    @Test
    fun theSideButtonOfAMessageSharesItToAPickedChat() {
        val (_, chat) = openChat(4251)
        val other = 4261L
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = other; first_name = "Grace" }, false)
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(
            message(1, 900, "hey Grace", true).apply { peer_id = TLRPC.TL_peerUser().apply { user_id = other } }), true)
        MessagesController.getInstance(account).loadDialogs(50, true)
        settle()
        // A message cell as the chat's adapter makes it (the chat's rows of rich messages).
        val cell = org.sylelin.ui.Cells.ChatMessageCell(chat.parentActivity!!, account, false, null, chat.themeDelegate)
        cell.setMessageObject(chat.messagesDict[0].get(3), null, false, false)
        // The side button of message 3 opens the share sheet.
        chat.chatMessageCellDelegate.didPressSideButton(cell)
        idle()
        val sheet = chat.visibleDialog as org.sylelin.ui.Components.ShareAlert
        views(sheet.window!!.decorView).filterIsInstance<android.widget.TextView>().first { it.text == "Grace" }.performClick()
        // Picking Grace and sending forwards message 3 alone, and the chat confirms it in its undo
        // view.
        sheet.sendButton.performClick()
        settle()
        val sent = ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_messages_forwardMessages>().last()
        assertEquals(listOf(3), sent.id.toList())
        assertTrue("the chat says where it went", chat.undoView!!.isShown)
    }

    @Test
    fun anEmptyPrivateChatShowsTheGreetingUntilAMessageComes() {
        // openChat only signs in here; the chat under test is a new peer with no stored messages.
        val (activity, _) = openChat(4255)
        peer = 4256
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Alan" }, false)
        val chat = chatActivity()
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        // A private chat's empty view is the greeting.
        assertEquals(View.VISIBLE, chat.greetingsViewContainer!!.visibility)
        assertTrue(visibleTexts(chat).contains("No messages here yet"))
        assertEquals(View.VISIBLE, chat.emptyViewContainer!!.visibility)
        val updates = TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { message = message(60, 3000, "hello Alan", false) }) }
        // The first arriving message hides the empty view.
        MessagesController.getInstance(account).processUpdates(updates, false)
        idle()
        assertEquals(View.GONE, chat.emptyViewContainer!!.visibility)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theEmptyChatsGreetingReadsByDayAndAtNight() {
        val (activity, _) = openChat(4257)
        // finally restores the Blue day theme for later tests, even when an assertion fails.
        try {
            for (night in listOf(false, true)) {
                Theme.applyTheme(Theme.getTheme(if (night) "Night" else "Blue")!!, night)
                // A separate peer per mode, so the night pass never reuses the day's chats.
                peer = if (night) 4259 else 4258
                MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Alan" }, false)
                // A private chat's greeting, and a group's plain "No messages here yet".
                MessagesController.getInstance(account).putChat(TLRPC.TL_chat().apply { id = peer + 10; title = "Empty crew" }, false)
                for (chat in listOf(chatActivity(), ChatActivity(Bundle().apply { putLong("chat_id", peer + 10) }).also { it.currentAccount = account })) {
                    assertTrue(activity.actionBarLayout.presentFragment(chat))
                    settle()
                    val root = chat.fragmentView!!
                    val look = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
                    // A view's offset inside root, taken as the difference of their window
                    // locations.
                    fun at(v: View) = IntArray(2).also { v.getLocationInWindow(it) }.zip(IntArray(2).also { root.getLocationInWindow(it) }) { a, b -> a - b }
                    // The private chat has the greeting container; the group falls back to
                    // emptyView.
                    val greeting: View = chat.greetingsViewContainer ?: chat.emptyView!!
                    // The background is sampled 4 px in from the greeting's left edge, at half its
                    // height.
                    val back = at(greeting).let { look.getPixel(it[0] + 4, it[1] + greeting.height / 2) }
                    val title = chat.greetingsViewContainer?.titleView ?: chat.emptyView!!
                    val (x0, y0) = at(title)
                    // The highest contrast any title pixel has with that background. ColorUtils
                    // gives 1 for equal colours and 21 for black on white, so a value above 4.5
                    // means some of the text stands out clearly.
                    val reads = (x0 until x0 + title.width).flatMap { x -> (y0 until y0 + title.height).map { y -> ColorUtils.calculateContrast(look.getPixel(x, y), back) } }.max()
                    assertTrue("night $night, ${chat.dialog_id}: on ${Integer.toHexString(back)}, contrast $reads", reads > 4.5)
                }
            }
        } finally {
            Theme.applyTheme(Theme.getTheme("Blue")!!, false)
        }
    }

    @Test
    fun aLinkToAMessageOfThisChatGoesThereOtherLinksOpenAsLinks() {
        val (activity, _) = openChat(4253)
        val channelId = 4254L
        // A channel with a username, so that t.me links naming it point into this chat.
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = channelId; title = "Ada news"; username = "adanews" }, false)
        MessagesStorage.getInstance(account).putMessages(ArrayList<TLRPC.Message>((1..3).map { i ->
            message(i, 100 + i, "post $i", false).apply { peer_id = TLRPC.TL_peerChannel().apply { channel_id = channelId } } }), true)
        settle()
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", channelId) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        /** The message a tap on [url] scrolled to, or the link it opened outside the chat. */
        fun press(url: String): Any? {
            // Reset so an earlier press's scroll target is not read again; nextStartedActivity
            // removes what it returns, so each press sees only its own launch.
            chat.chatScrollHelperCallback.scrollTo = null
            chat.didPressMessageUrl(android.text.style.URLSpan(url), false, null, null)
            return chat.chatScrollHelperCallback.scrollTo?.id ?: shadowOf(activity).nextStartedActivity?.data?.toString()
        }
        assertEquals("a link without its scheme", 2, press("t.me/adanews/2"))
        assertEquals("a thread post, then the message", 3, press("https://t.me/adanews/1/3"))
        assertEquals(1, press("tg://privatepost?channel=$channelId&post=1"))
        assertEquals("comments open elsewhere", "https://t.me/adanews/2?comment=5", press("https://t.me/adanews/2?comment=5"))
        assertEquals("https://t.me/other/2", press("https://t.me/other/2"))
        // A chat without a username is named by its id.
        chat.currentChat!!.username = null
        // Without a username, /c/<id>/<post> links to this chat scroll to their post, while a
        // longer path opens as a link.
        assertEquals(3, press("https://t.me/c/$channelId/3"))
        assertEquals("https://t.me/c/$channelId/3/1", press("https://t.me/c/$channelId/3/1"))
    }

    @Test
    fun aLinkToAPostInThePinnedListOpensItInTheChatBehind() {
        val (activity, _) = openChat(4262)
        val channelId = 4263L
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = channelId; title = "Ada pins"; username = "adapins" }, false)
        settle()
        var opened = 0
        // Opened with chatMode 2, with a delegate that records the id openReplyMessage receives.
        val pinned = ChatActivity(Bundle().apply { putLong("chat_id", channelId); putInt("chatMode", 2) }).also { it.currentAccount = account }
        pinned.setChatActivityDelegate(object : ChatActivity.ChatActivityDelegate { override fun openReplyMessage(mid: Int) { opened = mid } })
        assertTrue(activity.actionBarLayout.presentFragment(pinned))
        settle()
        pinned.didPressMessageUrl(android.text.style.URLSpan("https://t.me/adapins/2"), false, null, null)
        settle()
        // The link's post 2 goes to the delegate, and the chat closes itself.
        assertEquals(2, opened)
        assertTrue(pinned.isFinished)
    }

    /**
     * Preorder flattening: the view itself, then each child's subtree.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Reads peer when called, so it opens whichever peer is current.
     */
    private fun chatActivity() = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }

    private fun tap(list: View, row: View) {
        // Rows get their adapter positions back at the next layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // A down and an up at the row's centre 50 ms apart, a tap rather than a long press.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val down = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /**
     * Only texts from views that are VISIBLE, as texts skips hidden subtrees.
     */
    private fun visibleTexts(chat: ChatActivity): List<String> = texts(chat.fragmentView!!)
}
