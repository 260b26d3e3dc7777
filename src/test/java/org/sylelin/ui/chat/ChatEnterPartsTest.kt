/*
 * Covers the chat screen's search scrolling, the results list, opening at an old message, held
 * reads, mentions and sending as another account. openChat signs in through two explicit requests
 * and builds the launch activity. It then stores count unread incoming messages, "message 1" to
 * "message count", and pushes the chat with the given arguments. The peer field must be set before
 * those messages are built, because message reads it. rowOf maps a message id to its on-screen
 * row, using the adapter's start row plus the message's list index, so a null row means the
 * message is not laid out.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** The chat screen's scroll, lookup and read parts, on a chat opened from the app's navigation layout. */
@RunWith(RobolectricTestRunner::class)
class ChatEnterPartsTest {

    private val account = 2
    /**
     * Read by message; openChat sets it first, so every built message targets the chat being
     * opened.
     */
    private var peer = 0L
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun settle() = settleAccount(account, 5)

    /**
     * Each message is unread and comes from the peer, so it is incoming; its date is 100 plus the
     * id, so message 30 is the newest of 30.
     */
    private fun message(id: Int, text: String) = TLRPC.TL_message().apply {
        this.id = id
        date = 100 + id
        message = text
        unread = true
        peer_id = TLRPC.TL_peerUser().apply { user_id = peer }
        from_id = TLRPC.TL_peerUser().apply { user_id = peer }
    }

    /** Signs the account in at the stand-in, stores [count] messages from the peer and opens the chat with [args]. */
    private fun openChat(peer: Long, count: Int, args: Bundle.() -> Unit = { putLong("user_id", peer) }): ChatActivity {
        this.peer = peer
        val cm = ConnectionsManager.getInstance(account)
        var hash = ""
        val sent = CountDownLatch(1)
        cm.sendRequest(TLRPC.TL_auth_sendCode().apply { phone_number = "15550100" }) { r, _ ->
            hash = (r as TLRPC.TL_auth_sentCode).phone_code_hash; sent.countDown()
        }
        assertTrue(sent.await(5, TimeUnit.SECONDS))
        var me: TLRPC.User? = null
        val signed = CountDownLatch(1)
        cm.sendRequest(TLRPC.TL_auth_signIn().apply { phone_number = "15550100"; phone_code_hash = hash; phone_code = "12345" }) { r, _ ->
            me = (r as TLRPC.TL_auth_authorization).user; signed.countDown()
        }
        assertTrue(signed.await(5, TimeUnit.SECONDS))
        // The user from the authorization becomes the account's current user before the launch
        // activity is built.
        UserConfig.getInstance(account).setCurrentUser(me)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        idle()
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        // With count 30 this stores "message 1" to "message 30".
        MessagesStorage.getInstance(account).putMessages(ArrayList<TLRPC.Message>((1..count).map { message(it, "message $it") }), true)
        settle()
        // args is applied to a new Bundle; by default it holds only the peer's user_id.
        val chat = ChatActivity(Bundle().apply(args)).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        return chat
    }

    /** The row of message [id] on screen, or null. */
    private fun rowOf(chat: ChatActivity, id: Int) =
        chat.chatLayoutManager!!.findViewByPosition(chat.chatAdapter!!.messagesStartRow + chat.messages.indexOf(chat.messagesDict[0].get(id)))

    @Test
    fun aSearchResultIsScrolledToWithAnAnimationThatHoldsUpdatesMeanwhile() {
        // 30 messages are more than the screen shows, so the oldest one, id 1, starts without a
        // row.
        val chat = openChat(4341, 30)
        assertTrue("the oldest message starts off screen", rowOf(chat, 1) == null)
        chat.searchMessages("message 1")
        settle()
        // "message 1" is the oldest of the matches (1, 10..19): show the last result.
        chat.showSearchResult(chat.searchResultMessages.indexOfFirst { it.id == 1 })
        // Right after the jump the notification center reports an animation in progress, meaning
        // updates are held until the scroll ends.
        assertTrue("updates wait while the list scrolls", chat.notificationCenter.isAnimationInProgress())
        // The main looper's clock is advanced 2 seconds so the scroll animation finishes; the
        // following idle runs what it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        idle()
        assertNotNull("the list ends at the found message", rowOf(chat, 1))
        assertTrue(!chat.notificationCenter.isAnimationInProgress())
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aLongPressOnTheSearchBarListsTheResultsAndATapGoesToOne() {
        val chat = openChat(4346, 30)
        // The newest found one is long: its row, cut at two lines, ends in "…".
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateEditMessage().apply {
            // Message 19 gets a text of well over two lines through a server edit, so the list's
            // first row has something to cut.
            message = message(19, "message 19: " + "we are leaving early tomorrow so pack the tent tonight ".repeat(4)) }) }, false)
        chat.searchMessages("message 1")
        settle()
        // "message 1" matches 11 messages (1 and 10 to 19), so the counter reads "1 / 11"; a long
        // press on it opens the results list.
        views(chat.contentView!!).filterIsInstance<android.widget.TextView>().first { it.text == "1 / 11" }.performLongClick()
        idle()
        val list = chat.messagesSearchListView!!
        assertTrue(list.isShown)
        val cut = (list.getChildAt(0) as android.widget.TextView).layout
        // Two lines, with the second line (index 1) ellipsized.
        assertTrue(cut.lineCount == 2 && cut.getEllipsisCount(1) > 0)
        val row = list.getChildAt(1) as android.widget.TextView
        // Row 1 is the second-newest match, message 18.
        assertEquals("message 18", row.text.toString())
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val down = android.os.SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at the row's centre go through the list's own touch
        // handling, as a real tap would.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
        idle()
        assertTrue("the list closes", !list.isShown)
        // Index 1 is the tapped second row.
        assertEquals(1, chat.searchResultIndex)
    }

    @Test
    fun aChatOpenedAtAnOldMessageLoadsOlderPagesUntilItIsOnScreen() {
        // The keeper and the search screens open a chat at a message so.
        val chat = openChat(4342, 70) { putLong("dialog_id", 4342); putInt("message_id", 2) }
        // Reaching message 2 out of 70 requires older pages, so at least 69 messages must be
        // loaded.
        assertTrue("older pages were loaded", chat.messages.size >= 69)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        idle()
        assertNotNull(rowOf(chat, 2))
        // Once the target is on screen, startLoadFromMessageId is reset to 0.
        assertEquals(0, chat.startLoadFromMessageId)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun ghostModeHoldsReadsOfIncomingMessagesUntilTheSelectionIsMarkedRead() {
        // Ghost mode is on by default: an unread incoming message stays unread on the server.
        val chat = openChat(4343, 3)
        val cm = ConnectionsManager.getInstance(account)
        // Selecting the unread incoming message 2 brings up the "Mark as read" action.
        chat.selectedObject = chat.messagesDict[0].get(2)
        chat.processSelectedOption(ChatActivity.OPTION_SELECT)
        val list = chat.chatListView!!
        val panel = list.parent as android.view.ViewGroup
        // A local function, so every use searches the current view tree afresh.
        fun action() = views(panel).filterIsInstance<android.widget.TextView>().firstOrNull { it.text == "Mark as read" && it.isShown }
        assertNotNull("a held message is selected", action())
        // At 320dp the count of selected messages keeps clear of the action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val count = views(panel).filterIsInstance<android.widget.TextView>().first { it.text == "1" && it.isShown }
        // The count's left edge plus the width of "99" plus 8 dp must not pass the action's left
        // edge, so a two-digit count still leaves an 8 dp gap.
        assertTrue(count.left + count.paint.measureText("99") + org.sylelin.messenger.AndroidUtilities.dp(8f) <= action()!!.left)
        action()!!.performClick()
        settle()
        // The last readHistory request the connection received must read up to the selected
        // message, id 2.
        val read = cm.received.filterIsInstance<TLRPC.TL_messages_readHistory>().last()
        assertEquals(2, read.max_id)
        // Marking the selection read also clears the selection.
        assertEquals(0, chat.selectedMessagesIds[0].size())
    }

    @Test
    fun typingAtAndANameOffersTheChatsUsersAndATapPutsTheUsernameIn() {
        val chat = openChat(4344, 3)
        // The peer gets a username only after the chat is open, and the mention search finds it
        // there.
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 4344; first_name = "Ada"; username = "ada_b" }, false)
        val field = chat.chatActivityEnterView!!.messageEditText
        // "@grace" matches nobody in the chat, so the mentions panel is either not created yet or
        // not shown.
        field.setText("hi @grace")
        assertTrue(chat.mentionContainer == null || !chat.mentionContainer!!.isShown)
        field.setText("hi @ad")
        val panel = chat.mentionContainer!!
        assertTrue(panel.isShown)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val row = panel.listView.getChildAt(0) as android.widget.TextView
        // A row reads as the name, two spaces, then "@" and the username.
        assertEquals("Ada  @ada_b", row.text.toString())
        val list = panel.listView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val down = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
        idle()
        // The username replaces "@ad" and is followed by one space.
        assertEquals("hi @ada_b ", field.text.toString())
        assertTrue("the panel closes", !panel.isShown)
    }

    /**
     * setFlag is not public, so reflection makes it accessible and invokes it on the TweaksConfig
     * object to turn "send_as_accounts" on or off.
     */
    private fun sendAsAccounts(on: Boolean) = org.sylelin.tweaks.TweaksConfig::class.java
        .getDeclaredMethod("setFlag", String::class.java, Boolean::class.javaPrimitiveType).also { it.isAccessible = true }
        .invoke(org.sylelin.tweaks.TweaksConfig, "send_as_accounts", on)

    @Test
    fun theSendAsButtonPicksAnotherSignedInAccountAndTheNextMessageGoesOutFromIt() {
        sendAsAccounts(true)
        // Account 3 gets a current user, so it counts as a second signed-in account that can be
        // offered.
        UserConfig.getInstance(3).setCurrentUser(TLRPC.TL_user().apply { id = 9; first_name = "Grace"; self = true })
        // The finally block undoes the setup for account 3 and the flag even when an assertion
        // fails.
        try {
            val chat = openChat(4345, 1)
            val enter = chat.chatActivityEnterView!!
            val button = enter.senderSelectView!!
            assertTrue(button.isShown)
            button.performClick()
            idle()
            val popup = enter.senderSelectPopupWindow!!
            views(popup.contentView).filterIsInstance<android.widget.TextView>().first { it.text == "Grace" }.performClick()
            idle()
            // Picking the account in the popup records account 3 as the sender for this dialog.
            assertEquals(3, org.sylelin.sendas.SendAsAccounts.getSendAsAccount(account, 4345))
            enter.messageEditText.setText("from Grace")
            enter.sendMessage()
            // Account 3 is settled because the message goes out over its connection.
            settleAccount(3, 5)
            assertTrue(ConnectionsManager.getInstance(3).received.any { it is TLRPC.TL_messages_sendMessage && it.message == "from Grace" })
            // The same text must not reach the chat's own account's connection.
            assertTrue(ConnectionsManager.getInstance(account).received.none { it is TLRPC.TL_messages_sendMessage && it.message == "from Grace" })
        } finally {
            org.sylelin.sendas.SendAsAccounts.clearSendAsAccount(account, 4345)
            UserConfig.getInstance(3).clearConfig()
            forgetAccount(3)
            sendAsAccounts(false)
        }
    }

    /**
     * The same depth-first flattening as in the other tests: the root, then each child's subtree.
     */
    private fun views(view: android.view.View): List<android.view.View> =
        listOf(view) + if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
