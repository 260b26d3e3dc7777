package org.sylelin.ui.chat

import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLRPC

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
