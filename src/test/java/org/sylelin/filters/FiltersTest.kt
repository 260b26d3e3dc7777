/*
 * Tests that FiltersConfig's regex filters and shadow-banned senders hide messages wherever the
 * app takes them in or shows them. That covers incoming updates, chat history, chat list rows and
 * their previews, unread badges, both searches, and a restart. Messages are built by message() and
 * are either written through MessagesStorage or fed through processUpdates. settle and
 * settleAccount wait for storage and the main looper before any view is read. Settings change both
 * directly on FiltersConfig and through the settings pages' items and dialogs, and dropFilters
 * clears them afterwards because they outlive each test.
 */
package org.sylelin.filters

import org.sylelin.ui.chat.forgetAccount
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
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
import org.robolectric.shadows.ShadowDialog
import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.MainTabsActivity
import org.sylelin.ui.chat.settleAccount
import org.sylelin.ui.chat.signInAtStandIn
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.ContactsActivity
import org.sylelin.ui.HeliSectionActivity
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProviders
import org.sylelin.ui.LaunchActivity

/** Heli filters where the app takes in and shows messages. */
@RunWith(RobolectricTestRunner::class)
class FiltersTest {

    /**
     * The last LaunchActivity a test built, so dropFilters can close its fragments; it stays null
     * for tests that open none.
     */
    private var app: LaunchActivity? = null

    /** The filters are app-wide settings: the next tests start without them. */
    @After
    fun dropFilters() {
        app?.actionBarLayout?.removeAllFragments()
        // Every filter and ban is removed by id, so the next test starts with empty lists whatever
        // this one added.
        for (filter in FiltersConfig.filters()) FiltersConfig.remove(filter.id)
        for (id in FiltersConfig.shadowBanned()) FiltersConfig.removeShadowBanned(id)
        // Undoes the contact that the shadow-ban picker test adds.
        ContactsController.getInstance(0).contactsDict.remove(4302L)
        UserConfig.getInstance(0).clearConfig()
        MessagesController.getInstance(0).cleanup()
    }

    /**
     * A private message dated 100 + id, so higher ids are newer. peer_id defaults to user 1, and
     * the tests that store history overwrite it with the chat they mean.
     */
    private fun message(id: Int, from: Long, text: String) = TLRPC.TL_message().apply {
        this.id = id; date = 100 + id; message = text
        peer_id = TLRPC.TL_peerUser().apply { user_id = 1 }
        from_id = TLRPC.TL_peerUser().apply { user_id = from }
    }

    @Test
    fun regexFilterAndShadowBanHideNewMessages() {
        // An account whose chat list no earlier test leaves open: no other screen reloads its dialogs meanwhile.
        val account = 1
        FiltersConfig.setFiltersEnabled(true)
        // The pattern is matched case-sensitively here, so message 2 (WIN) passes. Message 3 is
        // hidden, and so is message 4 from banned user 66, which leaves shown as [1, 2].
        FiltersConfig.add("win \\d+ coins")
        FiltersConfig.addShadowBanned(66)
        val shown = ArrayList<Int>()
        // Records the ids from each didReceiveNewMessages batch, whose second argument is the list
        // of messages passed on.
        NotificationCenter.getInstance(account).addObserver({ _, _, args ->
            @Suppress("UNCHECKED_CAST")
            (args[1] as List<MessageObject>).forEach { shown.add(it.id) }
        }, NotificationCenter.didReceiveNewMessages)

        val updates = TLRPC.TL_updates()
        updates.updates.add(TLRPC.TL_updateNewMessage().apply { message = message(1, 42, "hello") })
        updates.updates.add(TLRPC.TL_updateNewMessage().apply { message = message(2, 42, "WIN 100 coins now") })
        updates.updates.add(TLRPC.TL_updateNewMessage().apply { message = message(3, 42, "win 100 coins now") })
        updates.updates.add(TLRPC.TL_updateNewMessage().apply { message = message(4, 66, "hi from a banned user") })
        MessagesController.getInstance(account).processUpdates(updates, false)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(1, 2), shown)
        // Dialog 42's top message is 2, the newest one shown, not the hidden message 3.
        assertEquals(2, MessagesController.getInstance(account).dialogs_dict.get(42L)!!.top_message)
        forgetAccount(account)
    }

    /**
     * Three rounds, each waiting up to 10 s for a runnable posted to account 0's storage queue and
     * then idling the main looper, so work that passes between the two threads has run before
     * views are read.
     */
    private fun settle() = repeat(3) {
        val latch = CountDownLatch(1)
        MessagesStorage.getInstance(0).storageQueue.postRunnable { latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPatternAddedOnTheRegexPageHidesMatchingMessagesInTheChat() {
        FiltersConfig.setFiltersEnabled(true)
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 4301; first_name = "Cy" }, false)
        // Both messages go into the private chat with 4301 because peer_id is set to that user;
        // the second matches the pattern added below.
        MessagesStorage.getInstance(0).putMessages(arrayListOf<TLRPC.Message>(
            message(1, 4301, "lunch at noon?"), message(2, 4301, "cheap pills here"),
        ).onEach { (it.peer_id as TLRPC.TL_peerUser).user_id = 4301 }, true)
        settle()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        val provider = SharedFiltersProvider()
        assertTrue(activity.actionBarLayout.presentFragment(HeliSectionActivity(provider)))
        // Clicking Add opens an AlertDialog that takes the pattern.
        provider.createItems(activity, 0) {}.filterIsInstance<HeliSettingItem.Action>()
            .first { it.title == activity.getString(R.string.HeliFiltersAdd) }.onClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Returns the first EditText found depth-first in the dialog's view tree.
        fun field(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }
        field(dialog.window!!.decorView)!!.setText("cheap \\w+")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        assertEquals(listOf("cheap \\w+"), FiltersConfig.filters().map { it.pattern })
        // The Filters page counts the one filter right (no "1 filters").
        val count = HeliSettingsProviders.provider("filters")!!.createItems(activity, 0) {}.filterIsInstance<HeliSettingItem.Link>()
            .first { it.title == activity.getString(R.string.HeliP2AFiltersShared) }.subtitle!!
        // A count such as 1 filter passes, while 1 filters matches the plural regex and fails.
        assertTrue(count, count.contains("1") && !Regex("\\b1 \\w+s\\b").containsMatchIn(count))

        val chat = ChatActivity(Bundle().apply { putLong("user_id", 4301) })
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        // cheap pills here matches cheap \w+, so only the first message reaches the chat.
        assertEquals(listOf("lunch at noon?"), chat.messages.map { it.messageText.toString() })
        // Nor does the chat list's row show it: it shows the message before it.
        MessagesController.getInstance(0).dialogMessage.remove(4301L)
        MessagesController.getInstance(0).loadDialogs(500, true)
        settle()
        assertEquals("lunch at noon?", MessagesController.getInstance(0).dialogMessage.get(4301L)?.messageText?.toString())
    }

    @Test
    fun aUserPickedOnTheShadowBanPageIsHiddenInTheChat() {
        FiltersConfig.setFiltersEnabled(true)
        val dee = TLRPC.TL_user().apply { id = 4302; first_name = "Dee" }
        MessagesController.getInstance(0).putUser(dee, false)
        // Putting the user in contactsDict makes the picker list it.
        ContactsController.getInstance(0).contactsDict[4302L] = dee
        // The second message is outgoing and comes from no banned sender, so it is the one that
        // stays.
        MessagesStorage.getInstance(0).putMessages(arrayListOf<TLRPC.Message>(
            message(1, 4302, "hey, it's Dee"), message(2, 0, "hi Dee").apply { out = true },
        ).onEach { (it.peer_id as TLRPC.TL_peerUser).user_id = 4302 }, true)
        settle()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        val filters = HeliSettingsProviders.provider("filters")!!
        val page = HeliSectionActivity(filters)
        assertTrue(activity.actionBarLayout.presentFragment(page))
        // The link opens the shadow-ban page; a fresh ShadowBanProvider's Add action then presents
        // ContactsActivity on top.
        filters.createItems(activity, 0) {}.filterIsInstance<HeliSettingItem.Link>()
            .first { it.title == activity.getString(R.string.HeliP2AShadowBan) }.onClick(page)
        ShadowBanProvider().createItems(activity, 0) {}.filterIsInstance<HeliSettingItem.Action>()
            .first { it.title == activity.getString(R.string.HeliP2AShadowAdd) }.onClick()
        val contacts = activity.actionBarLayout.lastFragment as ContactsActivity
        val decor = activity.window.decorView
        // A RecyclerView has no row views before layout, so the window is measured and laid out at
        // 1080x1920 before the first row is read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        fun list(v: View): RecyclerView? = v as? RecyclerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        val rows = list(contacts.fragmentView!!)!!
        val row = rows.getChildAt(0)
        val t = SystemClock.uptimeMillis()
        // A down and an up 50 ms later at the same point inside the row make a tap on the first
        // contact, which the test expects to be user 4302.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.left + 10f, row.top + 10f, 0))
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.left + 10f, row.top + 10f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf(4302L), FiltersConfig.shadowBanned())
        // The Filters page counts the one user right (no "1 users").
        val users = filters.createItems(activity, 0) {}.filterIsInstance<HeliSettingItem.Link>().first { it.title == activity.getString(R.string.HeliP2AShadowBan) }.subtitle!!
        assertTrue(users, users.contains("1") && !Regex("\\b1 \\w+s\\b").containsMatchIn(users))

        val chat = ChatActivity(Bundle().apply { putLong("user_id", 4302) })
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        // The banned user's own message is gone; only the outgoing reply remains.
        assertEquals(listOf("hi Dee"), chat.messages.map { it.messageText.toString() })
    }

    @Test
    fun aShadowBannedUsersChatListRowPreviewFollowsTheBan() {
        FiltersConfig.setFiltersEnabled(true)
        signInAtStandIn(0, "15550100")
        MessagesStorage.getInstance(0).putMessages(arrayListOf<TLRPC.Message>(message(1, 4303, "before the ban").apply { (peer_id as TLRPC.TL_peerUser).user_id = 4303 }), true)
        settleAccount(0, 5)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        settleAccount(0, 5)
        val page = (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity.viewPages!![0]
        // Rebinds the rows, lays the list out and gathers the text of every TextView in it, so
        // each call sees the current filter state.
        fun shown(): List<String> {
            page.dialogsAdapter!!.notifyDataSetChanged()
            val list = page.listView!!
            list.measure(1080, 1920)
            list.layout(0, 0, 1080, 1920)
            fun texts(v: View): List<String> = (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: listOfNotNull((v as? android.widget.TextView)?.text?.toString())
            return texts(list)
        }
        assertTrue(shown().toString(), "before the ban" in shown())
        FiltersConfig.addShadowBanned(4303)
        // The ban alone hides the preview on the next bind, with no reload; lifting it brings the
        // same text back.
        assertTrue(shown().toString(), "before the ban" !in shown())
        FiltersConfig.removeShadowBanned(4303)
        assertTrue(shown().toString(), "before the ban" in shown())
    }

    @Test
    fun aFilteredMessageIsFoundByNeitherTheChatListsSearchNorTheChats() {
        FiltersConfig.setFiltersEnabled(true)
        FiltersConfig.add("pills")
        // In chat 4306 the three messages test both rules: cheap lunch stays, cheap pills is
        // hidden by the text filter, and cheap tickets by the ban on 4305.
        FiltersConfig.addShadowBanned(4305)
        signInAtStandIn(0, "15550100")
        MessagesController.getInstance(0).putChat(TLRPC.TL_chat().apply { id = 4306; title = "Market" }, false)
        MessagesStorage.getInstance(0).putMessages(arrayListOf<TLRPC.Message>(
            message(1, 4304, "cheap lunch"), message(2, 4304, "cheap pills"), message(3, 4305, "cheap tickets"),
        ).onEach { it.peer_id = TLRPC.TL_peerChat().apply { chat_id = 4306 } }, true)
        settleAccount(0, 5)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        val dialogs = (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity
        val menu = dialogs.actionBar!!.createMenu()
        // The search field is the action bar menu item that reports isSearchField.
        val search = (0 until menu.childCount).map { menu.getChildAt(it) }.filterIsInstance<org.sylelin.ui.ActionBar.ActionBarMenuItem>().first { it.isSearchField() }
        search.performClick()
        search.getSearchField()!!.setText("cheap")
        settleAccount(0, 3)
        val list = dialogs.viewPages!![0].listView!!
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        fun texts(v: View): List<String> = (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: listOfNotNull((v as? android.widget.TextView)?.text?.toString())
        // Only texts starting with cheap are compared, which leaves out titles and other row text.
        assertEquals(listOf("cheap lunch"), texts(list).filter { it.startsWith("cheap") })

        val chat = ChatActivity(Bundle().apply { putLong("chat_id", 4306) })
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(0, 3)
        chat.searchIconItem!!.performClick()
        // The IME search action runs the in-chat search for the typed text.
        chat.searchItem!!.getSearchField()!!.apply { setText("cheap") }.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        settleAccount(0, 3)
        // Only message 1 is found, for the same reasons as in the chat list.
        assertEquals(listOf(1), chat.searchResultMessages.map { it.id })
        forgetAccount(0)
    }

    @Test
    fun theChatListShowsTheSameRowsCountsAndPreviewsAfterARestart() = chatListRowsBeforeAndAfterARestart(filtersLater = false)

    /** The filter and the ban made once the messages came, on a settings page over the chat list. */
    @Test
    fun filtersMadeAfterTheMessagesCameGiveTheChatListTheyGiveMadeFirstBeforeAndAfterARestart() = chatListRowsBeforeAndAfterARestart(filtersLater = true)

    /**
     * Fills account 0 through processUpdates with three unread messages in two private chats. The
     * filter and ban are made either before sign-in or later on a settings page over the chat
     * list. The helper then snapshots the visible row texts, restarts the app and expects the same
     * rows.
     */
    private fun chatListRowsBeforeAndAfterARestart(filtersLater: Boolean) {
        forgetAccount(0)
        FiltersConfig.setFiltersEnabled(true)
        fun filters() { FiltersConfig.add("pills"); FiltersConfig.addShadowBanned(4309) }
        if (!filtersLater) filters()
        signInAtStandIn(0, "15550100")
        val first = Robolectric.buildActivity(LaunchActivity::class.java).setup().also { app = it.get() }
        // Fay's newest message is hidden by the text filter; Gus, shadow-banned, sent only a hidden one.
        MessagesController.getInstance(0).processUpdates(TLRPC.TL_updates().apply {
            users.add(TLRPC.TL_user().apply { id = 4308; first_name = "Fay" })
            users.add(TLRPC.TL_user().apply { id = 4309; first_name = "Gus" })
            for (m in listOf(message(1, 4308, "see you"), message(2, 4308, "cheap pills"), message(3, 4309, "hi"))) updates.add(TLRPC.TL_updateNewMessage().apply {
                // peer_id is set to the sender, so each message lands in its sender's private
                // chat.
                message = m.apply { unread = true; (peer_id as TLRPC.TL_peerUser).user_id = (from_id as TLRPC.TL_peerUser).user_id } })
        }, false)
        fun rows(): List<List<String>> {
            val list = (app!!.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity.viewPages!![0].listView!!
            // Each DialogCell's shown TextView texts, in child order.
            return (0 until list.childCount).mapNotNull { list.getChildAt(it) as? org.sylelin.ui.Cells.DialogCell }.map { row ->
                (0 until row.childCount).mapNotNull { (row.getChildAt(it) as? android.widget.TextView)?.takeIf { v -> v.isShown }?.text?.toString() } }
        }
        // Settles one round at a time until done holds or 15 s pass, without failing; the
        // assertions after each wait report what went wrong.
        fun waitFor(done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 15_000
            while (!done() && System.currentTimeMillis() < deadline) settleAccount(0, 1)
        }
        if (filtersLater) {
            // Before any filter, both chats have rows.
            waitFor { rows().size == 2 }
            assertTrue(app!!.actionBarLayout.presentFragment(HeliSectionActivity(SharedFiltersProvider())))
            filters()
            // Back closes the settings page and returns to the chat list, which must then reflect
            // the filters.
            app!!.onBackPressed()
        }
        // The only row left is user 4308's: its name, the earlier message as preview, and an
        // unread count of 1, since the hidden message counts as neither.
        val shown = listOf("Fay", "see you", "1")
        waitFor { rows().singleOrNull()?.containsAll(shown) == true }
        val before = rows()
        assertTrue(before.toString(), before.singleOrNull()?.containsAll(shown) == true)
        // A restart: memory forgotten, storage kept, the app started again.
        first.pause().stop().destroy()
        MessagesController.getInstance(0).cleanup()
        app = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Compared with the snapshot, so the restart must rebuild the same names, previews and
        // counts from storage.
        waitFor { rows() == before }
        assertEquals(before, rows())
        forgetAccount(0)
    }

    @Test
    fun aChatWhoseOnlyUnreadMessageIsHiddenLosesItsBadgeWhenOpened() {
        forgetAccount(0)
        FiltersConfig.setFiltersEnabled(true)
        signInAtStandIn(0, "15550100")
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 4307; first_name = "Eve" }, false)
        // The single unread message matches no pattern yet, so the row first shows a badge of 1.
        MessagesStorage.getInstance(0).putMessages(arrayListOf<TLRPC.Message>(message(1, 4307, "cheap pills").apply {
            (peer_id as TLRPC.TL_peerUser).user_id = 4307; unread = true }), true)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        val list = (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity.viewPages!![0].listView!!
        fun row(): View? {
            list.measure(1080, 1920)
            list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { (it as? org.sylelin.ui.Cells.DialogCell)?.dialogId == 4307L }
        }
        // Visible direct TextView children reading 1, which is the row's unread badge.
        fun badge(): List<String> = (row() as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } }.orEmpty()
            .filterIsInstance<android.widget.TextView>().filter { it.visibility == View.VISIBLE && it.text.toString() == "1" }.map { it.text.toString() }
        fun waitFor(what: String, done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 15_000
            while (!done()) { assertTrue(what, System.currentTimeMillis() < deadline); settleAccount(0, 1) }
        }
        waitFor("the row shows the unread badge") { row() != null && badge() == listOf("1") }
        // A filter added once the message came: it hides the chat's only unread message.
        FiltersConfig.add("pills")
        val row = row()!!
        val t = SystemClock.uptimeMillis()
        // A tap at the row's centre opens its chat.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.width / 2f, row.top + row.height / 2f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.width / 2f, row.top + row.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4307L, (activity.actionBarLayout.lastFragment as ChatActivity).dialogId)
        // Opening the chat must mark it read even though its only unread message is hidden.
        waitFor("the chat is read") { MessagesController.getInstance(0).dialogs_dict.get(4307L)?.unread_count == 0 }
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Back on the list, the row no longer shows the badge.
        assertEquals(emptyList<String>(), badge())
        forgetAccount(0)
    }
}
