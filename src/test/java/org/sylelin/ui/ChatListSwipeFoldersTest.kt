/*
 * Checks the chat list's swipe actions, folder tabs and wide-screen preview through synthetic
 * touches, with account 2 signed in as user me. openList empties storage, stores one outgoing
 * message per user and launches the app; settleAccount follows each step whose effects the checks
 * read. swipe drags a row leftwards, runs a second of the looper clock and settles the account.
 * signOut sends an update for folder ids 1 and 2 carrying no filter, then clears the account so
 * later tests start signed out.
 */
package org.sylelin.ui

import android.graphics.Point
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.chat.settleAccount

/** The chat list's rows swiped into the archive or pinned, its folder tabs, and a wide-screen preview dragged open. */
@RunWith(RobolectricTestRunner::class)
class ChatListSwipeFoldersTest {

    /**
     * Controllers built by openList, torn down in signOut.
     */
    private val launched = ArrayList<ActivityController<LaunchActivity>>()
    private val account = 2
    /**
     * The signed-in user's id, which is also the dialog id of one's own chat in the swipe test.
     */
    private val me = 5L

    @After
    fun signOut() {
        launched.forEach { it.pause().stop().destroy() }
        // The same request the folder test sends with a filter, here with only the id set, for
        // both folder ids that test uses.
        for (id in 1..2) ConnectionsManager.getInstance(account).sendRequest(TLRPC.TL_messages_updateDialogFilter().apply { this.id = id }, null)
        settleAccount(account, 1)
        UserConfig.getInstance(account).clearConfig()
        MessagesController.getInstance(account).cleanup()
        UserConfig.selectedAccount = 0
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Stores a chat with each of [users], signs in and opens the app on the chat list. */
    private fun openList(vararg users: Long): DialogsActivity {
        val storage = MessagesStorage.getInstance(account)
        // Chat tests of this account leave their signed-in user (marked self) stored: the list starts from empty storage.
        storage.cleanup()
        storage.putMessages(ArrayList(users.mapIndexed { i, uid ->
            TLRPC.TL_message().apply {
                // Ids start at 100 and dates at 2_000_000_000 in argument order, so the last
                // user's chat is the newest.
                id = 100 + i; date = 2_000_000_000 + i; message = "m$uid"; out = true
                peer_id = TLRPC.TL_peerUser().apply { user_id = uid }
            }
        }), true)
        settleAccount(account, 1)
        // The controller's cached state is cleared so the launched list is built from what storage
        // now holds.
        MessagesController.getInstance(account).cleanup()
        users.forEach { uid -> MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = uid; first_name = "U$uid" }, false) }
        UserConfig.selectedAccount = account
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = me; first_name = "Me"; self = true })
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().also { launched.add(it) }.get()
        settleAccount(account, 3)
        return (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity
    }

    private fun DialogsActivity.list(): DialogsActivity.DialogsRecyclerView =
        viewPages!![0].listView!!.also { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }

    private fun DialogsActivity.row(id: Long): View =
        list().let { l -> (0 until l.childCount).map { l.getChildAt(it) }.first { (it as? DialogCell)?.dialogId == id } }

    /**
     * Dialog ids of every adapter item in order, including items whose rows aren't laid out.
     */
    private fun DialogsActivity.shown(): List<Long> = viewPages!![0].dialogsAdapter!!.let { a -> (0 until a.itemCount).map { a.getItem(it)!!.id } }

    private fun touch(view: View, action: Int, x: Float, y: Float, time: Long) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    /** Swipes [id]'s row from right to left and lets the swipe end. */
    private fun DialogsActivity.swipe(id: Long) {
        val row = row(id)
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        // Starts at x 1000 and moves left 90 px every 16 ms for ten steps, reaching x 100 at 160
        // ms; the up comes 16 ms later at the same x.
        touch(list(), MotionEvent.ACTION_DOWN, 1000f, y, t)
        for (i in 1..10) touch(list(), MotionEvent.ACTION_MOVE, 1000f - i * 90f, y, t + i * 16L)
        touch(list(), MotionEvent.ACTION_UP, 100f, y, t + 176)
        // One second on the looper clock lets the swipe's animation finish before the account is
        // settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        settleAccount(account, 1)
    }

    @Test
    fun swipedRowsAreArchivedAndOnesOwnChatIsPinned() {
        val list = openList(81, 82, me)
        // filterTabsView stays null while the account has no folders.
        assertNull("no folders, no tabs", list.filterTabsView)
        list.swipe(81)
        assertFalse(81L in list.shown())
        // In the controller's dialogs, folder_id 1 marks the archive.
        assertEquals(1, MessagesController.getInstance(account).getAllDialogs().first { it.id == 81L }.folder_id)
        // A swipe on one's own chat (dialog id me) is expected to pin it instead.
        list.swipe(me)
        val own = MessagesController.getInstance(account).getAllDialogs().first { it.id == me }
        assertTrue("one's own chat is pinned, not archived", own.pinned && own.folder_id == 0)
        // After the swipe the row must be back in place, with no horizontal offset left.
        assertEquals(0f, list.row(me).translationX)
    }

    @Test
    fun theAccountsFoldersShowAsTabsThatPickTheirChats() {
        // Another client of the signed-in account made two folders.
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = me; first_name = "Me"; self = true })
        val cm = ConnectionsManager.getInstance(account)
        // Each folder id is paired with a title and the one user the folder includes: folder 1
        // Work with 91, folder 2 Family with 92.
        listOf(1 to "Work" to 91L, 2 to "Family" to 92L).forEach { (idTitle, uid) ->
            cm.sendRequest(TLRPC.TL_messages_updateDialogFilter().apply {
                id = idTitle.first
                filter = TLRPC.TL_dialogFilter().apply { id = idTitle.first; title = idTitle.second; include_peers.add(TLRPC.TL_inputPeerUser().apply { user_id = uid }) }
            }, null)
        }
        // Chat 93 is in neither folder, so it is expected only under All chats.
        val list = openList(91, 92, 93)
        val tabs = list.filterTabsView!!
        // Flattens the view tree in pre-order, so the labels keep their layout order.
        fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
        val labels = views(tabs).filterIsInstance<TextView>()
        assertEquals(listOf("All chats", "Work", "Family"), labels.map { it.text.toString() })
        assertTrue(list.shown().containsAll(listOf(91L, 92L, 93L)))
        labels.first { it.text == "Family" }.performClick()
        idle()
        // Picking Family narrows the list to the one chat that folder includes.
        assertEquals(listOf(92L), list.shown())
    }

    @Test
    fun aPreviewDraggedUpOnAWideScreenOpensAsTheChat() {
        val main = openList(71)
        // displaySize is global state. A copy is kept and restored in finally so later tests don't
        // see the wide size.
        val size = Point(AndroidUtilities.displaySize)
        AndroidUtilities.displaySize.set(1920, 1080)
        try {
            val row = main.row(71)
            val y = row.top + 10f
            val t = SystemClock.uptimeMillis()
            touch(main.list(), MotionEvent.ACTION_DOWN, 200f, y, t)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            val chat = launched[0].get().actionBarLayout.lastFragment as ChatActivity
            assertTrue(chat.isInPreviewMode)
            // With the press still held, the pointer moves up 60 px per step five times, ending
            // 300 px above the start.
            for (i in 1..5) touch(main.list(), MotionEvent.ACTION_MOVE, 200f, y - i * 60f, t + 1000 + i * 16L)
            touch(main.list(), MotionEvent.ACTION_UP, 200f, y - 300f, t + 1100)
            idle()
            // The same ChatActivity stays on top; dragging it up took it out of preview rather
            // than replacing it.
            assertTrue(launched[0].get().actionBarLayout.lastFragment === chat)
            assertFalse("opened as the chat", chat.isInPreviewMode)
        } finally {
            AndroidUtilities.displaySize.set(size.x, size.y)
        }
    }
}
