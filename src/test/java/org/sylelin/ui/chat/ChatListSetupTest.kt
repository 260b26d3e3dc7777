/*
 * Checks the message list as it is built when a chat opens: skeleton rows while the first page is
 * loading, and a leftward swipe on a row that starts a reply to it. openChat stores one message
 * from the peer and presents the chat. It lets the account finish loading only when settle is
 * true, so a test can look at the list before the data arrives. The skeleton test lays out and
 * draws the list itself, settles, and draws again to see the placeholders replaced by the real
 * message.
 */
package org.sylelin.ui.chat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** The message list as its set-up zone builds it ([ChatListSetupZone], [ChatMessagesListView]), in a chat the app opened. */
@RunWith(RobolectricTestRunner::class)
class ChatListSetupTest {

    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    /** Signs in, stores one message from [peer] and opens its chat from the app ([settle]: and lets it load). */
    private fun openChat(peer: Long, settle: Boolean): ChatActivity {
        signInAtStandIn(account, "15550111")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        shadowOf(Looper.getMainLooper()).idle()
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(TLRPC.TL_message().apply {
            id = 1; date = 1001; message = "swipe me"
            peer_id = TLRPC.TL_peerUser().apply { user_id = peer }
            from_id = TLRPC.TL_peerUser().apply { user_id = peer }
        }), true)
        settleAccount(account, 5)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        // With settle false the chat comes back while its first page is still pending, which the
        // skeleton test depends on.
        if (settle) settleAccount(account, 5)
        return chat
    }

    @Test
    fun skeletonRowsShowWhileTheFirstPageLoads() {
        val chat = openChat(4402, settle = false)
        val list = chat.chatListView!!
        // An exact 480 by 800 size is forced so the draw below has room to place rows whatever the
        // window's size.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        list.draw(Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)))
        assertTrue(chat.messageSkeletons.isNotEmpty())
        // Once loading finishes, the next draw must show the single stored message and leave
        // messageSkeletons empty.
        settleAccount(account, 5)
        list.draw(Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)))
        assertEquals("swipe me", chat.messages.single().messageText.toString())
        assertTrue(chat.messageSkeletons.isEmpty())
    }

    @Test
    fun swipingARowToTheLeftAnswersItsMessage() {
        val chat = openChat(4401, settle = true)
        val list = chat.chatListView!!
        assertTrue(list is ChatMessagesListView)
        val row = list.getChildAt(0)
        val y = row.top + row.height / 2f
        // The gesture starts 20 dp in from the list's right edge at the row's mid-height, moves
        // left by 30 dp and then 90 dp, and lifts at 90 dp. All events share one timestamp.
        val x = list.width - AndroidUtilities.dp(20f).toFloat()
        val time = SystemClock.uptimeMillis()
        fun touch(action: Int, atX: Float) = list.dispatchTouchEvent(MotionEvent.obtain(time, time, action, atX, y, 0))
        touch(MotionEvent.ACTION_DOWN, x)
        touch(MotionEvent.ACTION_MOVE, x - AndroidUtilities.dp(30f))
        touch(MotionEvent.ACTION_MOVE, x - AndroidUtilities.dp(90f))
        touch(MotionEvent.ACTION_UP, x - AndroidUtilities.dp(90f))
        shadowOf(Looper.getMainLooper()).idle()

        // The swipe must make message 1 the reply target and open the reply panel. A translationX
        // back at 0 shows the row returned to place after the gesture.
        assertEquals(1, chat.replyingMessageObject?.id)
        assertEquals(ChatFieldPanel.PANEL_REPLY, chat.fieldPanelShown)
        assertEquals(0f, row.translationX)
    }
}
