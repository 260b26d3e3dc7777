/*
 * Plays a short local WAV file through MediaController. It waits until ConnectionsManager has
 * received a reportMusicListen for the document, then checks the listened duration. wav writes
 * only a header and silence, which is enough for the player to decode a known length.
 */
package org.sylelin.messenger.media

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC

@RunWith(RobolectricTestRunner::class)
class MusicListenTest {

    /** [seconds] of silence as 8 kHz mono 16-bit WAV. */
    private fun wav(file: File, seconds: Int) {
        // 16-bit mono at 8000 Hz is 16000 bytes a second, so 5 seconds make 80000 data bytes after
        // the 44-byte header.
        val data = 8000 * 2 * seconds
        val b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        // The fmt chunk gives PCM format 1, one channel, 8000 Hz, 16000 bytes a second, 2-byte
        // frames and 16 bits.
        b.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        file.writeBytes(b.array())
    }

    @Test
    fun playedMusicIsReportedToTheServer() {
        val file = File(ApplicationLoader.applicationContext.cacheDir, "song.wav")
        wav(file, 5)
        val doc = TLRPC.TL_document().apply {
            // Document id 5151 is the id the report is matched by below.
            id = 5151; access_hash = 9; mime_type = "audio/wav"; dc_id = 2
            attributes.add(TLRPC.TL_documentAttributeAudio().apply { voice = false; duration = 5.0 })
        }
        val message = TLRPC.TL_message().apply {
            id = 77; out = true; attachPath = file.absolutePath
            peer_id = TLRPC.TL_peerUser().apply { user_id = 3 }
            media = TLRPC.TL_messageMediaDocument().apply { document = doc }
        }
        // The player is a process-wide singleton: one an earlier test made runs on that test's looper.
        MediaController.getInstance().cleanupPlayer(false, true)
        val log = ConnectionsManager.getInstance(0).received
        val song = MessageObject(0, message, false, false)
        assertTrue(MediaController.getInstance().playMessage(song))

        // Waits up to 90 seconds, running the main looper in 50 ms slices.
        val deadline = System.currentTimeMillis() + 90000
        var endedAt = 0L
        while (log.none { it is TLRPC.TL_messages_reportMusicListen && it.id.id == 5151L } && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(5)
            // Robolectric's audio output takes the whole file at once: under load the player can reach the end
            // before its first "playing" event, so no time counts as listened and nothing is reported. The song
            // is then played again (after a moment, since a report is sent on the network thread).
            if (MediaController.getInstance().playingMessageObject != null) endedAt = 0L
            else if (endedAt == 0L) endedAt = System.currentTimeMillis()
            else if (System.currentTimeMillis() - endedAt > 1000) { endedAt = 0L; MediaController.getInstance().playMessage(song) }
        }
        // Takes the first report for this document, since a replay may have sent more than one.
        val report = log.filterIsInstance<TLRPC.TL_messages_reportMusicListen>().first { it.id.id == 5151L }
        assertEquals(5151L, report.id.id)
        // The 5 seconds of silence played through count as 5 listened seconds.
        assertEquals(5, report.listened_duration)
    }
}
