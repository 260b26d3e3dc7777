package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import android.view.View
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** Runs [account]'s storage queue and network stand-in work, then the UI thread's, [rounds] times, until all is quiet. */
internal fun settleAccount(account: Int, rounds: Int) {
    repeat(rounds) {
        val latch = CountDownLatch(2)
        MessagesStorage.getInstance(account).storageQueue.postRunnable { latch.countDown() }
        ConnectionsManager.getInstance(account).sendRequest(TLRPC.TL_messages_getAllDrafts(), RequestDelegate { _, _ -> latch.countDown() })
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Lets [account]'s work end, then empties its memory and storage and waits until the storage is empty: a task
 * still queued when a test ends is dropped with the test, and what the test left would meet the next one.
 */
internal fun forgetAccount(account: Int) {
    settleAccount(account, 3)
    MessagesController.getInstance(account).cleanup()
    MessagesStorage.getInstance(account).cleanup()
    settleAccount(account, 1)
}

/** Signs [account] in at the network stand-in with [phone] (the stand-in's code) and keeps the user it answers. */
internal fun signInAtStandIn(account: Int, phone: String) {
    val cm = ConnectionsManager.getInstance(account)
    var hash = ""
    val sent = CountDownLatch(1)
    cm.sendRequest(TLRPC.TL_auth_sendCode().apply { phone_number = phone }) { r, _ -> hash = (r as TLRPC.TL_auth_sentCode).phone_code_hash; sent.countDown() }
    assertTrue(sent.await(5, TimeUnit.SECONDS))
    val signed = CountDownLatch(1)
    cm.sendRequest(TLRPC.TL_auth_signIn().apply { phone_number = phone; phone_code_hash = hash; phone_code = "12345" }) { r, _ ->
        UserConfig.getInstance(account).setCurrentUser((r as TLRPC.TL_auth_authorization).user); signed.countDown()
    }
    assertTrue(signed.await(5, TimeUnit.SECONDS))
}

/** An incoming message [id] with [text] in [peer]'s chat: a private chat's is from the peer, a group's from user 7. */
internal fun incomingMessage(id: Int, text: String, peer: TLRPC.Peer) = TLRPC.TL_message().apply {
    this.id = id
    date = 100 + id
    message = text
    peer_id = peer
    from_id = peer as? TLRPC.TL_peerUser ?: TLRPC.TL_peerUser().apply { user_id = 7 }
}

/** FileProvider keeps the folders of the first app it served in a static cache; each test's app has folders of its own. */
internal fun forgetFileProviderFolders() =
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** Signs [account] in at the stand-in, starts the app, stores one message from user [peer] and opens its chat on the app's navigation layout. */
internal fun openChatFromApp(account: Int, peer: Long): Pair<LaunchActivity, ChatActivity> {
    signInAtStandIn(account, "15550100")
    forgetFileProviderFolders()
    val app = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
    MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(incomingMessage(1, "a post", TLRPC.TL_peerUser().apply { user_id = peer })), true)
    settleAccount(account, 5)
    val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
    assertTrue(app.actionBarLayout.presentFragment(chat))
    settleAccount(account, 5)
    return app to chat
}

/** The text a message row of the chat list shows (its cell's laid-out text), or null for another row. */
internal fun rowText(row: View): String? = (row as? ChatMessageCell)?.getSelectableText()?.toString()
