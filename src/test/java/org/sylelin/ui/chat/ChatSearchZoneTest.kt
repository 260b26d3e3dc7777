package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.HashtagSearchController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.ContactAddActivity
import org.sylelin.ui.LaunchActivity

/** Search in a chat through the header's search field (ChatSearchItemListener over ChatSearchZone), and the stranger's bar over the list. */
@RunWith(RobolectricTestRunner::class)
class ChatSearchZoneTest {
    private val account = 2
    private var peer = 0L
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        MessagesController.getNotificationsSettings(account).edit().clear().apply()
        ContactsController.getInstance(account).contactsDict.remove(peer)
        UserConfig.getInstance(account).clearConfig()
    }

    private fun message(id: Int, text: String, from: Long) = TLRPC.TL_message().apply {
        this.id = id
        date = 1000 + id
        message = text
        out = from != peer
        peer_id = TLRPC.TL_peerUser().apply { user_id = peer }
        from_id = TLRPC.TL_peerUser().apply { user_id = from }
    }

    /** Opens the chat with [peer] (stored: two of its messages with #news, one of mine without) on the app's navigation. */
    private fun openChat(peer: Long, bot: Boolean = false): ChatActivity {
        this.peer = peer
        signInAtStandIn(account, "15550191")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply {
            id = peer; first_name = "Ada"; last_name = "Byron"; this.bot = bot; bot_can_edit = bot
        }, false)
        val me = UserConfig.getInstance(account).clientUserId
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(
            message(1, "see #news", peer), message(2, "no news", me), message(3, "more #news here", peer)), true)
        settleAccount(account, 3)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(account, 3)
        return chat
    }

    @Test
    fun theHeadersSearchFindsTextThenOneMembersMessagesAndClosingEndsIt() {
        val chat = openChat(4301)
        chat.searchIconItem!!.performClick()
        assertTrue(chat.searchItem!!.isSearchOpen())
        val field = chat.searchItem!!.getSearchField()!!
        field.setText("news")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settleAccount(account, 3)
        assertEquals(listOf(3, 2, 1), chat.searchResultMessages.map { it.id })
        chat.searchingUserMessages = MessagesController.getInstance(account).getUser(peer)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settleAccount(account, 3)
        assertEquals(listOf(3, 1), chat.searchResultMessages.map { it.id })

        chat.searchItem!!.toggleSearch(false)
        assertTrue(chat.searchResultMessages.isEmpty())
        assertNull(chat.searchingUserMessages)
        assertEquals(View.VISIBLE, chat.searchIconItem!!.visibility)
    }

    @Test
    fun aHashtagIsSearchedWithItsTabsAndKeptAmongTheRecentHashtags() {
        val chat = openChat(4302)
        chat.openHashtagSearch("#news")
        settleAccount(account, 3)
        assertEquals(listOf(3, 1), chat.searchResultMessages.map { it.id })
        assertEquals("#news", chat.searchingHashtag)
        assertEquals(View.VISIBLE, chat.hashtagSearchTabs!!.visibility)
        assertTrue(chat.isMessagesSearchListVisible)
        assertEquals("#news", HashtagSearchController.getInstance(account).history[0])
    }

    @Test
    fun aStrangersBarAddsThemToTheContactsAndSaysSo() {
        val chat = openChat(4303)
        val add = chat.addToContactsButton!!
        assertEquals(View.VISIBLE, add.visibility)
        add.performClick()
        (app!!.actionBarLayout.lastFragment as ContactAddActivity).addToContacts()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(chat, app!!.actionBarLayout.lastFragment)
        assertTrue(ContactsController.getInstance(account).isContact(peer))
        assertEquals(View.GONE, add.visibility)
        assertEquals("Ada Byron is now in your contacts", chat.undoView!!.getInfoText().toString())
    }

    @Test
    fun anOwnBotWithoutAPhotoOffersToSetOne() {
        val chat = openChat(4304, bot = true)
        assertEquals(View.GONE, chat.addToContactsButton!!.visibility)
        chat.addProfilePictureButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val edit = app!!.actionBarLayout.lastFragment as ChatSearchZoneCreateAddProfilePictureButtonClosure1x1
        assertTrue(edit.visibleDialog is AlertDialog)
    }
}
