package org.sylelin.ui.chat

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.LaunchActivity

/** The chat screen's flows opened from the app: scroll lock, drafts, search, topics, attach, the top panel and the stand-in's answers. */
@RunWith(RobolectricTestRunner::class)
class ChatFlowsJobsTest {
    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun settle() = settleAccount(account, 5)

    private fun open(peer: Long): ChatActivity = openChatFromApp(account, peer).let { (a, chat) -> app = a; chat }

    private fun receive(id: Int, text: String, peer: TLRPC.Peer) = MessagesController.getInstance(account).processUpdates(
        TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { message = incomingMessage(id, text, peer) }) }, false)

    @Test
    fun afterThePinnedBarAndASearchResultANewMessageStillShowsAndAMissingLinkedMessageSaysSo() {
        val peer = 4601L
        val chat = open(peer)
        chat.selectedObject = chat.messagesDict[0].get(1)
        chat.processSelectedOption(ChatActivity.OPTION_PIN)
        settle()
        chat.pinnedMessageView!!.performClick()
        chat.searchMessages("post")
        settle()
        receive(50, "still live", TLRPC.TL_peerUser().apply { user_id = peer })
        settle()
        assertEquals("still live", chat.messages.first().messageText.toString())

        chat.setShowScrollToMessageError(true)
        chat.scrollToMessageId(99)
        assertTrue(Bulletin.getVisibleBulletin()!!.isShowing())
    }
}
