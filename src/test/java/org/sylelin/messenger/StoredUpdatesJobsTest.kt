/*
 * Drives MessagesController, MessagesStorage and ConnectionsManager together for account 1.
 * Updates are processed, storage and network work is drained with settle, and results are read
 * from the store, from the screen, or from the requests ConnectionsManager received. settle must
 * follow each step, because both the storage queue and request answers hand work on to the UI
 * thread. signOut undoes the account, the ghost setting and the selection after every test, so
 * each test begins signed out.
 */
package org.sylelin.messenger

import org.sylelin.ui.chat.forgetAccount
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.modules.privacy.Privacy
import org.sylelin.modules.privacy.PrivacyGate
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_ephemeral
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.MainTabsActivity

/** What updates leave behind: users, chats and message ids across a restart, ephemeral messages, and requests held at start. */
@RunWith(RobolectricTestRunner::class)
class StoredUpdatesJobsTest {

    private val account = 1
    /**
     * These are getters, so each use fetches the current instance. The restart test replaces the
     * ConnectionsManager instance and relies on this.
     */
    private val storage get() = MessagesStorage.getInstance(account)
    private val cm get() = ConnectionsManager.getInstance(account)

    @After
    fun signOut() {
        // Ghost mode is turned off so it does not affect later tests' read requests.
        Privacy.hooks().setGhostEnabled(account, false)
        forgetAccount(account)
        UserConfig.getInstance(account).clearConfig()
        UserConfig.selectedAccount = 0
    }

    /** Runs the storage queue's and the stand-in's work, then the UI thread's. */
    private fun settle() = repeat(3) {
        // Each round queues a marker behind the storage queue's pending work and a request behind
        // pending requests, waits up to ten seconds for both, then runs the main looper. Three
        // rounds let work posted by the previous round run too.
        val latch = CountDownLatch(2)
        storage.storageQueue.postRunnable { latch.countDown() }
        cm.sendRequest(TLRPC.TL_messages_getAllDrafts(), RequestDelegate { _, _ -> latch.countDown() })
        // A false await means one of the two queues is stuck, and the test fails here rather than
        // reading half-finished state.
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun peerUser(id: Long) = TLRPC.TL_peerUser().apply { user_id = id }

    /**
     * Collects the text of every TextView under a view, depth first, so a row's title and snippet
     * can both be searched.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun afterARestartTheChatListShowsNamesAndASentMessageKeepsTheStoredOnes() {
        // Starts from an empty store, so every stored message and id comes from this update.
        storage.cleanup()
        UserConfig.selectedAccount = account
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 5; first_name = "Me"; self = true })
        val updates = TLRPC.TL_updates()
        updates.users.add(TLRPC.TL_user().apply { id = 61; first_name = "Ada" })
        // One only mentioned: no chat with him.
        updates.users.add(TLRPC.TL_user().apply { id = 63; first_name = "Bea" })
        updates.chats.add(TLRPC.TL_chat().apply { id = 62; title = "Club" })
        // Message 1 goes to the chat with Ada and message 2 to the group Club. Both are from Ada,
        // dated 1001 and 1002.
        for ((id, peer) in listOf(1 to peerUser(61), 2 to TLRPC.TL_peerChat().apply { chat_id = 62 })) {
            updates.updates.add(TLRPC.TL_updateNewMessage().apply {
                message = TLRPC.TL_message().apply { this.id = id; date = 1000 + id; message = "note $id"; peer_id = peer; from_id = peerUser(61) }
            })
        }
        MessagesController.getInstance(account).processUpdates(updates, false)
        settle()
        // A restart: the app and the stand-in forget what they held in memory.
        MessagesController.getInstance(account).cleanup()
        // Removing the account's entry from ConnectionsManager's private instance map makes the
        // next getInstance build a new instance.
        ConnectionsManager::class.java.getDeclaredField("instances").apply { isAccessible = true }
            .let { @Suppress("UNCHECKED_CAST") (it.get(null) as MutableMap<Int, Any>).remove(account) }

        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val activity = launch.get()
        settle()
        val list = (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity.viewPages!![0].listView!!
        // The raw sizes carry no MeasureSpec mode bits, so they measure as UNSPECIFIED. The layout
        // then creates the visible rows to read.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val shown = (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
        assertTrue(shown.toString(), "Ada" in shown && "Club" in shown)
        // User 63 has no chat, so his name can come only from the stored users.
        val profile = org.sylelin.ui.ProfileActivity(android.os.Bundle().apply { putLong("user_id", 63) })
        assertTrue(activity.presentFragment(profile))
        assertEquals("the mentioned user's profile keeps his name", "Bea", profile.actionBar!!.getTitle().toString())
        profile.finishFragment(false)

        // The request goes through the new ConnectionsManager, and its reply is processed as
        // updates, which stores the sent message beside the old ones.
        cm.sendRequest(TLRPC.TL_messages_sendMessage().apply {
            peer = TLRPC.TL_inputPeerUser().apply { user_id = 61 }; message = "back again"; random_id = 7
        }, RequestDelegate { response, _ -> MessagesController.getInstance(account).processUpdates(response as TLRPC.Updates, false) })
        settle()
        var stored: List<String>? = null
        storage.getMessages(61, 10, 0) { stored = it.map { m -> "${m.id} ${m.message}" } }
        settle()
        // Results are newest first: the sent message has id 3, after the stored 1. Message 2
        // belongs to the group chat, so it is not listed.
        assertEquals(listOf("3 back again", "1 note 1"), stored)
        launch.pause().stop().destroy()
    }

    @Test
    fun ephemeralUpdatesReachTheStore() {
        fun apply(update: TLRPC.Update): List<String?> {
            // Each update comes as the server's bytes and is read back as its type.
            val bytes = org.sylelin.tgnet.SerializedData().also { update.serializeToStream(it) }.toByteArray()
            val read = org.sylelin.tgnet.SerializedData(bytes).let { TLRPC.Update.TLdeserialize(it, it.readInt32(true), true)!! }
            // Matching classes show that the update type survives a round trip through its
            // serialized form.
            assertEquals(update.javaClass, read.javaClass)
            MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(read) }, false)
            var texts: List<String?> = emptyList()
            // The read is queued on the storage queue, so it runs after the update's writes.
            // settle then waits for it.
            storage.executeInStorageQueue { texts = storage.ephemeralMessagesStore.getEphemeralMessagesInternal(70L, 0L).map { it.message } }
            settle()
            return texts
        }
        fun ephemeral(text: String) = TL_ephemeral.TL_ephemeralMessage().apply {
            // All three updates use id 5 in the chat with user 70, so the edit and the delete
            // reach the same message.
            id = 5; peer_id = peerUser(70); from_id = peerUser(70); date = cm.currentTime; message = text
        }
        assertEquals(listOf("only for you"), apply(TL_ephemeral.TL_updateNewEphemeralMessage().apply { ephemeral_message = ephemeral("only for you") }))
        assertEquals(listOf("edited"), apply(TL_ephemeral.TL_updateEditEphemeralMessage().apply { ephemeral_message = ephemeral("edited") }))
        // Deleting id 5 leaves no ephemeral message for user 70.
        assertEquals(emptyList<String>(), apply(TL_ephemeral.TL_updateDeleteEphemeralMessages().apply { peer = peerUser(70); messages.add(5) }))
    }

    @Test
    fun aReadHeldBeforeThePrivacyModuleIsDecidedWhenTheGateOpens() {
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 5; self = true })
        // As at a start before the modules are up: no ghost decision yet, and the gate holds privacy-sensitive requests.
        Privacy.hooks().setGhostEnabled(account, false)
        // The private static flag is set back to false by reflection, so the gate holds requests
        // as it does before the modules start.
        PrivacyGate::class.java.getDeclaredField("ready").apply { isAccessible = true }.setBoolean(null, false)
        // There is no delegate, because the test checks only whether the request reaches
        // ConnectionsManager.received.
        cm.sendRequest(TLRPC.TL_messages_readHistory().apply { peer = TLRPC.TL_inputPeerUser().apply { user_id = 71 }; max_id = 3 }, null)
        // The privacy module comes in with ghost mode on, then the gate opens.
        Privacy.hooks().setGhostEnabled(account, true)
        PrivacyGate.markReady()
        settle()
        // Zero reads reach user 71: the held request is decided with the ghost setting at release,
        // not the setting when it was sent.
        assertEquals(0, cm.received.filterIsInstance<TLRPC.TL_messages_readHistory>().count { (it.peer as? TLRPC.TL_inputPeerUser)?.user_id == 71L })
    }
}
