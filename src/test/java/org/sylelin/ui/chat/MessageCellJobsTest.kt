package org.sylelin.ui.chat

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** What the message cells of a chat opened from the app do: audio, reactions, invoices, polls, giveaways, comments, stickers. */
@RunWith(RobolectricTestRunner::class)
class MessageCellJobsTest {

    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        MediaController.getInstance().cleanupPlayer(false, true)
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openChat(peer: Long): ChatActivity = openChatFromApp(account, peer).let { app = it.first; it.second }

    /** [message] arrives in [chat] from the server; returns the cell that shows it. */
    private fun arrive(chat: ChatActivity, message: TLRPC.Message): ChatMessageCell {
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { this.message = message }) }, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = chat.chatListView!!
        return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<ChatMessageCell>().first { it.getMessageObject()?.id == message.id }
    }

    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** A song of [seconds] of silence (8 kHz mono 16-bit WAV) kept on the chat servers, as a document. */
    private fun songOnServer(title: String, seconds: Int): TLRPC.Document {
        val data = 8000 * 2 * seconds
        val b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(data)
        val bytes = b.array()
        return TLRPC.TL_document().apply {
            id = ConnectionsManager.storeFile(bytes); access_hash = 4; dc_id = 2; size = bytes.size.toLong(); mime_type = "audio/wav"
            attributes.add(TLRPC.TL_documentAttributeAudio().apply { this.title = title; performer = "Ada"; duration = seconds.toDouble() })
        }
    }

    @Test
    fun twoSongsOfAMessagePlayOneAfterTheOtherUnderThePlayerBar() {
        val chat = openChat(4401)
        MediaController.getInstance().cleanupPlayer(false, true)
        val first = songOnServer("Prelude", 4)
        val second = songOnServer("Fugue", 4)
        val message = incomingMessage(70, "Two songs", TLRPC.TL_peerUser().apply { user_id = 4401 }).apply {
            rich_message = TL_iv.TL_richMessage().apply {
                blocks.add(TL_iv.pageBlockAudio().apply { audio_id = first.id })
                blocks.add(TL_iv.pageBlockAudio().apply { audio_id = second.id })
                documents.add(first)
                documents.add(second)
            }
        }
        val cell = arrive(chat, message)
        // The first block's play button: 16dp in and 9dp down, 44dp wide, inside the block's padding.
        val rich = cell.richMessageLayout!!
        val pad = rich.blocks[0].padding
        tap(cell, (cell.textX - rich.padLeft + pad.left + dp(38)).toFloat(), (cell.textY + pad.top + dp(31)).toFloat())

        val log = ConnectionsManager.getInstance(account).received
        val played = HashSet<String?>()
        val deadline = System.currentTimeMillis() + 60000
        while (log.none { it is TLRPC.TL_messages_reportMusicListen && it.id.id == second.id } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
            val playing = MediaController.getInstance().playingMessageObject ?: continue
            if (chat.fragmentContextViewWrapper!!.visibility == View.VISIBLE) played.add(playing.getMusicTitle(false))
        }
        // Each song was downloaded, played with the bar over the chat, and reported once played long enough.
        assertEquals(setOf("Prelude", "Fugue"), played)
        assertTrue(log.any { it is TLRPC.TL_upload_getFile && (it.location as TLRPC.TL_inputDocumentFileLocation).id == second.id })
        assertTrue(log.any { it is TLRPC.TL_messages_reportMusicListen && it.id.id == first.id })
        assertTrue(log.any { it is TLRPC.TL_messages_reportMusicListen && it.id.id == second.id })
    }
}
