package org.sylelin.filters

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.tgnet.TLRPC

/** Heli filters where the app takes in new messages. */
@RunWith(RobolectricTestRunner::class)
class FiltersTest {

    private fun message(id: Int, from: Long, text: String) = TLRPC.TL_updateNewMessage().apply {
        message = TLRPC.TL_message().apply {
            this.id = id; date = 100 + id; message = text
            peer_id = TLRPC.TL_peerUser().apply { user_id = 1 }
            from_id = TLRPC.TL_peerUser().apply { user_id = from }
        }
    }

    @Test
    fun regexFilterAndShadowBanHideMessages() {
        FiltersConfig.setFiltersEnabled(true)
        FiltersConfig.add("win \\d+ coins")
        FiltersConfig.addShadowBanned(66)
        val shown = ArrayList<Int>()
        NotificationCenter.getInstance(0).addObserver({ _, _, args ->
            @Suppress("UNCHECKED_CAST")
            (args[1] as List<MessageObject>).forEach { shown.add(it.id) }
        }, NotificationCenter.didReceiveNewMessages)

        val updates = TLRPC.TL_updates()
        updates.updates.add(message(1, 42, "hello"))
        updates.updates.add(message(2, 42, "WIN 100 coins now"))
        updates.updates.add(message(3, 42, "win 100 coins now"))
        updates.updates.add(message(4, 66, "hi from a banned user"))
        MessagesController.getInstance(0).processUpdates(updates, false)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(1, 2), shown)
        assertEquals(2, MessagesController.getInstance(0).dialogs_dict.get(42L)!!.top_message)
    }
}
