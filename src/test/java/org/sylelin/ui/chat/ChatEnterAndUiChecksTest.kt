/*
 * Opens a chat with a non-contact who has two stored messages containing "news", one incoming and
 * one sent by the signed-in user. The tests exercise message search, the found-messages list,
 * pinning and opening a saved copy's origin. search drives the real search field through its IME
 * action, and findText locates on-screen labels such as the result counter. The teardown clears
 * the navigation stack, the account's notification settings and its config.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** The chat's UI checks (ChatUiChecks through ChatEnterHostAdapter) and the bars over the list, on chats opened from the app. */
@RunWith(RobolectricTestRunner::class)
class ChatEnterAndUiChecksTest {
    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        // Resets the account's notification preferences, so the next test does not inherit them.
        MessagesController.getNotificationsSettings(account).edit().clear().apply()
        UserConfig.getInstance(account).clearConfig()
    }

    /**
     * Dates are 1000 plus the id, so a higher id is newer; out is true only when the sender
     * differs from the peer, so message(2, …, peer, me) is outgoing and message(1, …, peer, peer)
     * is incoming.
     */
    private fun message(id: Int, text: String, peer: Long, from: Long) = TLRPC.TL_message().apply {
        this.id = id
        date = 1000 + id
        message = text
        out = from != peer
        peer_id = TLRPC.TL_peerUser().apply { user_id = peer }
        from_id = TLRPC.TL_peerUser().apply { user_id = from }
    }

    /** Opens the chat with the stranger [peer] (two messages with "news" stored, one of them mine) on the app's navigation. */
    private fun openChat(peer: Long): ChatActivity {
        signInAtStandIn(account, "15550181")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        // The client user id is read after sign-in, so the second message is stored as sent by the
        // signed-in user.
        val me = UserConfig.getInstance(account).clientUserId
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(
            message(1, "news one", peer, peer), message(2, "news two", peer, me)), true)
        // The stored messages are settled before the chat opens, so the chat loads both from
        // storage.
        settleAccount(account, 3)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(account, 3)
        return chat
    }

    /**
     * Opens the search bar, types the query and fires the IME search action, as the keyboard's
     * search key would; settling lets the results arrive.
     */
    private fun search(chat: ChatActivity, text: String) {
        chat.searchIconItem!!.performClick()
        val field = chat.searchItem!!.getSearchField()!!
        field.setText(text)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settleAccount(account, 3)
    }

    /**
     * Depth-first; returns the first TextView whose text matches exactly, or null when nothing
     * matches.
     */
    private fun findText(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun theFoundMessagesAsAListHideTheChatsListUntilTheyGo() {
        val chat = openChat(4811)
        search(chat, "news")
        // "1 / 2" is the result counter for two matches; a long press on it toggles the
        // found-messages list.
        val count = findText(chat.contentView!!, "1 / 2")!!
        count.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(chat.isMessagesSearchListVisible)
        assertEquals(View.INVISIBLE, chat.chatListView!!.visibility)

        // A second long press on the same counter hides the list and shows the chat list again.
        count.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(chat.isMessagesSearchListVisible)
        assertEquals(View.VISIBLE, chat.chatListView!!.visibility)
    }

    @Test
    fun filteringTheListToTheResultsShowsThemAloneAndUnfilteringShowsTheChat() {
        val chat = openChat(4812)
        search(chat, "news")
        // A true first argument turns filtering on, and the list of results replaces the chat
        // list.
        chat.setFilterMessages(true, false, true)
        assertTrue(chat.searchingFiltered)
        assertTrue(chat.isMessagesSearchListVisible)
        assertEquals(View.INVISIBLE, chat.chatListView!!.visibility)

        // Turning filtering off must undo both effects.
        chat.setFilterMessages(false, false, true)
        assertFalse(chat.isSearchingFiltered)
        assertFalse(chat.isMessagesSearchListVisible)
        assertEquals(View.VISIBLE, chat.chatListView!!.visibility)
    }

    @Test
    fun thePinnedBarStandsUnderTheStrangersBar() {
        val chat = openChat(4813)
        val bar = chat.topChatPanelView!!
        // The add-to-contacts bar shows because the peer is not a contact.
        assertEquals(View.VISIBLE, chat.addToContactsButton!!.visibility)
        // The incoming message 1 is pinned through the same option path the message menu uses.
        chat.selectedObject = chat.messagesDict[0].get(1)
        chat.processSelectedOption(ChatActivity.OPTION_PIN)
        settleAccount(account, 3)
        val pinned = chat.pinnedMessageView!!
        assertEquals(View.VISIBLE, pinned.visibility)
        assertTrue(bar.height > 0)
        // The pinned bar's top equals the strangers' bar's bottom, so the two bars stack with no
        // gap or overlap.
        assertEquals(bar.bottom, pinned.top)
        // The floating date of a scroll stands under both bars.
        chat.showFloatingDateView(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(chat.floatingDateView!!.y >= pinned.bottom)
    }

    @Test
    fun aSavedCopyOpensTheChatAndMessageItWasSavedFrom() {
        val chat = openChat(4814)
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 4815; first_name = "Grace" }, false)
        val saved = chat.messagesDict[0].get(1)!!
        // The saved-from header is set on the shown message object itself, so the call reads it
        // without going back to storage.
        saved.messageOwner.fwd_from = TLRPC.TL_messageFwdHeader().apply {
            saved_from_peer = TLRPC.TL_peerUser().apply { user_id = 4815 }
            saved_from_msg_id = 9
        }
        // This must push a chat with the saved-from user, opened at message 9.
        chat.openMessageInOriginalDialog(saved)
        shadowOf(Looper.getMainLooper()).idle()
        val opened = app!!.actionBarLayout.lastFragment as ChatActivity
        assertEquals(4815L, opened.dialog_id)
        assertEquals(9, opened.arguments!!.getInt("message_id"))
    }
}
