/*
 * Feeds one TL_updates holding a sender and two new messages to processUpdates, then checks the
 * controller after the main looper runs. The user is stored as the same object that was passed in.
 * Both messages arrive in one didReceiveNewMessages batch for the sender's dialog, and the dialog
 * list reloads once. The dialog then points at the newer message and counts two unread.
 */
package org.sylelin.messenger

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.tgnet.TLRPC

@RunWith(RobolectricTestRunner::class)
class MessagesControllerTest {

    /**
     * Each message goes from fromUser to user 1 with out left false, so it is incoming and unread.
     */
    private fun message(id: Int, fromUser: Long, date: Int) = TLRPC.TL_message().apply {
        this.id = id
        this.date = date
        message = "hi $id"
        unread = true
        peer_id = TLRPC.TL_peerUser().apply { user_id = 1 }
        from_id = TLRPC.TL_peerUser().apply { user_id = fromUser }
    }

    @Test
    fun newMessagesFromUpdatesReachDialogsAndObservers() {
        val controller = MessagesController.getInstance(3)
        val center = NotificationCenter.getInstance(3)
        val received = ArrayList<Array<out Any?>>()
        var reloads = 0
        center.addObserver({ _, _, args -> received.add(args) }, NotificationCenter.didReceiveNewMessages)
        center.addObserver({ _, _, _ -> reloads++ }, NotificationCenter.dialogsNeedReload)

        val sender = TLRPC.TL_user().apply { id = 42; first_name = "Bo" }
        val updates = TLRPC.TL_updates()
        updates.users.add(sender)
        updates.updates.add(TLRPC.TL_updateNewMessage().apply { message = message(5, 42, 100) })
        updates.updates.add(TLRPC.TL_updateNewMessage().apply { message = message(6, 42, 200) })
        controller.processUpdates(updates, false)
        // Idling runs what processUpdates posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(sender, controller.getUser(42L))
        assertEquals("Bo", UserObject.getUserName(controller.getUser(42L)))
        // an incoming private message belongs to the dialog of its sender
        assertEquals(1, received.size)
        // The batch's first argument is the dialog id: 42, the sender, not 1, the peer. The second
        // argument lists its messages in update order.
        assertEquals(42L, received[0][0])
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf(5, 6), (received[0][1] as List<MessageObject>).map { it.id })
        assertEquals(1, reloads)
        val dialog = controller.dialogs_dict.get(42L)!!
        // Message 6, dated 200, is the later of the two.
        assertEquals(6, dialog.top_message)
        assertEquals(2, dialog.unread_count)
        assertEquals(listOf(dialog), controller.getAllDialogs())
    }
}
