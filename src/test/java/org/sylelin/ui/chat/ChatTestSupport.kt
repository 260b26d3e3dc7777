package org.sylelin.ui.chat

import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesStorage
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
