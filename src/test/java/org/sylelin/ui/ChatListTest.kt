/*
 * Checks the app's signed-in start on account 3: the chat list read from storage and paged, its
 * rows' texts and avatars, search, theme switching, the prompt shown on resume, and notifications
 * for incoming messages. Tests write messages into storage and call drain before launch and after
 * each step that reads storage, so the storage queue finishes and the main looper delivers the
 * results. signIn selects the account with user 5 as current user, launch builds and records a
 * LaunchActivity, and signOut tears every recorded activity down and forgets the account. The
 * search helpers compose these steps. receive feeds updates through the controller and waits on
 * the global queue before reading the posted notifications.
 */
package org.sylelin.ui

import org.sylelin.ui.chat.forgetAccount
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.messenger.SharedConfig
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Cells.DialogCell
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import org.sylelin.filters.FiltersConfig
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.Utilities

/** Signed in, the app starts on the chat list: stored chats newest first, a page more on scroll, new messages on top. */
@RunWith(RobolectricTestRunner::class)
class ChatListTest {

    /**
     * Every controller launch built, destroyed in signOut.
     */
    private val launched = ArrayList<ActivityController<LaunchActivity>>()

    /**
     * Takes LaunchActivity through create, start and resume and records the controller. It must
     * follow signIn or a test's own account setup.
     */
    private fun launch(): ActivityController<LaunchActivity> =
        Robolectric.buildActivity(LaunchActivity::class.java).setup().also { launched.add(it) }

    /**
     * The account index every test here uses.
     */
    private val account = 3

    @After
    fun signOut() {
        launched.forEach { it.pause().stop().destroy() }
        UserConfig.getInstance(account).clearConfig()
        // Runs after the account's config is cleared; selection then returns to account 0.
        forgetAccount(account)
        UserConfig.selectedAccount = 0
    }

    /** Types [text] into the search field of [activity]'s chat list and lets the search's storage work end. */
    private fun searchTheChatList(activity: LaunchActivity, text: String): DialogsActivity {
        // Expects the tabs fragment on top of the activity.
        val dialogs = (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity
        val menu = dialogs.actionBar!!.createMenu()
        // The search item is the first ActionBarMenuItem in the menu that reports itself as a
        // search field.
        val search = (0 until menu.childCount).map { menu.getChildAt(it) }.filterIsInstance<ActionBarMenuItem>().first { it.isSearchField() }
        // Clicked only while closed, so a second search on the same list, as in the night-theme
        // test, keeps the field open and just replaces its text.
        if (!search.isSearchOpen()) search.performClick()
        search.getSearchField()!!.setText(text)
        // The search reads storage, so its results are in place once the queue drains and the
        // looper idles.
        drain(MessagesStorage.getInstance(account))
        return dialogs
    }

    /** Stores one message sent to user [to], signs in, keeps [user] (read once signed in) and searches the started chat list for [query]. */
    private fun searchAfterOneSentMessage(text: String, to: Long, query: String, user: () -> TLRPC.User?): DialogsActivity {
        val storage = MessagesStorage.getInstance(account)
        // Message 7, dated 100000, sent by the signed-in user to user to.
        storage.putMessages(arrayListOf<TLRPC.Message>(TLRPC.TL_message().apply { id = 7; date = 100000; message = text; out = true; peer_id = TLRPC.TL_peerUser().apply { user_id = to } }), true)
        drain(storage)
        signIn()
        // user() runs only after signIn, so a lambda returning the current user gets user 5.
        MessagesController.getInstance(account).putUser(user(), false)
        return searchTheChatList(launch().get(), query)
    }

    /**
     * A marker runnable is posted behind all queued storage work, with a 10-second limit, and the
     * main looper is then idled so results posted back are delivered.
     */
    private fun drain(storage: MessagesStorage) {
        val latch = CountDownLatch(1)
        storage.storageQueue.postRunnable { latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun storedChatsNewestFirstPagedAndNewMessagesOnTop() {
        val storage = MessagesStorage.getInstance(account)
        // Sixty chats with users 100 to 159, whose dates rise with the user id, so user 159's chat
        // is the newest and user 100's the oldest.
        storage.putMessages(ArrayList((0 until 60).map { i ->
            TLRPC.TL_message().apply {
                id = i + 1; date = 1000 + i; message = "text $i"; out = true
                peer_id = TLRPC.TL_peerUser().apply { user_id = 100L + i }
            }
        }), true)
        drain(storage)
        UserConfig.selectedAccount = account
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 5; first_name = "Me"; self = true })
        // Only user 159 is put into the controller; the others' rows have stored messages but no
        // user object.
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 159; first_name = "Zoe" }, false)

        val activity = launch().get()
        val tabs = activity.actionBarLayout.lastFragment as MainTabsActivity
        // Lets the list's first read from storage finish after launch.
        drain(storage)
        val page = tabs.dialogsActivity.viewPages!![0]
        val list = page.listView!!
        val adapter = page.dialogsAdapter!!
        // The first read fills exactly one page of DialogsActivity.PAGE_SIZE items, fewer than the
        // 60 stored.
        assertEquals("one page", DialogsActivity.PAGE_SIZE, adapter.itemCount)
        // Newest first: 159, 158, 157.
        assertEquals(listOf(159L, 158L, 157L), (0 until 3).map { adapter.getItem(it)!!.id })
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val first = list.getChildAt(0) as DialogCell
        assertEquals(159L, first.dialogId)

        // The list scrolls to the last loaded item and is laid out again, which is expected to ask
        // for the next page; the drain lets that read finish.
        list.scrollToPosition(adapter.itemCount - 1)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        drain(storage)
        // All 60 stored chats are now loaded, with the oldest, user 100, at index 59.
        assertEquals("the next page on scroll", 60, adapter.itemCount)
        assertEquals(100L, adapter.getItem(59)!!.id)

        val sent = CountDownLatch(1)
        // A message to user 120, a chat from the middle of the list.
        val req = TLRPC.TL_messages_sendMessage().apply {
            peer = TLRPC.TL_inputPeerUser().apply { user_id = 120 }; message = "hello"; random_id = 9
        }
        // The callback passes the response to processUpdates, and the latch lets the test wait up
        // to 10 seconds for it.
        ConnectionsManager.getInstance(account).sendRequest(req, { response, _ ->
            MessagesController.getInstance(account).processUpdates(response as TLRPC.Updates, false)
            sent.countDown()
        })
        assertTrue(sent.await(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
        // Chat 120 moves to the top and the count stays at 60, so the row moved rather than being
        // added.
        assertEquals(120L, adapter.getItem(0)!!.id)
        assertEquals(60, adapter.itemCount)

    }

    @Test
    fun tappingARowOpensTheChatAndBackReturnsToTheList() {
        val storage = MessagesStorage.getInstance(account)
        storage.putMessages(arrayListOf<TLRPC.Message>(TLRPC.TL_message().apply {
            id = 1; date = 100000; message = "hi"; out = true; peer_id = TLRPC.TL_peerUser().apply { user_id = 77 }
        }), true)
        drain(storage)
        UserConfig.selectedAccount = account
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 5; first_name = "Me"; self = true })
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 77; first_name = "Bob" }, false)
        val controller = launch()
        val activity = controller.get()
        val tabs = activity.actionBarLayout.lastFragment as MainTabsActivity
        drain(storage)
        val list = tabs.dialogsActivity.viewPages!![0].listView!!
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        // The storage may hold other tests' chats: the row of Bob's chat is tapped.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { (it as DialogCell).dialogId == 77L }
        val t = SystemClock.uptimeMillis()
        // A tap at the row's centre, 50 ms from down to up, with both events sharing down time t.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.width / 2f, row.top + row.height / 2f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.width / 2f, row.top + row.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val chat = activity.actionBarLayout.lastFragment as ChatActivity
        assertEquals(77L, chat.dialogId)

        // Back is expected to pop the chat and show the same tabs fragment again.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(tabs, activity.actionBarLayout.lastFragment)
        // The same list view instance is attached again, so the list was kept rather than rebuilt.
        assertTrue("the list is on screen again", list.isAttachedToWindow)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aGroupRowShowsItsInitialAndStickerAndMediaRowsNameTheirKind() {
        val storage = MessagesStorage.getInstance(account)
        // Each media message has empty text and a date of 100000 plus its id, and goes to its own
        // user so it gets its own row.
        fun media(id: Int, user: Long, media: TLRPC.MessageMedia) = TLRPC.TL_message().apply {
            this.id = id; date = 100000 + id; message = ""; out = true; peer_id = TLRPC.TL_peerUser().apply { user_id = user }; this.media = media }
        // A document with id 5 whose single attribute sets its kind: sticker, video or voice
        // audio.
        fun document(mime: String, attribute: TLRPC.DocumentAttribute) = TLRPC.TL_messageMediaDocument().apply {
            document = TLRPC.TL_document().apply { id = 5; mime_type = mime; attributes.add(attribute) } }
        // Chat 300 is a basic group, so its row is found below by dialog id -300.
        storage.putMessages(arrayListOf<TLRPC.Message>(
            TLRPC.TL_message().apply { id = 1; date = 100000; message = "hi"; out = true; peer_id = TLRPC.TL_peerChat().apply { chat_id = 300 } },
            media(2, 77, document("image/webp", TLRPC.TL_documentAttributeSticker().apply { alt = "\uD83D\uDE00" })),
            media(3, 78, TLRPC.TL_messageMediaPhoto().apply { photo = TLRPC.TL_photo().apply { id = 6 } }),
            media(4, 79, document("video/mp4", TLRPC.TL_documentAttributeVideo())),
            media(5, 80, document("audio/ogg", TLRPC.TL_documentAttributeAudio().apply { voice = true }))), true)
        drain(storage)
        signIn()
        MessagesController.getInstance(account).putChat(TLRPC.TL_chat().apply { id = 300; title = "Gardeners" }, false)
        val tabs = launch().get().actionBarLayout.lastFragment as MainTabsActivity
        drain(storage)
        val list = tabs.dialogsActivity.viewPages!![0].listView!!
        val rows = (0 until list.childCount).map { list.getChildAt(it) as DialogCell }
        val group = rows.first { it.dialogId == -300L }.avatarImage
        // The group's avatar is drawn into an ARGB bitmap of its own size. Any pixel in the avatar
        // text colour counts as the drawn initial.
        val look = android.graphics.Bitmap.createBitmap(group.width, group.height, android.graphics.Bitmap.Config.ARGB_8888).also { group.draw(android.graphics.Canvas(it)) }
        val pixels = IntArray(look.width * look.height).also { look.getPixels(it, 0, look.width, 0, 0, look.width, look.height) }
        assertTrue("the initial is drawn", pixels.contains(org.sylelin.ui.ActionBar.Theme.getColor(org.sylelin.ui.ActionBar.Theme.key_avatar_text)))
        // Sticker rows are expected to put the sticker's alt emoji before the word Sticker.
        for ((user, kind) in listOf(77L to "\uD83D\uDE00 Sticker", 78L to "Photo", 79L to "Video", 80L to "Voice message")) {
            val row = rows.first { it.dialogId == user }
            assertTrue("the row names $kind", (0 until row.childCount).any { (row.getChildAt(it) as? android.widget.TextView)?.text?.toString() == kind })
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h1000dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun atNightEachAvatarsLetterReadsOnItsColourAsByDay() {
        // Users 701..707 take the seven avatar colours (id % 7), their chats newest on the list.
        val storage = MessagesStorage.getInstance(account)
        // Message ids equal the user ids and dates are 300000 plus the id, so user 707's chat is
        // on top.
        storage.putMessages(ArrayList((701..707).map { u -> TLRPC.TL_message().apply {
            id = u; date = 300000 + u; message = "hi"; out = true; peer_id = TLRPC.TL_peerUser().apply { user_id = u.toLong() } } }), true)
        drain(storage)
        signIn()
        for (u in 701L..707L) MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = u; first_name = "Wren" }, false)
        val tabs = launch().get().actionBarLayout.lastFragment as MainTabsActivity
        drain(storage)
        val list = tabs.dialogsActivity.viewPages!![0].listView!!
        // The drawn letter's best contrast with the avatar's colour (taken above the letter).
        fun contrast(user: Long): Double {
            val avatar = (0 until list.childCount).map { list.getChildAt(it) as DialogCell }.first { it.dialogId == user }.avatarImage
            val look = android.graphics.Bitmap.createBitmap(avatar.width, avatar.height, android.graphics.Bitmap.Config.ARGB_8888).also { avatar.draw(android.graphics.Canvas(it)) }
            // The background is sampled at mid-width, a fifth of the way down; for a 100 px avatar
            // that is pixel (50, 20).
            val back = look.getPixel(avatar.width / 2, avatar.height / 5)
            // The highest contrast of any pixel against that background, taken as the letter's.
            return (0 until look.width).flatMap { x -> (0 until look.height).map { y -> androidx.core.graphics.ColorUtils.calculateContrast(look.getPixel(x, y), back) } }.max()
        }
        try {
            // Day values are measured in the starting theme, before Night is applied.
            val day = (701L..707L).map(::contrast)
            org.sylelin.ui.ActionBar.Theme.applyTheme(org.sylelin.ui.ActionBar.Theme.getTheme("Night")!!, true)
            shadowOf(Looper.getMainLooper()).idle()
            val night = (701L..707L).map(::contrast)
            // Per avatar, Night may lose at most 0.1 of contrast against day, and every value, by
            // day or at Night, must be at least 3.
            assertTrue("by day $day, at Night $night", night.indices.all { night[it] >= day[it] - 0.1 } && (day + night).all { it >= 3 })
        } finally {
            // Blue is restored even on failure, because the theme is global and later tests draw
            // in it.
            org.sylelin.ui.ActionBar.Theme.applyTheme(org.sylelin.ui.ActionBar.Theme.getTheme("Blue")!!, false)
        }
    }

    @Test
    fun searchingAWordListsTheMessageHoldingItAndItsTapOpensTheChatThereWithTheWordQuoted() {
        val storage = MessagesStorage.getInstance(account)
        // Message 7 holds the word. Twenty newer messages, 8 to 27 dated 100008 to 100027, fill
        // the same chat after it.
        storage.putMessages(ArrayList(arrayListOf<TLRPC.Message>(TLRPC.TL_message().apply {
            id = 7; date = 100000; message = "meet at the harbour tonight"; out = true; peer_id = TLRPC.TL_peerUser().apply { user_id = 78 }
        }) + (8..27).map { n -> TLRPC.TL_message().apply { id = n; date = 100000 + n; message = "ok $n"; out = true; peer_id = TLRPC.TL_peerUser().apply { user_id = 78 } } }), true)
        drain(storage)
        signIn()
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 78; first_name = "Cy" }, false)
        val activity = launch().get()
        // The query's case differs from the message text, so the search must ignore case.
        val dialogs = searchTheChatList(activity, "Harbour")
        val list = dialogs.viewPages!![0].listView!!
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0) as DialogCell
        // Exactly one child: the message result, since no chat's name matches.
        assertEquals("only the found message, no chat is named so", 1, list.childCount)
        assertTrue((0 until row.childCount).any { (row.getChildAt(it) as? android.widget.TextView)?.text.toString() == "meet at the harbour tonight" })
        // The chat's messages come from storage before its first frame is laid out, as on a device whose storage answers within a frame.
        val frameDelay = ShadowChoreographer.getFrameDelay()
        // With the choreographer paused, frames come 16 ms apart on the looper clock; the saved
        // delay is put back after the tap.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16))
        // 100 ms of frames pass before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.width / 2f, row.height / 2f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.width / 2f, row.height / 2f, 0))
        // Lets the opened chat's storage reads finish while frames are still paused.
        drain(storage)
        ShadowChoreographer.setPaused(false)
        ShadowChoreographer.setFrameDelay(frameDelay)
        // Twenty 50 ms steps, one second in all, let the chat finish opening.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) }
        val chat = activity.actionBarLayout.lastFragment as ChatActivity
        assertEquals(78L, chat.dialogId)
        // The chat opens at the found message, whose id is passed as message_id in its arguments.
        assertEquals(7, chat.arguments!!.getInt("message_id"))
        // The bound message marks the found word: the quote highlightFoundQuote set.
        val cell = chat.chatListView!!.let { l -> (0 until l.childCount).map { l.getChildAt(it) } }.filterIsInstance<org.sylelin.ui.Cells.ChatMessageCell>().first { it.getMessageObject()?.id == 7 }
        val marked = cell.shownText as android.text.Spanned
        // Exactly one background span, and it must cover the lower-case harbour as written in the
        // message.
        assertEquals("harbour", marked.getSpans(0, marked.length, android.text.style.BackgroundColorSpan::class.java).single().let { marked.substring(marked.getSpanStart(it), marked.getSpanEnd(it)) })
        // The found message, the chat's first, shows under the stranger's bar, not behind it.
        val bar = chat.topChatPanelView!!
        val chatList = chat.chatListView!!
        // Screen y of the bar's top and of the cell's top; the cell must start at or below the
        // bar's bottom.
        val (barAt, foundAt) = IntArray(2).also { bar.getLocationOnScreen(it) }[1] to IntArray(2).also { cell.getLocationOnScreen(it) }[1]
        assertTrue("found at ${cell.top}..${cell.bottom} of ${chatList.paddingTop}..${chatList.height - chatList.paddingBottom}, under a bar of ${bar.height}",
            bar.height > 0 && cell.top >= chatList.paddingTop && foundAt >= barAt + bar.height && cell.bottom <= chatList.height - chatList.paddingBottom)
        // Lets the open chat's remaining storage work end before signOut.
        drain(storage)
    }

    @Test
    fun aSearchThatFindsNothingSaysThereAreNoResultsReadablyAtNightAndBackByDay() {
        // One chat with user 78, and a query that matches nothing.
        val dialogs = searchAfterOneSentMessage("see you", 78, "zebra") { TLRPC.TL_user().apply { id = 78; first_name = "Cy" } }
        assertEquals(android.view.View.VISIBLE, dialogs.emptyView!!.visibility)
        assertEquals("No results", dialogs.emptyView!!.text.toString())
        // Switched to Night by the options' toggle and back to day, it reads on the list's ground as at a start in that theme.
        fun texts(view: android.view.View): List<android.view.View> = listOf(view) + ((view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList())
        try {
            // The first pass turns Night on and the second turns day back; each pass checks the
            // empty view again.
            for (toggle in listOf("Switch to night theme", "Switch to day theme")) {
                dialogs.optionsItem!!.performClick()
                shadowOf(Looper.getMainLooper()).idle()
                // The latest dialog is the options menu the click opened; the view whose text is
                // the toggle label is picked from it.
                var row = texts(ShadowDialog.getLatestDialog().window!!.decorView).first { (it as? android.widget.TextView)?.text?.toString() == toggle }
                // Climbs from the label to its first clickable ancestor, the row that takes the
                // click.
                while (!row.isClickable) row = row.parent as android.view.View
                row.performClick()
                shadowOf(Looper.getMainLooper()).idle()
                // A new nonsense query on the same list brings back the empty view in the theme
                // just applied.
                val empty = searchTheChatList(dialogs.parentActivity as LaunchActivity, "qqxz").emptyView!!
                // The empty view's background is expected to be a plain ColorDrawable.
                val ground = (empty.background as android.graphics.drawable.ColorDrawable).color
                // Text colour and ground must differ by a contrast of at least 4.5 to 1, and the
                // view must be shown.
                assertTrue("$toggle: ${Integer.toHexString(empty.currentTextColor)} on ${Integer.toHexString(ground)}", empty.isShown && androidx.core.graphics.ColorUtils.calculateContrast(empty.currentTextColor, ground) >= 4.5)
            }
        } finally {
            org.sylelin.ui.ActionBar.Theme.applyTheme(org.sylelin.ui.ActionBar.Theme.getTheme("Blue")!!, false)
        }
    }

    @Test
    fun aSearchForSavedListsTheSavedMessagesRow() {
        // The message goes to user 5, the signed-in user, so the own chat exists; the current
        // user, read after sign-in, is kept.
        val dialogs = searchAfterOneSentMessage("to self", 5, "saved") { UserConfig.getInstance(account).currentUser }
        val list = dialogs.viewPages!![0].listView!!
        // The own chat, found by the name its row shows.
        val names = (0 until list.childCount).map { list.getChildAt(it) as DialogCell }
            .map { row -> (0 until row.childCount).firstNotNullOf { row.getChildAt(it) as? android.widget.TextView }.text.toString() }
        assertEquals(listOf("Saved messages"), names)
    }

    @Test
    fun resumeAsksForFullScreenAlertsOnceAndFollowsTheArchiveSetting() {
        val settings = MessagesController.getGlobalNotificationsSettings()
        // Removing the key makes the prompt due again, whatever earlier tests stored.
        settings.edit().remove("askedAboutFSILockscreen").commit()
        SharedConfig.archiveHidden = true
        UserConfig.selectedAccount = account
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 5; first_name = "Me"; self = true })
        try {
            val controller = launch()
            val tabs = controller.get().actionBarLayout.lastFragment as MainTabsActivity
            shadowOf(Looper.getMainLooper()).idle()
            val page = tabs.dialogsActivity.viewPages!![0]
            assertEquals("a hidden archive waits behind a pull", 2, page.archivePullViewState)
            // The pull's drawable is set to draw.
            assertTrue(page.pullForegroundDrawable!!.willDraw)
            // API 35 without the full-screen-intent grant: the list asks once; "not now" is remembered.
            val prompt = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(prompt.isShowing)
            // The negative button is the not-now choice, whose answer must then be stored.
            prompt.getButton(AlertDialog.BUTTON_NEGATIVE)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(settings.getBoolean("askedAboutFSILockscreen", false))
            // Pausing and resuming runs the list's resume again. The latest dialog must still be
            // the first prompt, so no new one was shown.
            controller.pause().resume()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("not asked again", ShadowDialog.getLatestDialog() === prompt)
        } finally {
            // Restores the archive flag even if a check failed.
            SharedConfig.archiveHidden = false
        }
    }

    /** Signed in with the chat list open, [messages] (user id to text) come in through the update path; the notifications posted are returned. */
    private fun receive(vararg messages: Pair<Long, String>): List<Notification> {
        // A single TL_updates carries every message's user and a new-message update for it.
        val updates = TLRPC.TL_updates()
        for ((i, m) in messages.withIndex()) {
            updates.users.add(TLRPC.TL_user().apply { id = m.first; first_name = "User${m.first}" })
            updates.updates.add(TLRPC.TL_updateNewMessage().apply { message = TLRPC.TL_message().apply {
                // Ids start at 500 and dates at 2000 by position. Each message is unread, from and
                // to the same user, so it arrives as an incoming private message.
                id = 500 + i; date = 2000 + i; message = m.second; unread = true
                peer_id = TLRPC.TL_peerUser().apply { user_id = m.first }; from_id = TLRPC.TL_peerUser().apply { user_id = m.first }
            } })
        }
        MessagesController.getInstance(account).processUpdates(updates, false)
        // Once the main looper is idle, a marker on Utilities.globalQueue is awaited so that work
        // queued there earlier has run before notifications are read.
        shadowOf(Looper.getMainLooper()).idle()
        val latch = CountDownLatch(1)
        Utilities.globalQueue.postRunnable { latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        // Every notification the shadow NotificationManager holds, including any posted by earlier
        // steps of the same test.
        return shadowOf(ApplicationLoader.applicationContext.getSystemService(NotificationManager::class.java)).allNotifications
    }

    private fun signIn() {
        UserConfig.selectedAccount = account
        UserConfig.getInstance(account).setCurrentUser(TLRPC.TL_user().apply { id = 5; first_name = "Me"; self = true })
    }

    @Test
    fun anIncomingMessagePostsANotificationWhoseTapOpensTheChat() {
        signIn()
        val controller = launch()
        val posted = receive(4101L to "lunch at noon?")
        assertEquals(1, posted.size)
        assertEquals("User4101", posted[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("lunch at noon?", posted[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The notification's content intent is delivered as a new intent to the same activity.
        controller.newIntent(shadowOf(posted[0].contentIntent).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4101L, (controller.get().actionBarLayout.lastFragment as ChatActivity).dialogId)
        // Opening the chat must also remove its notification from the manager.
        assertEquals("opening the chat clears it", 0, shadowOf(ApplicationLoader.applicationContext.getSystemService(NotificationManager::class.java)).size())
        // Lets the opened chat's storage work end before signOut.
        drain(MessagesStorage.getInstance(account))
    }

    @Test
    fun mutedFilteredAndOpenChatsPostNone() {
        signIn()
        val controller = launch()
        // Chat 4102 is muted.
        NotificationsController.getInstance(account).muteUntil(4102, 0, 3600)
        FiltersConfig.setFiltersEnabled(true)
        // The pattern matches win, digits and coins, so 4104's win 5 coins is filtered.
        val filter = FiltersConfig.add("win \\d+ coins")
        try {
            MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 4103; first_name = "User4103" }, false)
            // Chat 4103 is opened on top, so its message arrives while it is the open chat.
            assertTrue(controller.get().presentFragment(ChatActivity(Bundle().apply { putLong("user_id", 4103) })))
            shadowOf(Looper.getMainLooper()).idle()
            val posted = receive(4102L to "muted", 4104L to "win 5 coins", 4103L to "in the open chat", 4105L to "shown")
            // Of the four messages only 4105's posts; it is neither muted, filtered nor open.
            assertEquals(listOf("User4105"), posted.map { it.extras.getString(Notification.EXTRA_TITLE) })
        } finally {
            // Removes the added filter and clears the account's notification settings, including
            // those the mute set.
            FiltersConfig.remove(filter.id)
            MessagesController.getNotificationsSettings(account).edit().clear().commit()
        }
    }
}
