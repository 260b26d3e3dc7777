/*
 * Drives the signed-in chat list with synthetic touch events on Robolectric's paused main looper.
 * Each test stores chats for account 2, launches LaunchActivity through openList and finds rows by
 * dialog id in a list that is laid out again on every lookup. Storage writes run on the storage
 * queue, so drain waits for that queue and then idles the main looper, and every check on
 * storage-backed state follows a drain. A long press is an ACTION_DOWN held while the looper's
 * clock moves a second before the ACTION_UP. signOut resets the activities, the archive flag and
 * the account so the next test starts signed out.
 */
package org.sylelin.ui

import android.graphics.Point
import android.os.Bundle
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.sylelin.messenger.AndroidUtilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import org.robolectric.shadows.ShadowDialog
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Components.ChatActivityEnterView
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.DialogCell

/** The chat list built by its root layout section: picking chats by long press and their actions, the archive pull. */
@RunWith(RobolectricTestRunner::class)
class ChatListSelectArchiveTest {

    /**
     * Every controller built by openList, kept so signOut can pause, stop and destroy each one
     * after the test.
     */
    private val launched = ArrayList<ActivityController<LaunchActivity>>()
    // An account whose other tests read only their own chats from storage.
    private val account = 2

    /**
     * Runs after each test. Activities are torn down before the account's config and controller
     * state are cleared, the hidden-archive flag the pull test sets is restored, and account 0 is
     * selected again.
     */
    @After
    fun signOut() {
        launched.forEach { it.pause().stop().destroy() }
        SharedConfig.archiveHidden = false
        UserConfig.getInstance(account).clearConfig()
        MessagesController.getInstance(account).cleanup()
        UserConfig.selectedAccount = 0
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A marker runnable is posted behind all storage work queued so far, and the test fails if the
     * marker hasn't run within 10 seconds. The main looper is then idled so results posted back to
     * it are delivered.
     */
    private fun drain(storage: MessagesStorage) {
        val latch = CountDownLatch(1)
        storage.storageQueue.postRunnable { latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        idle()
    }

    /** Stores a chat with each of [users], signs in and opens the app on the chat list. */
    private fun openList(storage: MessagesStorage, vararg users: Long): DialogsActivity {
        // Message ids start at 1 and dates at 2_000_000_000 in argument order, so the last user
        // given has the newest chat; for example users 41, 42 and 43 get ids 1, 2 and 3.
        storage.putMessages(ArrayList(users.mapIndexed { i, uid ->
            TLRPC.TL_message().apply {
                id = i + 1; date = 2_000_000_000 + i; message = "m$uid"; out = true
                peer_id = TLRPC.TL_peerUser().apply { user_id = uid }
            }
        }), true)
        // The messages must be in storage before the launched list reads from it.
        drain(storage)
        // Other tests of this account may have left its list loaded: it is read again from storage.
        MessagesController.getInstance(account).cleanup()
        // Each stored chat's user is put into the controller with the name U plus its id, for
        // example U41.
        users.forEach { uid -> MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = uid; first_name = "U$uid" }, false) }
        UserConfig.selectedAccount = account
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 5; first_name = "Me"; self = true })
        // setup() takes the activity through create, start and resume; the controller is recorded
        // for signOut.
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().also { launched.add(it) }.get()
        // Lets the launched list's read from storage, and its delivery to the main looper, finish
        // before any row is looked up.
        drain(storage)
        // Expects the tabs fragment on top of the launched activity and returns its chat-list
        // page.
        return (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity
    }

    /**
     * Measures and lays out at 1080 by 1920 on every call, so the children match the adapter's
     * current items before rows are searched or touched.
     */
    private fun DialogsActivity.list(): DialogsActivity.DialogsRecyclerView =
        viewPages!![0].listView!!.also { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }

    /**
     * Every child up to the match must be a DialogCell because the cast is unchecked; a row that
     * isn't laid out throws NoSuchElementException.
     */
    private fun DialogsActivity.row(id: Long): View =
        list().let { l -> (0 until l.childCount).map { l.getChildAt(it) }.first { (it as DialogCell).dialogId == id } }

    /**
     * Dispatches a single-pointer event at x = 200 straight to the view; its down time and event
     * time are both the given time.
     */
    private fun touch(view: View, action: Int, y: Float, time: Long) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 200f, y, 0))
    }

    @Test
    fun longPressPicksChatsAndArchiveMovesThemIntoTheArchive() {
        val storage = MessagesStorage.getInstance(account)
        val list = openList(storage, 41, 42, 43)
        val row = list.row(41)
        // Targets the vertical middle of chat 41's row.
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        touch(list.list(), MotionEvent.ACTION_DOWN, y, t)
        // With only the down sent, the looper's clock moves 1000 ms so delayed callbacks posted by
        // the press run before the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        touch(list.list(), MotionEvent.ACTION_UP, y, t + 1000)
        idle()
        assertTrue("a long press picks the chat", list.actionBar!!.isActionModeShowed)
        assertEquals(listOf(41L), list.selectedDialogs)
        // While chats are picked, a tap picks another.
        val other = list.row(42)
        // A short tap 10 px below the row's top, 50 ms from down to up, timed 2 s after the first
        // press.
        touch(list.list(), MotionEvent.ACTION_DOWN, other.top + 10f, t + 2000)
        touch(list.list(), MotionEvent.ACTION_UP, other.top + 10f, t + 2050)
        idle()
        // The title counts the picked chats: 41 by long press plus 42 by tap.
        assertEquals("2 selected", list.actionBar!!.getTitle().toString())

        // The action-mode menu's item at index 5 is clicked; the checks below expect that click to
        // close action mode and archive both picked chats.
        list.actionBar!!.menu!!.getItem(5)!!.performClick()
        idle()
        assertFalse(list.actionBar!!.isActionModeShowed)
        val adapter = list.viewPages!![0].dialogsAdapter!!
        val ids = (0 until adapter.itemCount).map { adapter.getItem(it)!! }
        assertTrue("the archive row leads the list", ids[0] is TLRPC.TL_dialogFolder)
        // The ids after the folder row: chat 43 must stay, and 41 and 42 must be gone.
        val rest = ids.drop(1).map { it.id }
        assertTrue(43L in rest && 41L !in rest && 42L !in rest)
        // Kept in storage: the next read of the list finds both chats in the archive.
        var stored: List<TLRPC.Dialog> = emptyList()
        // Lets the archive write reach storage before a fresh page is read.
        drain(storage)
        // Reads up to 50 dialogs straight from storage. stored is checked only after the next
        // drain, because the callback comes from storage work.
        storage.loadDialogsPage(50, true) { dialogs, _, _, _ -> stored = dialogs }
        drain(storage)
        // folder_id 1 is the archive here, matching the folderId 1 of the archive list opened in
        // the pull test.
        assertTrue(stored.filter { it.folder_id == 1 }.map { it.id }.containsAll(listOf(41L, 42L)))
    }

    @Test
    fun aPickerSchedulesTheSendToTheChatsPickedByLongPress() {
        val storage = MessagesStorage.getInstance(account)
        // The main list with chats 61 and 62; the picker is pushed over it.
        val main = openList(storage, 61, 62)
        var got: Pair<List<Long>, Int>? = null
        // A second DialogsActivity built with onlySelect set to true. Its delegate records the
        // picked dialog ids with the schedule date and returns true.
        val picker = DialogsActivity(Bundle().apply { putBoolean("onlySelect", true) })
        picker.setDelegate { _, dids, _, _, _, scheduleDate, _, _ -> got = dids.map { it.dialogId } to scheduleDate; true }
        main.presentFragment(picker)
        idle()
        val row = picker.row(62)
        val t = SystemClock.uptimeMillis()
        // Long-presses chat 62's row in the picker, held for 1000 ms on the looper clock as in the
        // first test.
        touch(picker.list(), MotionEvent.ACTION_DOWN, row.top + 10f, t)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        touch(picker.list(), MotionEvent.ACTION_UP, row.top + 10f, t + 1000)
        idle()
        val root = picker.fragmentView as ViewGroup
        // The send button is searched only among the picker root's direct children, and it must be
        // visible once a chat is picked.
        val send = (0 until root.childCount).map { root.getChildAt(it) }.first { it is ChatActivityEnterView.SendButton }
        assertEquals(View.VISIBLE, send.visibility)
        // A long click on send is expected to open an AlertDialog. Its positive button confirms,
        // after which the delegate must have been called.
        assertTrue(send.performLongClick())
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)!!.performClick()
        idle()
        assertEquals(listOf(62L), got!!.first)
        // The schedule date is in seconds, so it is compared with the current time in milliseconds
        // divided by 1000.
        assertTrue("scheduled ahead", got!!.second > System.currentTimeMillis() / 1000)
    }

    @Test
    fun aLongPressOnAWideScreenPreviewsTheChatWithItsMenu() {
        val main = openList(MessagesStorage.getInstance(account), 71)
        // displaySize is global state. A copy is kept and restored in finally so later tests don't
        // see the wide 1920 by 1080 size.
        val size = Point(AndroidUtilities.displaySize)
        AndroidUtilities.displaySize.set(1920, 1080)
        try {
            val row = main.row(71)
            val t = SystemClock.uptimeMillis()
            touch(main.list(), MotionEvent.ACTION_DOWN, row.top + 10f, t)
            // Only the down has been sent. After a held second the chat is expected open in
            // preview on top of the list.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            val layout = launched[0].get().actionBarLayout
            val chat = layout.lastFragment as ChatActivity
            assertTrue(chat.isInPreviewMode)
            assertEquals(71L, chat.dialogId)
            // The preview's menu is the latest popup window the application showed.
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            // A depth-first search for the TextView reading Pin. It returns that view's parent as
            // the item to click, or null if no such text exists.
            fun find(v: View): View? = if (v is TextView && v.text == "Pin") v.parent as View
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(menu)!!.performClick()
            idle()
            // The click is checked through the pinned flag of dialog 71 in the controller's cached
            // dialogs.
            assertTrue(MessagesController.getInstance(account).getAllDialogs().first { it.id == 71L }.pinned)
            assertFalse("the menu closed the preview", layout.lastFragment is ChatActivity)
            // The held press is released only after the menu action, so the list's gesture still
            // ends.
            touch(main.list(), MotionEvent.ACTION_UP, row.top + 10f, t + 1000)
        } finally {
            AndroidUtilities.displaySize.set(size.x, size.y)
        }
    }

    @Test
    fun pullingAHiddenArchiveShowsItsRowWhichOpensTheArchive() {
        // Set before launch so the list starts with the archive hidden; signOut sets it back.
        SharedConfig.archiveHidden = true
        val storage = MessagesStorage.getInstance(account)
        // Chat 51 is older than openList's chats, and is moved into folder 1 before the list
        // opens.
        storage.putMessages(arrayListOf<TLRPC.Message>(TLRPC.TL_message().apply {
            id = 9; date = 1_999_999_000; message = "old"; out = true; peer_id = TLRPC.TL_peerUser().apply { user_id = 51 }
        }), true)
        storage.setDialogPinnedAndFolder(51, false, 1)
        val list = openList(storage, 52)
        val page = list.viewPages!![0]
        val adapter = page.dialogsAdapter!!
        val shown = (0 until adapter.itemCount).map { adapter.getItem(it)!! }
        assertTrue("hidden behind the pull", shown.none { it is TLRPC.TL_dialogFolder || it.id == 51L } && shown.any { it.id == 52L })

        val view = list.list()
        val t = SystemClock.uptimeMillis()
        // Drags down from y 100 in five 60 px steps 16 ms apart, reaching y 400 (100 + 5 × 60);
        // the up comes at 100 ms.
        touch(view, MotionEvent.ACTION_DOWN, 100f, t)
        for (i in 1..5) touch(view, MotionEvent.ACTION_MOVE, 100f + i * 60f, t + i * 16L)
        touch(view, MotionEvent.ACTION_UP, 400f, t + 100)
        idle()
        // After the pull the archive row shows and is the adapter's first item.
        assertEquals(DialogsActivity.ARCHIVE_ITEM_STATE_SHOWED, page.archivePullViewState)
        assertTrue(adapter.getItem(0) is TLRPC.TL_dialogFolder)

        // Child 0 is taken as the revealed archive row. A tap on it is expected to push the
        // archive's DialogsActivity.
        val archiveRow = list.list().getChildAt(0)
        touch(list.list(), MotionEvent.ACTION_DOWN, archiveRow.top + 10f, t + 500)
        touch(list.list(), MotionEvent.ACTION_UP, archiveRow.top + 10f, t + 550)
        idle()
        val archive = launched[0].get().actionBarLayout.lastFragment as DialogsActivity
        assertEquals(1, archive.folderId)
        val archived = archive.viewPages!![0].dialogsAdapter!!
        assertTrue((0 until archived.itemCount).map { archived.getItem(it)!!.id }.contains(51L))
    }
}
