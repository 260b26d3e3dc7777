/*
 * Tests the panel above the input field: reply and forward panels, the reply preview they open,
 * and where panels, lists, bulletins and notices sit as the input bar grows. openChat signs in,
 * builds the launch activity, stores two incoming messages ("first", "second") and pushes the
 * chat. openGroupAndReply pushes a megagroup on top of that chat and starts a reply to its
 * message. Layout checks compare window positions: each view's top plus its height must not pass
 * the top of the view below it.
 */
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
    /**
     * Set by openChat before message builds the stored messages, so they target that chat.
     */
    private var peer = 0L
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Only the TextViews that are actually shown, so hidden copies of labels do not match.
     */
    private fun shown(chat: ChatActivity): List<TextView> = views(chat.fragmentView!!).filterIsInstance<TextView>().filter { it.isShown }

    /**
     * Incoming messages from the peer, dated 1000 plus the id; id 2 is the newest.
     */
    private fun message(id: Int, text: String) = TLRPC.TL_message().apply {
        this.id = id
        date = 1000 + id
        message = text
        peer_id = TLRPC.TL_peerUser().apply { user_id = peer }
        from_id = TLRPC.TL_peerUser().apply { user_id = peer }
    }

    /** Signs the account in at the stand-in, stores two messages from the peer and opens their chat from the app. */
    private fun openChat(peer: Long): ChatActivity {
        this.peer = peer
        signInAtStandIn(account, "15550100")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        // Runs the activity's posted start-up work before the peer and messages are stored.
        shadowOf(Looper.getMainLooper()).idle()
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(message(1, "first"), message(2, "second")), true)
        settleAccount(account, 5)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(account, 5)
        return chat
    }

    @Test
    fun tappingTheReplyPanelOpensItsPreviewWhereTheReplyCanBeDropped() {
        val chat = openChat(4301)
        chat.selectedObject = chat.messagesDict[0].get(1)
        // The reply option puts the reply panel, PANEL_REPLY, above the field.
        chat.processSelectedOption(ChatActivity.OPTION_REPLY)
        assertEquals(ChatFieldPanel.PANEL_REPLY, chat.fieldPanelShown)
        // Tapping the panel opens its preview, and the preview's "Do not reply" drops the reply.
        shown(chat).first { it.text.startsWith("Reply to Ada") }.performClick()
        shown(chat).first { it.text == "Do not reply" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(chat.replyingMessageObject)
        assertTrue("the preview and the panel closed", shown(chat).none { it.text == "Do not reply" || it.text.startsWith("Reply to") })
        // No MessagePreviewView may remain anywhere in the view tree.
        assertTrue(views(chat.fragmentView!!).none { it is MessagePreviewView })

        chat.chatActivityEnterView!!.messageEditText.setText("no answer")
        chat.chatActivityEnterView!!.sendMessage()
        settleAccount(account, 5)
        // The newest message is the one just sent, and its lack of reply_to shows the dropped
        // reply was not attached.
        assertEquals("no answer", chat.messages.first().messageText.toString())
        assertNull(chat.messages.first().messageOwner.reply_to)
    }

    @Test
    fun messagesInTheForwardPanelGoWithTheNextMessageSent() {
        val chat = openChat(4302)
        // Message 2 is queued in the forward panel, whose label then counts the messages and names
        // their sender on a second line.
        chat.showFieldPanelForForward(true, arrayListOf(chat.messagesDict[0].get(2)))
        assertTrue(shown(chat).any { it.text == "Forward 1 message(s)\nAda" })
        chat.chatActivityEnterView!!.messageEditText.setText("look")
        chat.chatActivityEnterView!!.sendMessage()
        settleAccount(account, 5)
        // The two newest messages are the typed text and the forwarded copy, in either order,
        // hence containsAll.
        val texts = chat.messages.take(2).map { it.messageText.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("look", "second")))
        val copy = chat.messages.take(2).first { it.messageText.toString() == "second" }
        // The copy's forward header names the peer as its origin.
        assertEquals(peer, copy.messageOwner.fwd_from.from_id.user_id)
        assertTrue(copy.id > 0)
        // Sending empties the panel, so it returns to PANEL_NONE.
        assertEquals(ChatFieldPanel.PANEL_NONE, chat.fieldPanelShown)
    }

    @Test
    fun theReplyPanelHidesNoMessage() {
        val chat = openChat(4303)
        chat.selectedObject = chat.messagesDict[0].get(2)
        chat.processSelectedOption(ChatActivity.OPTION_REPLY)
        shadowOf(Looper.getMainLooper()).idle()
        val panel = shown(chat).first { it.text.startsWith("Reply to Ada") }
        val list = chat.chatListView!!
        // The row of the newest message is found among the list's laid-out children by its text.
        val newest = (0 until list.childCount).map { list.getChildAt(it) }.first { rowText(it) == "second" }
        // The row's bottom in window coordinates, its top plus its height, must not pass the reply
        // panel's top.
        val at = IntArray(2).also { newest.getLocationInWindow(it) }[1] + newest.height
        assertTrue("the newest message ends at $at, above the panel at ${IntArray(2).also { panel.getLocationInWindow(it) }[1]}",
            at <= IntArray(2).also { panel.getLocationInWindow(it) }[1])
    }

    /** Where [view] starts on screen, from the window's top. */
    private fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]

    /** Opens a private chat (to start the app), then group [group] with one message "ahoy" from user 7, [sender], and starts a reply to it. */
    private fun openGroupAndReply(peer: Long, group: Long, sender: String): ChatActivity {
        // The private chat opens first to start the app and stays under the group chat on the
        // stack.
        openChat(peer)
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 7; first_name = sender }, false)
        // Registered as a megagroup and opened by chat_id; its stored message 1 is the one the
        // reply targets.
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = group; title = "Harbor crew"; megagroup = true }, false)
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(incomingMessage(1, "ahoy", TLRPC.TL_peerChannel().apply { channel_id = group })), true)
        settleAccount(account, 5)
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", group) }).also { it.currentAccount = account }
        assertTrue(app!!.actionBarLayout.presentFragment(chat))
        settleAccount(account, 5)
        chat.selectedObject = chat.messagesDict[0].get(1)
        chat.processSelectedOption(ChatActivity.OPTION_REPLY)
        return chat
    }

    @Test
    fun theReplyPanelNamesTheSenderOfAGroupsMessage() {
        val chat = openGroupAndReply(4304, 4305, "Lena")
        // The label names the sender given for user 7, not the group's title, followed by the
        // message text on a second line.
        assertTrue(shown(chat).map { it.text.toString() }.toString(), shown(chat).any { it.text == "Reply to Lena\nahoy" })
    }

    @Test
    fun theMentionsPanelStandsAboveTheReplyPanelAndTheInputBarAsItGrows() {
        val chat = openGroupAndReply(4307, 4308, "Grace")
        // A one-line and a three-line input, so the check runs again after the bar has grown.
        for (typed in listOf("@gr", "one\ntwo\n@gr")) {
            chat.chatActivityEnterView!!.setFieldText(typed)
            shadowOf(Looper.getMainLooper()).idle()
            val mentions = chat.mentionContainer!!
            assertTrue(mentions.isShown)
            val panel = shown(chat).first { it.text.startsWith("Reply to Grace") }
            // The bottom of the mentions list must not pass the top of the reply panel.
            assertTrue("with $typed the names end at ${top(mentions) + mentions.height}, the reply panel starts at ${top(panel)}", top(mentions) + mentions.height <= top(panel))
        }
    }

    @Test
    fun aBadgesBulletinAndTheUndoNoticeStandAboveTheInputBarAtItsHeightAndTheReplyPanel() {
        val chat = openChat(4309)
        val enter = chat.chatActivityEnterView!!
        chat.selectedObject = chat.messagesDict[0].get(2)
        chat.processSelectedOption(ChatActivity.OPTION_REPLY)
        // A local check: the view is shown, and its bottom does not pass the top of the reply
        // panel that sits over the input bar.
        fun assertAboveTheBar(what: String, view: View) = shown(chat).first { it.text.startsWith("Reply to Ada") }.let { panel ->
            assertTrue("$what ends at ${top(view) + view.height}, the reply panel over the input bar starts at ${top(panel)}", view.isShown && top(view) + view.height <= top(panel))
        }
        for (typed in listOf("one", "one\ntwo\nthree")) {
            enter.setFieldText(typed)
            shadowOf(Looper.getMainLooper()).idle()
            // The bulletin is shown again after each change of the input bar's height, so its
            // placement is measured at that height.
            org.sylelin.badges.BadgeBulletins.showOfficialChatBulletin(chat, chat.currentChat)
            shadowOf(Looper.getMainLooper()).idle()
            assertAboveTheBar("with $typed the bulletin", org.sylelin.ui.Components.Bulletin.getVisibleBulletin()!!.layout)
        }
        // The button pushes ContactAddActivity, and addToContacts there leads to the undo notice
        // that is checked on the chat.
        chat.addToContactsButton!!.performClick()
        (app!!.actionBarLayout.lastFragment as org.sylelin.ui.ContactAddActivity).addToContacts()
        shadowOf(Looper.getMainLooper()).idle()
        assertAboveTheBar("the undo notice", chat.undoView!!)
    }

    @Test
    fun theListThePanelAndTheSideButtonsStandAboveTheGrownInputBar() {
        val chat = openChat(4306)
        val enter = chat.chatActivityEnterView!!
        fun newest() = chat.chatListView!!.let { list -> (0 until list.childCount).map { list.getChildAt(it) }.first { rowText(it) == "second" } }
        // Three lines grow the input bar before its top is measured.
        enter.setFieldText("one\ntwo\nthree")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the newest message ends at ${top(newest()) + newest().height}, the input bar starts at ${top(enter)}", top(newest()) + newest().height <= top(enter))
        chat.selectedObject = chat.messagesDict[0].get(2)
        chat.processSelectedOption(ChatActivity.OPTION_REPLY)
        shadowOf(Looper.getMainLooper()).idle()
        val panel = shown(chat).first { it.text.startsWith("Reply to Ada") }
        assertTrue("the panel ends at ${top(panel) + panel.height}, the input bar starts at ${top(enter)}", top(panel) + panel.height <= top(enter))
        val buttons = chat.sideControlsButtonsLayout!!
        // The side buttons must end above the reply panel, not merely above the input bar.
        assertTrue("the side buttons end at ${top(buttons) + buttons.height}, the panel starts at ${top(panel)}", top(buttons) + buttons.height <= top(panel))
        // The newest message must also clear the reply panel once the panel is shown.
        assertTrue(top(newest()) + newest().height <= top(panel))
    }
}
