/*
 * Drives the chat list's options popup and the header of the launched app, checking which
 * menu-extras rows appear, in what order, and what each one opens or changes. openPopup taps the
 * options item and returns every text in the newest dialog after checking its contrast against the
 * popup's ground. Other helpers synthesise taps and poll the main looper until a deadline. Tests
 * set the current user, enable rows through MenuExtrasConfig, then launch. Account 0 is shared by
 * every test, so the teardown resets menu extras, ghost mode, contacts, stored data and the theme.
 */
package org.sylelin.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.sylelin.ghost.GhostConfig
import org.sylelin.menuextras.MenuExtrasConfig
import org.sylelin.modules.privacy.Privacy
import org.sylelin.menuextras.MenuExtrasConfig.Item
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.Theme

/** The chat list's options popup: the menu-extras rows in their configured order, and what they do. */
@RunWith(RobolectricTestRunner::class)
class ChatListOptionsTest {

    /**
     * Every launched activity is kept so that the teardown can pause, stop and destroy each one.
     */
    private val launched = ArrayList<ActivityController<LaunchActivity>>()

    private fun launch(): ActivityController<LaunchActivity> =
        Robolectric.buildActivity(LaunchActivity::class.java).setup().also { launched.add(it) }

    /**
     * Every test works on account slot 0.
     */
    private val account = 0

    /**
     * Undoes what the tests change: enabled rows and their order, ghost mode and its indicator
     * option, the signed-in user, the contacts, stored data and the theme.
     */
    @After
    fun signOut() {
        launched.forEach { it.pause().stop().destroy() }
        MenuExtrasConfig.resetAll(account)
        Privacy.hooks().setGhostEnabled(account, false)
        GhostConfig.setShowStatus(false)
        UserConfig.getInstance(account).clearConfig()
        org.sylelin.messenger.ContactsController.getInstance(account).contactsDict.clear()
        org.sylelin.ui.chat.forgetAccount(account)
        Theme.applyTheme(Theme.getTheme("Blue")!!, false)
        UserConfig.selectedAccount = 0
    }

    /**
     * Collects the TextViews of a tree depth-first, including a root that is itself a TextView.
     */
    private fun texts(view: View, into: MutableList<TextView> = ArrayList()): List<TextView> {
        if (view is TextView) into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), into)
        return into
    }

    /**
     * Each call taps the options item again, so it reopens the popup before a new lookup.
     */
    private fun openPopup(list: DialogsActivity): List<TextView> {
        list.optionsItem!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val popup = ShadowDialog.getLatestDialog().window!!.decorView
        // Follows first children down from the decor view to the ScrollView and reads its solid
        // background colour as the ground the texts sit on.
        val ground = (generateSequence(popup) { (it as? ViewGroup)?.getChildAt(0) }.first { it is android.widget.ScrollView }.background as android.graphics.drawable.ColorDrawable).color
        // Every text must reach a contrast ratio of at least 3 against that ground; black on white
        // is 21 and equal colours give 1.
        return texts(popup).onEach { assertTrue("'${it.text}' is readable", androidx.core.graphics.ColorUtils.calculateContrast(it.currentTextColor, ground) >= 3) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theTitlesStatusSpotOpensTheEmojiStatusPickerAndAPickedEmojiBecomesTheStatus() {
        // The connection manager's received list records the requests the app sends, which the
        // last assertion inspects.
        val cm = org.sylelin.tgnet.ConnectionsManager.getInstance(account)
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 7; first_name = "Ann"; self = true })
        val activity = launch().get()
        val list = (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity
        // Tapping the title, where the status spot sits, opens the emoji status picker dialog.
        list.actionBar!!.titleTextView.performClick()
        val picker = list.selectAnimatedEmojiDialog!!.contentView as SelectAnimatedEmojiDialog
        // The grid fills asynchronously, so the test sleeps and idles for up to 100 rounds until
        // it has children.
        repeat(100) { if (picker.emojiGridView.childCount == 0) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        // 😊, whose placeholder once took the header's own colour.
        val picked = picker.emojiGridView.getChildAt(2) as SelectAnimatedEmojiDialog.ImageViewEmoji
        picked.performClick()
        // Picking an emoji closes the dialog and clears the reference to it.
        assertEquals(null, list.selectAnimatedEmojiDialog)
        val status = list.statusDrawable!!.getDrawable() as org.sylelin.ui.Components.AnimatedEmojiDrawable
        // The title's status drawable now shows the picked document.
        assertEquals(picked.documentId, status.documentId)
        // Draws the status into a 20×20 bitmap; its centre pixel must differ from the header
        // colour, or the emoji would vanish against the header.
        val look = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).also { status.setBounds(0, 0, 20, 20); status.draw(Canvas(it)) }
        assertNotEquals("visible on the header", list.getThemedColor(Theme.key_actionBarDefault), look.getPixel(10, 10))
        // The request goes out off the main thread, so the test sleeps for up to 100 rounds until
        // it is recorded.
        repeat(100) { if (cm.received.none { it is org.sylelin.tgnet.tl.TL_account.updateEmojiStatus }) Thread.sleep(20) }
        // Exactly one status update was sent, and it carries the picked document id.
        assertEquals(picked.documentId, cm.received.filterIsInstance<org.sylelin.tgnet.tl.TL_account.updateEmojiStatus>().single().emoji_status.document_id)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theHeadersSearchAndMenuItemsLookDifferentOnceTinted() {
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 7; first_name = "Ann"; self = true })
        val menu = (launch().get().actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity.actionBar!!.createMenu()
        // Only items whose icon view is shown are kept; each is drawn into a bitmap of its own
        // size.
        val looks = (0 until menu.childCount).mapNotNull { (menu.getChildAt(it) as ActionBarMenuItem).iconView?.takeIf { v -> v.isShown } }
            .map { v -> Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) } }
        // Exactly two shown icons are expected, search and the menu.
        assertEquals("search and menu", 2, looks.size)
        // Identical bitmaps would mean that the tint or the icon made the two items look alike.
        assertFalse(looks[0].sameAs(looks[1]))
    }

    @Test
    fun popupShowsConfiguredRowsInOrderAndTheyAct() {
        // An empty account: a user an earlier test signed in, left in its storage, would come back as the signed-in one.
        org.sylelin.ui.chat.forgetAccount(account)
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 7; first_name = "Ann"; self = true })
        // The settings row is off unless enabled, so it is switched on before it is ordered.
        MenuExtrasConfig.setItemEnabled(account, Item.HELI_SETTINGS, true)
        // The null entry yields no text of its own. ACCOUNTS gives two rows, the checked current
        // account and "Add account", so this order produces the five texts asserted below.
        MenuExtrasConfig.setOrder(account, listOf(Item.HELI_SETTINGS, Item.THEME, null, Item.ACCOUNTS, Item.SETTINGS))
        val activity = launch().get()
        val list = (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity

        val rows = openPopup(list).map { it.text.toString() }
        assertEquals(listOf("Heli settings", "Switch to night theme", "\u2713 Ann", "Add account", "Settings"), rows.take(5))

        // The theme toggle applies the dark theme at once.
        openPopup(list).first { it.text == "Switch to night theme" }.performClick()
        assertTrue("the toggle switched to the dark theme", Theme.isCurrentThemeDark())
        // After the switch, the same position offers the day theme.
        assertEquals("Switch to day theme", openPopup(list)[1].text.toString())

        // The settings row pushes its screen once the main looper has run.
        openPopup(list).first { it.text == "Heli settings" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.actionBarLayout.lastFragment is HeliSettingsActivity)
    }

    @Test
    fun aProxyLinksProxyIsListedEnabledFromTheListAndThePopupsProxyRowOpensTheList() {
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 7; first_name = "Ann"; self = true })
        // A socks proxy link opened by intent, with a server and a port.
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("tg://socks?server=proxy.example&port=1080"))
        // Launching with the intent lands on the proxy list instead of the chat list.
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().also { launched.add(it) }.get()
        try {
            shadowOf(Looper.getMainLooper()).idle()
            val proxies = activity.actionBarLayout.lastFragment as ProxyListActivity
            // The label's parent is the radio row, which takes the tap.
            val row = texts(proxies.fragmentView!!).single { it.text == "proxy.example:1080" }.parent as org.sylelin.ui.Cells.RadioCell
            row.performClick()
            // Tapping the row enables that proxy, shown by the row's check.
            assertTrue(row.isChecked())
            activity.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            // Back on the chat list, the popup now offers a "Proxy" row.
            val proxyRow = openPopup((activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity).first { it.text == "Proxy" }
            // The row's text uses the popup's title colour, the same as the other rows.
            assertEquals("in the popup's colours", Theme.getColor(Theme.key_actionBarDefaultTitle), proxyRow.currentTextColor)
            (proxyRow.parent as View).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Tapping the row, through its clickable parent, reopens the proxy list.
            assertTrue(activity.actionBarLayout.lastFragment is ProxyListActivity)
        } finally {
            // The proxy list is shared configuration, so the added entry is removed even when an
            // assertion fails.
            org.sylelin.messenger.SharedConfig.proxyList.removeAll { it.address == "proxy.example" }
        }
    }

    @Test
    fun ghostToggleTurnsGhostOnAndOffAndTheIndicatorFollows() {
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 7; first_name = "Ann"; self = true })
        // Nothing in the app sets the status option yet: the test opts in to the indicator.
        GhostConfig.setShowStatus(true)
        // The ghost row is shown only once its item is enabled.
        MenuExtrasConfig.setItemEnabled(account, Item.GHOST_TOGGLE, true)
        val activity = launch().get()
        val list = (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity
        // The indicator stays hidden while ghost mode is off.
        assertEquals(View.GONE, list.ghostItem!!.visibility)

        // The row's label names the action it will take, so it flips between on and off.
        openPopup(list).first { it.text == "Turn ghost mode on" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Privacy.hooks().isGhostActive(account))
        // With ghost mode active, the indicator in the header becomes visible.
        assertEquals("the indicator shows", View.VISIBLE, list.ghostItem!!.visibility)

        openPopup(list).first { it.text == "Turn ghost mode off" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, list.ghostItem!!.visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theSavedMessagesRowOpensTheOwnChatTitledSavedMessagesAsItsListRowIs() {
        // Clears account 0 and signs in, so that the current user's own chat is the one opened.
        org.sylelin.ui.chat.forgetAccount(account)
        org.sylelin.ui.chat.signInAtStandIn(account, "15550131")
        val me = UserConfig.getInstance(account).currentUser!!
        // The user's own record and one outgoing message to itself give the list a row for that
        // chat.
        MessagesController.getInstance(account).putUser(me, false)
        org.sylelin.messenger.MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(TLRPC.TL_message().apply {
            id = 1; date = 100000; message = "note to self"; out = true; peer_id = TLRPC.TL_peerUser().apply { user_id = me.id } }), true)
        // Settles the account so the stored message is loaded before launch.
        org.sylelin.ui.chat.settleAccount(account, 2)
        MenuExtrasConfig.setItemEnabled(account, Item.SAVED, true)
        val activity = launch().get()
        openPopup((activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity).first { it.text == "Saved messages" }.performClick()
        org.sylelin.ui.chat.settleAccount(account, 2)
        // The opened chat's header shows "Saved messages" as its title.
        val header = (activity.actionBarLayout.lastFragment as ChatActivity).avatarContainer!!
        assertEquals("Saved messages", header.titleTextView.text.toString())
        // The subtitle is empty, so no last-seen line is shown for the user's own chat.
        assertEquals("no last seen", "", header.subtitleTextView.text.toString())
        activity.onBackPressed()
        org.sylelin.ui.chat.settleAccount(account, 2)
        val list = (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity.viewPages!![0].listView!!
        // After going back, the list row whose dialog id equals the user's id is the
        // saved-messages row.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<org.sylelin.ui.Cells.DialogCell>().single { it.dialogId == me.id }
        // That row's first two texts are the same title and the message text.
        assertEquals(listOf("Saved messages", "note to self"), texts(row).map { it.text.toString() }.take(2))
        // The date text is found by the year it shows.
        val (name, date) = texts(row).let { it[0] to it.first { v -> v.text.contains("1970") } }
        // The name's right edge lies left of the date's left edge, so the two do not overlap.
        assertTrue("the name ends before the date", name.right < date.left)
    }

    /**
     * Sends a down event and, 50 ms later, an up event at the row's centre through the list's own
     * touch handling, rather than calling performClick on the row.
     */
    private fun tap(list: View, row: View) {
        val t = android.os.SystemClock.uptimeMillis()
        // y is row.top plus half the height, which is the row's centre in the list's coordinates.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, row.width / 2f, row.top + row.height / 2f, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, row.width / 2f, row.top + row.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The created chat is open; back on the chat list, its row is listed. */
    private fun opensAndIsListed(activity: LaunchActivity, title: String) {
        // Settles the account so that the create request's answer has been applied before the chat
        // is inspected.
        org.sylelin.ui.chat.settleAccount(account, 3)
        val chat = (activity.actionBarLayout.lastFragment as ChatActivity).currentChat!!
        assertEquals(title, chat.title)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val adapter = (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity.viewPages!![0].dialogsAdapter!!
        // A chat's dialog id is the negative of its chat id, which is what the adapter's items are
        // matched against.
        assertTrue("listed", (0 until adapter.itemCount).any { adapter.getItem(it)?.id == -chat.id })
    }

    /** Settles the main looper until [done], for at most 15 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // The deadline is 15 s from the first check.
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            // Fails with the given description once the deadline has passed and the condition
            // still does not hold.
            assertTrue(what, System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theNewGroupRowMakesAGroupOfTwoPickedContactsThatOpensAndIsListed() {
        org.sylelin.ui.chat.forgetAccount(account)
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 7; first_name = "Ann"; self = true })
        val contacts = org.sylelin.messenger.ContactsController.getInstance(account)
        // Stores three users and adds each as a contact; adding goes out as requests whose answers
        // are stored.
        for ((id, name) in listOf(55L to "Bob", 56L to "Cy", 57L to "Di")) {
            val user = TLRPC.TL_user().apply { this.id = id; first_name = name }
            MessagesController.getInstance(account).putUser(user, false)
            contacts.addContact(user)
        }
        val storage = org.sylelin.messenger.MessagesStorage.getInstance(account)
        // Waits until storage marks all three as contacts.
        waitFor("the server's answers are stored") { listOf(55L, 56L, 57L).all { storage.getUserSync(it)?.contact == true } }
        // A restart: the account's contacts come back from its stored users.
        MessagesController.getInstance(account).cleanup()
        contacts.contactsDict.clear()
        MenuExtrasConfig.setItemEnabled(account, Item.NEW_GROUP, true)
        val activity = launch().get()
        waitFor("the contacts are loaded") { contacts.contactsDict.size == 3 }
        // The restored user must still be marked as a contact.
        assertTrue("no stranger's bar for a contact", MessagesController.getInstance(account).getUser(55)!!.contact)
        openPopup((activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity).first { it.text == "New group" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.actionBarLayout.lastFragment as GroupCreateActivity
        val list = (picker.fragmentView as ViewGroup).getChildAt(0) as ViewGroup
        // The picker's list is the first child of the screen; each child is a checkbox row, in
        // name order.
        val rows = (0 until list.childCount).map { list.getChildAt(it) as org.sylelin.ui.Cells.CheckBoxCell }
        assertEquals(listOf("Bob", "Cy", "Di"), rows.map { it.textView.text.toString() })
        // The first and third contacts are tapped, and only they end up checked.
        tap(list, rows[0])
        tap(list, rows[2])
        assertEquals(listOf(true, false, true), rows.map { it.isChecked() })
        // The header's first menu item moves on to the final step.
        picker.actionBar!!.createMenu().getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val final = activity.actionBarLayout.lastFragment as GroupCreateFinalActivity
        // The final screen has a single name field.
        texts(final.fragmentView!!).filterIsInstance<android.widget.EditText>().single().setText("Hikers")
        texts(final.fragmentView!!).first { it.text == "Create group" }.performClick()
        opensAndIsListed(activity, "Hikers")
        // The last createChat request lists exactly the two picked users, in the order they were
        // picked.
        val req = org.sylelin.tgnet.ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_messages_createChat>().last()
        assertEquals(listOf(55L, 57L), req.users.map { it.user_id })
    }

    @Test
    fun chatsMarkedReadFromThePopupAreStillReadAndTheirNotificationsGoneAfterARestart() {
        org.sylelin.ui.chat.forgetAccount(account)
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 7; first_name = "Ann"; self = true })
        MenuExtrasConfig.setItemEnabled(account, Item.MARK_ALL_READ, true)
        // The dialogs map is read directly to see unread counts as they change.
        val dialogs = MessagesController.getInstance(account).dialogs_dict
        val list = (launch().get().actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity
        // An incoming, unread message from a new user arrives as an update, which creates a chat
        // and posts a notification.
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply {
            users.add(TLRPC.TL_user().apply { id = 58; first_name = "Eve" })
            updates.add(TLRPC.TL_updateNewMessage().apply { message = org.sylelin.ui.chat.incomingMessage(1, "hi", TLRPC.TL_peerUser().apply { user_id = 58 }).apply { unread = true } })
        }, false)
        // The shadow notification manager counts the posted notifications.
        val shade = shadowOf(org.sylelin.messenger.ApplicationLoader.applicationContext.getSystemService(android.app.NotificationManager::class.java))
        // Waits until the chat shows one unread message and one notification.
        waitFor("the chat is listed unread and notified") { dialogs.get(58L)?.unread_count == 1 && shade.size() == 1 }
        openPopup(list).first { it.text == "Mark all as read" }.performClick()
        // Marking all as read removes the notification before the main looper is idled.
        assertEquals("the notification is gone", 0, shade.size())
        // A restart: memory forgotten, storage kept, the app started again.
        launched.removeAt(0).pause().stop().destroy()
        MessagesController.getInstance(account).cleanup()
        val again = (launch().get().actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity
        waitFor("the chat is listed") { dialogs.get(58L) != null }
        // The chat reloaded from storage still has no unread messages, and no notification came
        // back.
        assertEquals(0, dialogs.get(58L)!!.unread_count)
        assertEquals(0, shade.size())
        // With nothing unread, the popup no longer offers "Mark all as read".
        assertTrue(openPopup(again).none { it.text == "Mark all as read" })
    }

    @Test
    fun theNewChannelRowMakesANamedChannelThatOpensAndIsListed() {
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 7; first_name = "Ann"; self = true })
        MenuExtrasConfig.setItemEnabled(account, Item.NEW_CHANNEL, true)
        val activity = launch().get()
        openPopup((activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity).first { it.text == "New channel" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.actionBarLayout.lastFragment as ChannelCreateActivity
        // The screen's first two edit fields are the name and then the description.
        val (name, about) = texts(screen.fragmentView!!).filterIsInstance<android.widget.EditText>()
        name.setText("Daily")
        about.setText("News every day")
        texts(screen.fragmentView!!).first { it.text == "Create channel" }.performClick()
        opensAndIsListed(activity, "Daily")
        val req = org.sylelin.tgnet.ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_channels_createChannel>().last()
        // The request asks for a broadcast channel and carries the typed description.
        assertTrue(req.broadcast)
        assertEquals("News every day", req.about)
    }

    @Test
    fun theStorageUsageRowShowsWhatTheDownloadsTakeAndClearsThem() {
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 7; first_name = "Ann"; self = true })
        MenuExtrasConfig.setItemEnabled(account, Item.DOWNLOADS, true)
        // Writes a 4096-byte file into the documents media directory, which the storage screen
        // must count.
        val download = java.io.File(org.sylelin.messenger.FileLoader.getDirectory(org.sylelin.messenger.FileLoader.MEDIA_DIR_DOCUMENT), "report.pdf")
        download.writeBytes(ByteArray(4096))
        val activity = launch().get()
        // Posts a task to globalQueue and waits up to 10 s for it to run, then runs the main
        // looper's queued work.
        fun settle() {
            val done = java.util.concurrent.CountDownLatch(1)
            org.sylelin.messenger.Utilities.globalQueue.postRunnable { done.countDown() }
            assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS))
            shadowOf(Looper.getMainLooper()).idle()
        }
        openPopup((activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity).first { it.text == "Storage usage" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        settle()
        val screen = activity.actionBarLayout.lastFragment as CacheControlActivity
        val size = texts(screen.fragmentView!!).first { it.text == "Downloads and cache" }.parent as org.sylelin.ui.Cells.TextSettingsCell
        // 4096 bytes shows as KB; MB is also accepted, since other cached files may add to the
        // total.
        assertTrue("at least the download: ${size.valueTextView.text}", size.valueTextView.text.toString().let { it.endsWith("KB") || it.endsWith("MB") })
        (texts(screen.fragmentView!!).first { it.text == "Clear cache" }.parent as View).performClick()
        // After clearing the cache, the file is gone and the total reads "0 B".
        settle()
        assertFalse(download.exists())
        assertEquals("0 B", size.valueTextView.text.toString())
    }
}
