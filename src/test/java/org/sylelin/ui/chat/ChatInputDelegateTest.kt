/*
 * Checks what typing in a chat's input bar does to the chat. A link in the text becomes the chat's
 * found web page, and a pending slow-mode wait shows as a countdown on the enter view; clearing
 * the text drops both. The group is registered with the messages controller, and the chat is
 * presented and settled before chatInfo gets the next allowed send date.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** The input bar's delegate, through ChatEnterDelegateHostAdapter: what typing does to the chat. */
@RunWith(RobolectricTestRunner::class)
class ChatInputDelegateTest {
    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    @Test
    fun typingALinkPreviewsItAndSlowModeShowsTheWaitOnTheSendButton() {
        signInAtStandIn(account, "15550192")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        val group = TLRPC.TL_chat().apply { id = 4297; title = "Slow group" }
        MessagesController.getInstance(account).putChat(group, false)
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", 4297) }).also { it.currentAccount = account }
        activity.actionBarLayout.presentFragment(chat)
        settleAccount(account, 2)
        // The next send is allowed 30 seconds past the connection's current time, so the timer
        // should read about 30. The 2.0 delta below accepts 28 to 32 in case the clock moves
        // during the test.
        chat.chatInfo = TLRPC.TL_chatFull().apply { id = 4297; slowmode_next_send_date = ConnectionsManager.getInstance(account).currentTime + 30 }
        val enter = chat.chatActivityEnterView!!
        enter.messageEditText.setText("see https://example.org/page")
        assertEquals("https://example.org/page", chat.foundWebPage?.url)
        assertEquals(30.0, enter.slowModeTimer.toDouble(), 2.0)
        enter.messageEditText.setText("")
        assertNull(chat.foundWebPage)
        assertEquals(0, enter.slowModeTimer)
    }
}
