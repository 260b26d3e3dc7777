/*
 * Opens a one-message private chat on a LaunchActivity and long-presses the action bar's back
 * button. The scrim menu must open over a dimmed list, and its first row must pop the chat so that
 * only the fragment below remains. openChat signs in, stores the messages and presents the chat
 * between settles; the teardown stops the shared player and clears the account's config for later
 * tests.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** The chat's root view (the back button's way-back menu), on a chat opened as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class ChatRootAndVisiblePartTest {

    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        // Stops any playback before the fragments are removed and the account signs out.
        MediaController.getInstance().cleanupPlayer(false, true)
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun settle() = settleAccount(account, 5)

    /** Signs in, stores [messages] and opens the chat [args] names from the app's navigation. */
    private fun openChat(args: Bundle, messages: List<TLRPC.Message>): ChatActivity {
        signInAtStandIn(account, "15550100")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        shadowOf(Looper.getMainLooper()).idle()
        // The messages are stored and settled before the chat exists, so it loads them on open.
        MessagesStorage.getInstance(account).putMessages(ArrayList(messages), true)
        settle()
        val chat = ChatActivity(args).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        return chat
    }

    @Test
    fun holdingTheBackButtonOpensTheWayBackMenuOverADimmedListAndItsRowGoesBack() {
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 4471; first_name = "Ada" }, false)
        val chat = openChat(Bundle().apply { putLong("user_id", 4471) }, listOf(TLRPC.TL_message().apply {
            id = 1; date = 1001; message = "hello"
            peer_id = TLRPC.TL_peerUser().apply { user_id = 4471 }; from_id = TLRPC.TL_peerUser().apply { user_id = 4471 }
        }))
        // Captured before the press: the fragment the chat was presented over, which must be the
        // only one left at the end.
        val under = app!!.actionBarLayout.fragmentStack.first()
        val button = chat.actionBar!!.backButtonImageView!!
        val now = SystemClock.uptimeMillis()
        // Only a down event at (4, 4): with no up, the second of looper time below counts as a
        // long press.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4f, 4f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val menu = chat.scrimPopupWindow
        assertNotNull("the long press opened the menu", menu)
        assertTrue(menu!!.isShowing)
        // The list behind the menu is dimmed below full alpha.
        assertTrue("the list dims behind the button", chat.chatListView!!.alpha < 1f)
        val row = (menu.contentView as ActionBarPopupWindow.ActionBarPopupWindowLayout).getItemAt(0)!!
        // Row 0 of the menu leads back; after a second of looper time the menu field is null
        // again.
        row.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull("the menu is gone", chat.scrimPopupWindow)
        // The stack must be exactly the fragment captured before the press.
        assertEquals("back at the screen under the chat", listOf(under), app!!.actionBarLayout.fragmentStack)
    }
}
