/*
 * Account 3 tests of a forum's topic tabs and of the message menu's Delete. open builds a fresh
 * LaunchActivity, pushes a ChatActivity with the given arguments and settles it. deleteWithTheMenu
 * goes through selectedObject, processSelectedOption and the dialog's positive button. The tests
 * then check either the chat's messages list or the requests that ConnectionsManager recorded in
 * received. Each test signs in with its own number before storing its users, chats and messages.
 */
package org.sylelin.ui.chat

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** A forum's topic tabs (C17) and the message menu's options run through the option processor's host (C12). */
@RunWith(RobolectricTestRunner::class)
class ChatTopicsAndOptionsTest {
    /**
     * ChatTopicsTabsTest uses this account index as well; this teardown clears only the fragments
     * and the config.
     */
    private val account = 3
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun open(args: Bundle): ChatActivity {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        val chat = ChatActivity(args).also { it.currentAccount = account }
        // The result of presentFragment is not asserted here; the settle lets the chat load.
        activity.actionBarLayout.presentFragment(chat)
        settleAccount(account, 4)
        return chat
    }

    @Test
    fun aForumOpensWithItsTopicTabsOverTheList() {
        signInAtStandIn(account, "15550193")
        // The channel is marked forum, and the test expects topicsTabs to exist for it.
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = 7301; title = "Makers"; megagroup = true; forum = true }, false)
        val chat = open(Bundle().apply { putLong("chat_id", 7301) })
        val tabs = chat.topicsTabs!!
        // The tabs must hang directly on the chat's content view, not on a nested layout.
        assertSame(chat.contentView, tabs.parent)
        assertEquals(View.VISIBLE, tabs.visibility)
    }

    @Test
    fun theMenusDeleteAsksAndDeletesTheMessage() {
        signInAtStandIn(account, "15550194")
        val peer = 7302L
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Noor" }, false)
        // Read after sign-in, so this is the signed-in user's id; it becomes the sender of the
        // outgoing message 2.
        val me = UserConfig.getInstance(account).clientUserId
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(
            TLRPC.TL_message().apply { id = 1; date = 1000; message = "first"; peer_id = TLRPC.TL_peerUser().apply { user_id = peer }; from_id = TLRPC.TL_peerUser().apply { user_id = peer } },
            TLRPC.TL_message().apply { id = 2; date = 1010; message = "second"; out = true; peer_id = TLRPC.TL_peerUser().apply { user_id = peer }; from_id = TLRPC.TL_peerUser().apply { user_id = me } },
        ), true)
        settleAccount(account, 2)
        val chat = open(Bundle().apply { putLong("user_id", peer) })
        deleteWithTheMenu(chat, 2)
        // After message 2 is deleted, only the incoming "first" remains.
        assertEquals(listOf("first"), chat.messages.map { it.messageText.toString() })
    }

    @Test
    fun deletingInASupergroupAsksTheChannel() {
        signInAtStandIn(account, "15550195")
        val channel = 7303L
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = channel; title = "Crew"; megagroup = true }, false)
        val me = UserConfig.getInstance(account).clientUserId
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(
            TLRPC.TL_message().apply { id = 3; date = 1000; message = "post"; out = true; peer_id = TLRPC.TL_peerChannel().apply { channel_id = channel }; from_id = TLRPC.TL_peerUser().apply { user_id = me } },
        ), true)
        settleAccount(account, 2)
        val chat = open(Bundle().apply { putLong("chat_id", channel) })
        deleteWithTheMenu(chat, 3)
        // received holds the requests sent through this account's ConnectionsManager. The last
        // channels delete is the one this test caused; expected channel 7303 and ids [3].
        val sent = ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_channels_deleteMessages>().lastOrNull()
        assertEquals(channel, sent?.channel?.channel_id)
        assertEquals(listOf(3), sent?.id)
    }

    /** Deletes message [id] of [chat] through its menu's Delete and the dialog's confirm, and lets the account settle. */
    private fun deleteWithTheMenu(chat: ChatActivity, id: Int) {
        // Index 0 of messagesDict is looked up by message id; the selection is set first so the
        // Delete option has a message to act on.
        chat.selectedObject = chat.messagesDict[0].get(id)
        // Delete opens a confirmation dialog and leaves it in visibleDialog, which the next line
        // casts and confirms.
        chat.processSelectedOption(ChatActivity.OPTION_DELETE)
        (chat.visibleDialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        // Settling lets the local deletion and the outgoing request finish before the caller
        // asserts.
        settleAccount(account, 4)
    }
}
