/*
 * Checks the quote that DialogsQuoteBridge.highlightFoundQuote builds for a chat from a found
 * message's highlighted words.
 */
package org.sylelin.ui.dialogs

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity

/** A chat opened from a search result quotes the found words: highlights join across whitespace only, to the last one's end. */
@RunWith(RobolectricTestRunner::class)
class DialogsQuoteBridgeTest {

    /**
     * Builds message 4 with the given text and highlighted words and returns only the quote text
     * of the result.
     */
    private fun quote(text: String, vararg words: String): String? {
        val message = MessageObject(0, TLRPC.TL_message().apply { id = 4; message = text }, false, false)
        message.highlightedWords = arrayListOf(*words)
        return DialogsQuoteBridge.highlightFoundQuote(ChatActivity(Bundle()), message).highlightQuote
    }

    @Test
    fun foundWordsJoinAcrossWhitespaceOnly() {
        // Both words are separated only by a space, so they join into one quote running to the end
        // of "world".
        assertEquals("big world", quote("hello big world", "big", "world"))
        // "big" lies between "hello" and "world", so the join stops and only "hello" is quoted.
        assertEquals("hello", quote("hello big world", "hello", "world"))
    }
}
