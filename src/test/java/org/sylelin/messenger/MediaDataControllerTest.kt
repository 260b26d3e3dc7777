/*
 * Checks that a stored bot keyboard is cleared only by an id list that includes the keyboard's own
 * message. It does this by recording the first argument of each botKeyboardDidLoad notification.
 */
package org.sylelin.messenger

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sylelin.tgnet.TLRPC

@RunWith(RobolectricTestRunner::class)
class MediaDataControllerTest {

    @Test
    fun botKeyboardIsClearedOnlyWithItsOwnMessage() {
        val controller = MediaDataController.getInstance(0)
        val posted = ArrayList<Any?>()
        NotificationCenter.getInstance(0).addObserver({ _, _, args -> posted.add(args[0]) }, NotificationCenter.botKeyboardDidLoad)
        val key = MessagesStorage.TopicKey.of(5L, 0L)
        val keyboard = TLRPC.TL_message().apply { id = 10 }

        controller.putBotKeyboard(key, keyboard)
        // Ids 11 and 12 miss message 10, so nothing new is posted.
        controller.clearBotKeyboard(key, arrayListOf(11, 12))
        assertEquals(listOf<Any?>(keyboard), posted)
        // Id 10 matches the keyboard, so a null is posted to report it cleared.
        controller.clearBotKeyboard(key, arrayListOf(10))
        assertEquals(listOf<Any?>(keyboard, null), posted)
        // With the keyboard already cleared, a null list posts nothing more.
        controller.clearBotKeyboard(key, null)
        assertEquals(2, posted.size)
    }
}
