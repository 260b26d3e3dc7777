/*
 * Plays a generated one-second WAV attached to an outgoing message in a chat presented on a
 * LaunchActivity. It checks that the player bar in the chat's top panel appears with the song's
 * title and performer, pauses and resumes on taps, and hides once the player is cleaned up.
 * openChat signs account 2 in, registers the peer user and presents the chat before the test
 * touches the player. MediaController is one shared instance, so the test and closeAndSignOut both
 * clean its player up to keep playback from carrying into other tests.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import android.view.View
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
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
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** The chat's overlays ([ChatOverlayZone]) on a chat opened from the app's navigation layout. */
@RunWith(RobolectricTestRunner::class)
class ChatOverlayTest {

    private val account = 2
    /**
     * Set by openChat so the teardown can remove the fragments it presented; if a test fails
     * before the activity is built it stays null and the ?. calls skip that step.
     */
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        // Stops any playback first, so a song left playing by a failed test cannot keep the player
        // bar alive in the next one.
        MediaController.getInstance().cleanupPlayer(false, true)
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun openChat(peer: Long): ChatActivity {
        signInAtStandIn(account, "15550100")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        // Lets the account's queued work and the main looper run, with a count of 3, so the chat
        // has loaded before it is returned.
        settleAccount(account, 3)
        return chat
    }

    @Test
    fun playingASongShowsItsBarOverTheChatUntilThePlayerStops() {
        val chat = openChat(4261)
        val bar = chat.fragmentContextViewWrapper!!
        // Hidden before anything plays; this is the baseline for the later VISIBLE and GONE
        // checks.
        assertEquals(View.GONE, bar.visibility)
        val song = File(ApplicationLoader.applicationContext.cacheDir, "overlay.wav")
        // One second of silence as 8 kHz mono 16-bit WAV.
        val wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN)
        // The data holds 8000 samples × 2 bytes = 16000 bytes, so the RIFF size is 36 + 16000 (the
        // file length minus the 8 bytes of tag and size), the byte rate is 16000 and the block
        // align is 2. ByteBuffer.allocate leaves every sample zero, which is silence.
        wav.put("RIFF".toByteArray()).putInt(36 + 16000).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(16000)
        song.writeBytes(wav.array())
        val message = TLRPC.TL_message().apply {
            // attachPath gives the outgoing message the written file as its local path.
            id = 78; out = true; attachPath = song.absolutePath
            peer_id = TLRPC.TL_peerUser().apply { user_id = 4261 }
            media = TLRPC.TL_messageMediaDocument().apply {
                document = TLRPC.TL_document().apply {
                    id = 5252; mime_type = "audio/wav"
                    // This title and performer are what the bar's text later joins as "Etude –
                    // Ada".
                    attributes.add(TLRPC.TL_documentAttributeAudio().apply { title = "Etude"; performer = "Ada"; duration = 1.0 })
                }
            }
        }
        // Resets the shared player before playMessage, so the bar reflects only this message.
        MediaController.getInstance().cleanupPlayer(false, true)
        MediaController.getInstance().playMessage(MessageObject(account, message, false, false))
        // Runs the main-looper work the player posted, which is where the bar's visibility
        // changes.
        shadowOf(Looper.getMainLooper()).idle()
        // The player bar shows in the top panel with the song, and goes once the player stops.
        assertEquals(View.VISIBLE, bar.visibility)
        assertTrue(chat.topPanelLayout!!.indexOfChild(bar) >= 0)
        assertEquals("Etude \u2013 Ada", ((chat.fragmentContextView!!.getChildAt(0)) as android.widget.TextView).text.toString())
        // The bar itself shows, at its height; a tap pauses the song and another plays it again.
        val contextView = chat.fragmentContextView!!
        // Measures and lays out the fragment view at its current size with EXACTLY specs, so the
        // bar has a real height before isShown and height are checked.
        chat.fragmentView!!.let { it.measure(View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(it.height, View.MeasureSpec.EXACTLY)); it.layout(it.left, it.top, it.right, it.bottom) }
        assertTrue(contextView.isShown && contextView.height > 0)
        // Each click toggles playback: the first pauses, the second resumes.
        contextView.performClick()
        assertTrue(MediaController.getInstance().isMessagePaused())
        contextView.performClick()
        assertTrue(!MediaController.getInstance().isMessagePaused())
        // Stops the player; once the looper drains, the bar is back to GONE.
        MediaController.getInstance().cleanupPlayer(true, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, bar.visibility)
    }
}
