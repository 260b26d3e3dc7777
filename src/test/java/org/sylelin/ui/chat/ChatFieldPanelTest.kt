package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.MessagePreviewView
import org.sylelin.ui.LaunchActivity

/** The panel above the input field ([ChatFieldPanel]) and the preview it opens ([ChatForwardZone]), in a chat the app opened. */
@RunWith(RobolectricTestRunner::class)
class ChatFieldPanelTest {

    private val account = 2
    private var peer = 0L
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun shown(chat: ChatActivity): List<TextView> = views(chat.fragmentView!!).filterIsInstance<TextView>().filter { it.isShown }

    private fun message(id: Int, text: String) = TLRPC.TL_message().apply {
        this.id = id
        date = 1000 + id
        message = text
        peer_id = TLRPC.TL_peerUser().apply { user_id = peer }
        from_id = TLRPC.TL_peerUser().apply { user_id = peer }
    }

    /** Signs the account in at the stand-in, stores two messages from the peer and opens their chat from the app. */
    private fun openChat(peer: Long): ChatActivity = openChatIn(peer).second

    private fun openChatIn(peer: Long): Pair<LaunchActivity, ChatActivity> {
        this.peer = peer
        val cm = ConnectionsManager.getInstance(account)
        var hash = ""
        val sent = CountDownLatch(1)
        cm.sendRequest(TLRPC.TL_auth_sendCode().apply { phone_number = "15550100" }) { r, _ -> hash = (r as TLRPC.TL_auth_sentCode).phone_code_hash; sent.countDown() }
        assertTrue(sent.await(5, TimeUnit.SECONDS))
        val signed = CountDownLatch(1)
        cm.sendRequest(TLRPC.TL_auth_signIn().apply { phone_number = "15550100"; phone_code_hash = hash; phone_code = "12345" }) { r, _ ->
            UserConfig.getInstance(account).setCurrentUser((r as TLRPC.TL_auth_authorization).user); signed.countDown()
        }
        assertTrue(signed.await(5, TimeUnit.SECONDS))
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        shadowOf(Looper.getMainLooper()).idle()
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(message(1, "first"), message(2, "second")), true)
        settleAccount(account, 5)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(account, 5)
        return activity to chat
    }

    @Test
    fun tappingTheReplyPanelOpensItsPreviewWhereTheReplyCanBeDropped() {
        val chat = openChat(4301)
        chat.selectedObject = chat.messagesDict[0].get(1)
        chat.processSelectedOption(ChatActivity.OPTION_REPLY)
        assertEquals(ChatFieldPanel.PANEL_REPLY, chat.fieldPanelShown)
        shown(chat).first { it.text.startsWith("Reply to Ada") }.performClick()
        shown(chat).first { it.text == "Do not reply" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(chat.replyingMessageObject)
        assertTrue("the preview and the panel closed", shown(chat).none { it.text == "Do not reply" || it.text.startsWith("Reply to") })
        assertTrue(views(chat.fragmentView!!).none { it is MessagePreviewView })

        chat.chatActivityEnterView!!.messageEditText.setText("no answer")
        chat.chatActivityEnterView!!.sendMessage()
        settleAccount(account, 5)
        assertEquals("no answer", chat.messages.first().messageText.toString())
        assertNull(chat.messages.first().messageOwner.reply_to)
    }

    @Test
    fun messagesInTheForwardPanelGoWithTheNextMessageSent() {
        val chat = openChat(4302)
        chat.showFieldPanelForForward(true, arrayListOf(chat.messagesDict[0].get(2)))
        assertTrue(shown(chat).any { it.text == "Forward 1 message(s)\nAda" })
        chat.chatActivityEnterView!!.messageEditText.setText("look")
        chat.chatActivityEnterView!!.sendMessage()
        settleAccount(account, 5)
        val texts = chat.messages.take(2).map { it.messageText.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("look", "second")))
        val copy = chat.messages.take(2).first { it.messageText.toString() == "second" }
        assertEquals(peer, copy.messageOwner.fwd_from.from_id.user_id)
        assertTrue(copy.id > 0)
        assertEquals(ChatFieldPanel.PANEL_NONE, chat.fieldPanelShown)
    }

    @Test
    fun theForwardPreviewSendsTheMessagesToAnotherChatAndTheChatLeftBehindSaysSo() {
        val (activity, chat) = openChatIn(4303)
        val other = 4304L
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = other; first_name = "Grace" }, false)
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(message(1, "hey Grace").apply { peer_id = TLRPC.TL_peerUser().apply { user_id = other } }), true)
        settleAccount(account, 5)
        chat.showFieldPanelForForward(true, arrayListOf(chat.messagesDict[0].get(1)))
        shown(chat).first { it.text.startsWith("Forward 1 message") }.performClick()
        shown(chat).first { it.text == "Another chat" }.performClick()
        settleAccount(account, 5)
        val picker = activity.actionBarLayout.lastFragment as org.sylelin.ui.DialogsActivity
        val list = views(picker.fragmentView!!).filterIsInstance<org.sylelin.ui.DialogsActivity.DialogsRecyclerView>().first()
        val adapter = list.adapter as org.sylelin.ui.Adapters.DialogsAdapter
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        list.scrollToPosition((0 until adapter.itemCount).first { adapter.getItem(it)?.id == other })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { adapter.getItem(list.getChildAdapterPosition(it))?.id == other }
        val down = android.os.SystemClock.uptimeMillis()
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
        settleAccount(account, 5)

        val target = activity.actionBarLayout.lastFragment as ChatActivity
        assertEquals(other, target.dialog_id)
        assertEquals("first", target.messages.first().messageText.toString())
        assertEquals(peer, target.messages.first().messageOwner.fwd_from.from_id.user_id)
        assertEquals(ChatFieldPanel.PANEL_NONE, chat.fieldPanelShown)
        assertEquals("Message forwarded to Grace", chat.topUndoView!!.getInfoText().toString())
    }
}
