/*
 * Checks ghost mode on account 3 by driving the app's own layers under Robolectric: the ghost
 * settings provider's switches, the connection manager's sendRequest, the message controller's
 * update processing, and a real LaunchActivity hosting ChatActivity. Each test first picks a peer
 * id and calls signIn, then turns ghost mode on through Privacy.hooks. It then reads cm.received,
 * the list of requests the connection manager recorded, to see which packets went out. settle must
 * follow every step that queues work, because storage, network and main-looper callbacks only run
 * once it drains them. signOut undoes the sign-in and the ghost switch so tests stay independent.
 */
package org.sylelin.ghost

import org.sylelin.ui.chat.forgetAccount
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.modules.privacy.Privacy
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_account
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProviders
import org.sylelin.ui.LaunchActivity

/** Ghost mode on the app's send path: its settings page, the chat's reads and the chat's exclusions. */
@RunWith(RobolectricTestRunner::class)
class GhostJobsTest {

    /** Account 3 is this test's own; its sign-in and ghost switch are undone after each test. */
    private val account = 3
    /**
     * A getter rather than a stored value, so each use looks up the instance for account afresh.
     */
    private val cm get() = ConnectionsManager.getInstance(account)
    /**
     * Built by the first openChat or by the lifecycle test and reused for later chats in the same
     * test; signOut relies on it to remove whatever fragments were presented.
     */
    private var app: LaunchActivity? = null

    /**
     * Ghost mode is switched off and the account forgotten before its config is cleared, so the
     * next test starts on account 3 with ghost off and no signed-in user.
     */
    @After
    fun signOut() {
        app?.actionBarLayout?.removeAllFragments()
        Privacy.hooks().setGhostEnabled(account, false)
        forgetAccount(account)
        UserConfig.getInstance(account).clearConfig()
    }

    private fun signIn() {
        // User 900 is the signed-in self, and the peer user is registered under the current value
        // of peer, so peer must be set before each call, as every test here does.
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 900; self = true })
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
    }

    /**
     * Each test uses its own id (77 to 82), so filters on cm.received that match by user id only
     * count that test's packets.
     */
    private var peer = 0L

    /** Runs the storage queue's and the stand-in's work, then the UI thread's, until all is quiet. */
    private fun settle() = repeat(4) {
        // Each round waits for two markers: a runnable queued behind pending storage work, and a
        // getAllDrafts request sent after pending network work; the latch opens when both
        // callbacks have run.
        val latch = CountDownLatch(2)
        MessagesStorage.getInstance(account).storageQueue.postRunnable { latch.countDown() }
        cm.sendRequest(TLRPC.TL_messages_getAllDrafts(), RequestDelegate { _, _ -> latch.countDown() })
        // A queue that never drains fails the test after ten seconds instead of hanging it.
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        // Main-thread callbacks posted by that work run here; four rounds give work that hops
        // between queues time to finish, such as a storage result posting to the UI, which then
        // sends a request.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Sends [request] through the app's network layer; the request the stand-in got, or null. */
    private fun send(request: TLObject): Pair<TLObject?, Boolean> {
        // Only requests recorded after this index belong to this call.
        val before = cm.received.size
        var answered = false
        cm.sendRequest(request, RequestDelegate { _, _ -> answered = true })
        settle()
        // The getAllDrafts probes sent by settle are skipped. The result is the first request that
        // reached the connection manager (or null) paired with whether the delegate was called;
        // for example, a held read gives null to false, and a typing packet answered without being
        // sent gives null to true.
        return cm.received.drop(before).firstOrNull { it !is TLRPC.TL_messages_getAllDrafts } to answered
    }

    /**
     * Counts every readHistory recorded for the user dialog during the whole run, not just since
     * the last call.
     */
    private fun reads(dialog: Long) = cm.received.filterIsInstance<TLRPC.TL_messages_readHistory>()
        .filter { (it.peer as? TLRPC.TL_inputPeerUser)?.user_id == dialog }

    private fun openChat(): ChatActivity {
        val updates = TLRPC.TL_updates()
        // Two unread incoming messages, ids 1 and 2 dated 1001 and 1002, give the chat something
        // to read when it opens.
        for (id in 1..2) updates.updates.add(TLRPC.TL_updateNewMessage().apply {
            message = TLRPC.TL_message().apply {
                this.id = id; date = 1000 + id; message = "note $id"; unread = true
                peer_id = TLRPC.TL_peerUser().apply { user_id = peer }
                from_id = TLRPC.TL_peerUser().apply { user_id = peer }
            }
        })
        MessagesController.getInstance(account).processUpdates(updates, false)
        settle()
        // The launch activity is built once per test, so a second chat in the same test is
        // presented into the same action bar layout.
        val activity = app ?: Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) })
        // Set after construction so the chat works against account 3 rather than the default
        // account.
        chat.currentAccount = account
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        return chat
    }

    private fun tap(root: View, label: String) {
        // Depth-first search for the first TextView whose text starts with label.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString().startsWith(label) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var view = find(root) ?: throw AssertionError("no $label")
        // The label is often not clickable itself, so the search climbs to the nearest clickable
        // ancestor, the row that handles the tap.
        while (!view.isClickable) view = view.parent as View
        assertTrue(label, view.performClick())
        // Runs the click's posted work, such as opening the next dialog, before the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theGhostPageTogglesEachPacketKind() {
        peer = 77
        signIn()
        Privacy.hooks().setGhostEnabled(account, true)
        // The page's first Group holds the switches in order: hide reads, one switch this test
        // ignores, hide typing and hide online.
        val group = HeliSettingsProviders.provider("ghost")!!
            .createItems(RuntimeEnvironment.getApplication(), account) {}.filterIsInstance<HeliSettingItem.Group>().first()
        val (hideReads, _, hideTyping, hideOnline) = group.children
        val read = TLRPC.TL_messages_readHistory().apply { peer = TLRPC.TL_inputPeerUser().apply { user_id = 77 }; max_id = 5 }
        val typing = TLRPC.TL_messages_setTyping().apply { peer = TLRPC.TL_inputPeerUser().apply { user_id = 77 }; action = TLRPC.TL_sendMessageTypingAction() }

        // With hide reads on, the read neither reaches the connection manager nor gets an answer.
        hideReads.onChange(true)
        assertEquals(null to false, send(read))
        hideReads.onChange(false)
        assertTrue(send(read).first is TLRPC.TL_messages_readHistory)

        hideTyping.onChange(true)
        assertEquals("faked: answered, not sent", null to true, send(typing))
        hideTyping.onChange(false)
        assertTrue(send(typing).first is TLRPC.TL_messages_setTyping)

        hideOnline.onChange(true)
        // While online is hidden, a status update still goes out but carries offline = true; with
        // the switch off it carries false.
        assertTrue((send(TL_account.updateStatus()).first as TL_account.updateStatus).offline)
        hideOnline.onChange(false)
        assertFalse((send(TL_account.updateStatus()).first as TL_account.updateStatus).offline)
    }

    @Test
    fun eachAccountsStoredOldDefaultsGiveWayToTheNewOnes() {
        // An older version stored its default "send reads" on two accounts (ones no other test reads), before any cleanup ran.
        for (a in 5..6) GhostConfig.setSendReadMessagePackets(a, true)
        // Both accounts have send-reads stored as true; the assertion checks that reload replaces
        // those stored values with false.
        GhostConfig.reload()
        assertEquals(listOf(false, false), (5..6).map { GhostConfig.sendReadMessagePackets(it) })
    }

    @Test
    fun readingAChatInGhostModeStaysLocalUntilTheNextSentMessage() {
        peer = 78
        signIn()
        Privacy.hooks().setGhostEnabled(account, true)
        val chat = openChat()
        // The chat lists messages newest first.
        assertEquals(listOf("note 2", "note 1"), chat.messages.map { it.messageText.toString() })
        assertEquals(emptyList<TLObject>(), reads(peer))
        // The chat's open marks both messages read on the device, yet no readHistory went out.
        assertEquals("read here", 0, MessagesController.getInstance(account).dialogs_dict.get(peer)!!.unread_count)
        // For this dialog and max id 2, the hook answers 2 while the read is held back from the
        // server.
        assertEquals("held from the server", 2, Privacy.hooks().ghostReadMark(account, peer, 2, true))

        chat.chatActivityEnterView!!.messageEditText.setText("on my way")
        chat.chatActivityEnterView!!.sendMessage()
        settle()
        // Sending a message releases the held read: exactly one readHistory goes out, covering at
        // least id 2.
        assertTrue(reads(peer).map { it.max_id }.toString(), reads(peer).single().max_id >= 2)
        // After the release the same query no longer answers 2.
        assertEquals(1, Privacy.hooks().ghostReadMark(account, peer, 2, true))
    }

    @Test
    fun typingInAChatReachesThePeerUnlessGhostModeHidesIt() {
        // Matches on the current peer, so after peer becomes 81 the count ignores the first chat's
        // typing.
        fun typed() = cm.received.filterIsInstance<TLRPC.TL_messages_setTyping>().count { (it.peer as? TLRPC.TL_inputPeerUser)?.user_id == peer }
        peer = 80
        signIn()
        // Text short of a send is enough to trigger one setTyping while ghost mode is off.
        openChat().chatActivityEnterView!!.messageEditText.setText("on my w")
        settle()
        assertEquals(1, typed())
        Privacy.hooks().setGhostEnabled(account, true)
        peer = 81
        signIn()
        openChat().chatActivityEnterView!!.messageEditText.setText("on my w")
        settle()
        assertEquals(0, typed())
    }

    @Test
    fun theAppIsOnlineWhileItShowsUnlessGhostModeHidesIt() {
        // Status updates recorded before this test are skipped by offset, because the connection
        // manager instance and its list outlive a single test.
        val earlier = cm.received.filterIsInstance<TL_account.updateStatus>().size
        fun statuses() = cm.received.filterIsInstance<TL_account.updateStatus>().drop(earlier).map { it.offline }
        peer = 82
        signIn()
        // Lifecycle status packets follow the selected account; it is reset to 0 in finally so
        // later tests see the default.
        UserConfig.selectedAccount = account
        try {
            val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup()
            app = launch.get()
            launch.pause()
            settle()
            // setup resumes the activity and sends online (offline false); pause sends offline
            // true.
            assertEquals("online on resume, offline on pause", listOf(false, true), statuses())
            Privacy.hooks().setGhostEnabled(account, true)
            launch.resume()
            settle()
            // drop(2) skips the two packets above; every status sent after ghost mode is on must
            // be offline.
            assertEquals("ghost mode sends offline instead", listOf(true), statuses().drop(2).distinct())
        } finally {
            UserConfig.selectedAccount = 0
        }
    }

    @Test
    fun aChatExcludedFromGhostModeSendsItsReads() {
        peer = 79
        signIn()
        Privacy.hooks().setGhostEnabled(account, true)
        val chat = openChat()
        assertEquals(emptyList<TLObject>(), reads(peer))
        // The header's ghost item is an icon named by its description.
        assertTrue(chat.actionBar!!.createMenu().getItem(60)!!.let { it.contentDescription == "Ghost mode in this chat" && it.performClick() })
        shadowOf(Looper.getMainLooper()).idle()
        tap(chat.visibleDialog!!.window!!.decorView, "Reads")
        // "Never" hides this chat's reads again: they go to the server from now on.
        tap(chat.visibleDialog!!.window!!.decorView, "Never hide")
        // After the exclusion, reads in this chat are no longer kept local.
        assertFalse(Privacy.hooks().isLocalRead(account, peer))
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply {
            updates.add(TLRPC.TL_updateNewMessage().apply { message = TLRPC.TL_message().apply {
                id = 3; date = 1003; message = "note 3"; unread = true
                peer_id = TLRPC.TL_peerUser().apply { user_id = peer }; from_id = TLRPC.TL_peerUser().apply { user_id = peer }
            } })
        }, false)
        settle()
        // Only the new message's read goes out, with max_id 3; the earlier held reads were never
        // sent.
        assertEquals(listOf(3), reads(peer).map { it.max_id })
    }
}
