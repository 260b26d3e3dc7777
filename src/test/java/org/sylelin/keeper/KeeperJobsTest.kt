/*
 * Runs the message keeper end to end on account 0, whose signed-in user is 900. Updates are fed to
 * MessagesController.processUpdates. The tests then check the keeper's store, codec, export,
 * import, restore and config, along with the chat screen, the keeper's settings pages and its
 * dialogs built under Robolectric. The keeper answers through callbacks that arrive later, so
 * every check polls with await, which idles the main looper between tries until a non-null value
 * appears or ten seconds pass. signIn purges user 900's store before each test, and signOut
 * removes fragments and clears the config. rows, press and tapInDialog find views by their leading
 * text after laying out the window at 1080 by 1920, then click or touch them.
 */
package org.sylelin.keeper

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.CheckBoxCell
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ColoredImageSpan
import org.sylelin.ui.HeliSectionActivity
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProviders
import org.sylelin.ui.LaunchActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.modules.privacy.Privacy
import org.sylelin.tgnet.SerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.TLObject

/** The message keeper fed by the network's updates through the privacy module. */
@RunWith(RobolectricTestRunner::class)
class KeeperJobsTest {

    /**
     * Set by every test that builds a LaunchActivity; rows needs it to lay out the window, and
     * signOut needs it to remove fragments.
     */
    private var app: LaunchActivity? = null

    @Before
    fun signIn() {
        UserConfig.getInstance(0).setCurrentUser(TLRPC.TL_user().apply { id = 900; self = true })
        // Purging first means entries kept by earlier tests can't show up in this test's queries
        // or counts.
        KeeperStore.purge(900)
    }

    @After
    fun signOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(0).clearConfig()
    }

    /**
     * Polls value every 10 ms and idles the main looper before each try, so callbacks posted there
     * can run; returns the first non-null result. When an await is nested inside value, the inner
     * one's timeout throws straight through the outer one.
     */
    private fun <T> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // A non-local return: the first non-null value ends the loop and is the result.
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Wraps a single update in a TL_updates, as the network layer delivers them.
     */
    private fun update(update: TLRPC.Update) =
        MessagesController.getInstance(0).processUpdates(TLRPC.TL_updates().apply { updates.add(update) }, false)

    /**
     * An incoming message to self (peer 900) from user from, so the keeper files it under that
     * sender's dialog; an editDate of 0 marks an unedited message.
     */
    private fun message(text: String, editDate: Int, mid: Int = 505, from: Long = 77) = TLRPC.TL_message().apply {
        id = mid; date = 1000; message = text; edit_date = editDate
        peer_id = TLRPC.TL_peerUser().apply { user_id = 900 }
        from_id = TLRPC.TL_peerUser().apply { user_id = from }
    }

    /**
     * Decodes a kept blob for user 900 and returns its text; the !! fails the test if decoding
     * gives null.
     */
    private fun text(blob: ByteArray) = KeeperCodec.decode(blob, 900)!!.message

    @Test
    fun deleteKeepsTheMessageAndEditKeepsARevisionThroughExportAndImport() {
        update(TLRPC.TL_updateNewMessage().apply { message = message("meet at 5", 0) })
        // Editing 505 to "meet at 6" should keep "meet at 5" as a revision; deleting it next
        // should keep the latest text.
        update(TLRPC.TL_updateEditMessage().apply { message = message("meet at 6", 2000) })
        update(TLRPC.TL_updateDeleteMessages().apply { id = 505 })

        // The query's callback fills r, and the inner await waits for that callback; takeIf then
        // turns an empty answer into null, so the outer await queries again until the keeper has
        // written.
        val deleted = await("kept copy") { var r: List<KeeperStore.DeletedEntry>? = null
            KeeperStore.queryDeleted(900, 77) { r = it }; await("query") { r }.takeIf { it.isNotEmpty() } }
        assertEquals("meet at 6", text(deleted.single().blob))
        val revisions = await("revision") { var r: List<KeeperStore.RevisionEntry>? = null
            KeeperStore.queryRevisions(900, 77, 505) { r = it }; await("query") { r }.takeIf { it.isNotEmpty() } }
        assertEquals("meet at 5", text(revisions.single().blob))
        // Prefill loads dialog 77's kept deletions into the hook, after which isDeleted reports
        // message 505 as deleted.
        Privacy.hooks().prefillDeleted(0, 77)
        await("deleted mark") { if (Privacy.hooks().isDeleted(0, 77, 505)) true else null }

        val file = await("export") { var f: File? = null
            KeeperExport.exportAccount(RuntimeEnvironment.getApplication(), 0, 900) { f = it }; await("file") { f } }
        // The purge empties the store, so the single entry found afterwards can only have come
        // from the exported file; import reports the 1 entry it wrote.
        KeeperStore.purge(900)
        assertEquals(1, KeeperImport.importJson(900, file.readText()))
        val back = await("imported") { var r: List<KeeperStore.DeletedEntry>? = null
            KeeperStore.queryDeleted(900, 77) { r = it }; await("query") { r }.takeIf { it.isNotEmpty() } }
        assertEquals("meet at 6", text(back.single().blob))
    }

    /** Lays the screen out, then the views under [root] whose text starts with [text]. */
    private fun rows(root: View, text: String): List<View> {
        // Always lays out the app's window, whatever root is, so app must be set; exact 1080 by
        // 1920 specs make lists bind and position their rows before the search.
        val decor = app!!.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        fun find(v: View): List<View> = when {
            // Invisible subtrees are skipped, so hidden copies of a label don't match.
            v.visibility != View.VISIBLE -> emptyList()
            v is TextView && v.text.toString().startsWith(text) -> listOf(v)
            // Chat bubbles draw their own text instead of using a TextView, so they are matched
            // through their selectable text.
            v is ChatMessageCell && v.getSelectableText().toString().startsWith(text) -> listOf(v)
            v is ViewGroup -> (0 until v.childCount).flatMap { find(v.getChildAt(it)) }
            else -> emptyList()
        }
        return find(root)
    }

    /** Presses the list row that shows [text] (long: held past the long-press time). */
    private fun press(fragment: BaseFragment, text: String, long: Boolean = false) {
        val root = fragment.fragmentView!!
        var view = await(text) { rows(root, text).firstOrNull() }
        // Climbs to the view whose parent is a RecyclerView, the list row itself.
        while ((view.parent as View) !is RecyclerView) view = view.parent as View
        val list = view.parent as View
        // As a direct child of the list, the row's left and top are in the list's coordinates, so
        // the touch lands at the row's centre.
        val x = view.left + view.width / 2f
        val y = view.top + view.height / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Holding the finger down for 1000 ms of looper time lets the long-press timeout fire
        // before the release.
        if (long) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // The release comes 1000 ms after the press for a long press, or 50 ms for a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + if (long) 1000 else 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tapInDialog(label: Int) {
        val text = RuntimeEnvironment.getApplication().getString(label)
        // Searches only the most recent dialog, so the label must be on the dialog opened last.
        val item = await(text) { ShadowDialog.getLatestDialog()?.window?.decorView?.let { rows(it, text).firstOrNull() } }
        item.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aMessageDeletedInTheChatStaysMarkedShowsInTheBrowserAndRestoreBringsItBack() {
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 88; first_name = "Bea" }, false)
        update(TLRPC.TL_updateNewMessage().apply { message = message("see you at noon", 0, mid = 508, from = 88) })
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        val chat = ChatActivity(Bundle().apply { putLong("user_id", 88) })
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        await("loaded") { chat.messages.firstOrNull { it.messageText.toString() == "see you at noon" } }
        update(TLRPC.TL_updateDeleteMessages().apply { id = 508 })
        // The row stays, behind the deleted mark.
        val bubble = await("marked row") { rows(chat.fragmentView!!, "d see you at noon").firstOrNull() } as ChatMessageCell
        // The mark is the first character, drawn by a ColoredImageSpan.
        assertTrue((bubble.getSelectableText() as Spanned).getSpans(0, 1, ColoredImageSpan::class.java).isNotEmpty())
        await("kept copy") { var r: List<KeeperStore.DeletedEntry>? = null
            KeeperStore.queryDeleted(900, 88) { r = it }; await("query") { r }.takeIf { it.isNotEmpty() } }
        chat.finishFragment()

        val provider = HeliSettingsProviders.provider("keeper")!!
        val page = HeliSectionActivity(provider)
        assertTrue(activity.actionBarLayout.presentFragment(page))
        // The keeper link is clicked with the section page as host, which opens the
        // deleted-messages browser as the last fragment.
        provider.createItems(activity, 0) {}.filterIsInstance<HeliSettingItem.Link>()
            .first { it.title == activity.getString(R.string.keeper_heli_keeper) }.onClick(page)
        // The browser lists dialogs by name; pressing Bea opens her kept messages.
        press(activity.actionBarLayout.lastFragment!!, "Bea")
        val deleted = activity.actionBarLayout.lastFragment!!
        // A long press on the kept message brings up the dialog that holds the restore action.
        press(deleted, "see you at noon", long = true)
        tapInDialog(R.string.KeeperRestoreDialog)
        // The count of one restored message reads right (no "1 messages").
        val done = activity.getString(R.string.KeeperRestoreDone, 1)
        await(done) { ShadowDialog.getLatestDialog()?.window?.decorView?.let { rows(it, done).firstOrNull() } }
        // The regex rejects a "1 <word>s" plural, for example "1 messages".
        assertTrue(done, !Regex("\\b1 \\w+s\\b").containsMatchIn(done))

        val again = ChatActivity(Bundle().apply { putLong("user_id", 88) })
        assertTrue(activity.actionBarLayout.presentFragment(again))
        // The list is laid out before its rows come, as on a device: they come in animated.
        rows(again.fragmentView!!, "")
        await("restored message") { again.messages.firstOrNull { it.messageText.toString() == "see you at noon" } }
        // In the reopened chat the restored row keeps its mark, translucent once its row has come in.
        val row = await("marked row again") { rows(again.fragmentView!!, "d see you at noon").firstOrNull() }
        // 1000 ms of looper time lets the row's entry animation finish, so alpha shows its resting
        // value of 0.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(0.5f, row.alpha, 0.01f)
    }

    @Test
    fun aRestoredDeletedMessageShowsItsMarkAtTheChatsFirstOpening() {
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 86; first_name = "Di" }, false)
        update(TLRPC.TL_updateNewMessage().apply { message = message("the old plan", 0, mid = 511, from = 86) })
        update(TLRPC.TL_updateDeleteMessages().apply { id = 511 })
        await("kept copy") { var r: List<KeeperStore.DeletedEntry>? = null
            KeeperStore.queryDeleted(900, 86) { r = it }; await("query") { r }.takeIf { it.isNotEmpty() } }
        var restored = 0
        // The callback gets the number of restored messages; await treats 0 as not done yet.
        KeeperRestore.restoreDialog(0, 86) { restored = it }
        await("restored") { restored.takeIf { it > 0 } }
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        val chat = ChatActivity(Bundle().apply { putLong("user_id", 86) })
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        val row = await("marked row") { rows(chat.fragmentView!!, "d the old plan").firstOrNull() }
        assertEquals(0.5f, row.alpha, 0.01f)
    }

    @Test
    fun theChatHeaderShowsTheKeptLastSeenWhereTheServerHidesItAndThePeersTyping() {
        // One hour ago, in the Unix seconds that status expiry uses.
        val seen = (System.currentTimeMillis() / 1000).toInt() - 3600
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 87; first_name = "Cy"; status = TLRPC.TL_userStatusRecently() }, false)
        // The server showed the last seen once, then hides it.
        update(TLRPC.TL_updateUserStatus().apply { user_id = 87; status = TLRPC.TL_userStatusOffline().apply { expires = seen } })
        update(TLRPC.TL_updateUserStatus().apply { user_id = 87; status = TLRPC.TL_userStatusRecently() })
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        val chat = ChatActivity(Bundle().apply { putLong("user_id", 87) })
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        val subtitle = chat.avatarContainer!!.subtitleTextView
        // The expected subtitle is built with the same format and date formatter the header uses.
        val kept = activity.getString(R.string.LastSeenDate, org.sylelin.messenger.LocaleController.formatDateTime(seen, true))
        await("kept last seen") { subtitle.text.toString().takeIf { it == kept } }
        // Typing takes precedence over the kept last-seen time until the action expires.
        update(TLRPC.TL_updateUserTyping().apply { user_id = 87; action = TLRPC.TL_sendMessageTypingAction() })
        await("typing") { subtitle.text.toString().takeIf { it == activity.getString(R.string.Typing) } }
    }

    /**
     * Returns the message ids kept as deleted for dialog, as of one query.
     */
    private fun kept(dialog: Long): List<Int> { var r: List<KeeperStore.DeletedEntry>? = null
        KeeperStore.queryDeleted(900, dialog) { r = it }; return await("query") { r }.map { it.mid } }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theSettingsPageSetsTheLimitThePruneDropsTheOldestAndClearEmptiesTheKeeper() {
        for (mid in 909..910) update(TLRPC.TL_updateNewMessage().apply { message = message("note $mid", 0, mid = mid, from = 89) })
        for (mid in 909..910) update(TLRPC.TL_updateDeleteMessages().apply { id = mid })
        // Both messages must be kept before the page is opened, so the prune below has two entries
        // to choose from.
        await("kept") { kept(89).takeIf { it.size == 2 } }
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        // The page's items are built directly as well, so the clear action can be run without
        // scrolling to it.
        val items = HeliSettingsProviders.provider("keeper")!!.createItems(activity, 0) {}

        // On the page at 320dp each Storage limit chip reads on one line; a tap on "300 MB" sets that limit.
        val page = HeliSectionActivity(HeliSettingsProviders.provider("keeper")!!)
        assertTrue(activity.actionBarLayout.presentFragment(page))
        // The section page's list is the first RecyclerView among the fragment view's direct
        // children.
        val list = await("list") { (page.fragmentView as? ViewGroup)?.let { v -> (0 until v.childCount).map { v.getChildAt(it) }.firstOrNull { it is RecyclerView } } } as RecyclerView
        val chip = await("300 MB chip") {
            // Each try scrolls the list 200 px further and runs layout, so rows bind until the
            // chip row appears.
            list.scrollBy(0, 200); shadowOf(Looper.getMainLooper()).idle()
            (0 until list.childCount).mapNotNull { (list.getChildAt(it) as? ViewGroup)?.getChildAt(0) as? TextView }.firstOrNull { it.text == "300 MB" }
        }
        val chips = (chip.parent as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) as TextView } }
        // The row must hold six chips, each on one line; the message lists every chip's line count
        // on failure.
        assertTrue(chips.map { "${it.text}: ${it.lineCount}" }.toString(), chips.size == 6 && chips.all { it.lineCount == 1 })
        chip.performClick()
        // A tap on "300 MB" stores limit step 0.
        assertEquals(0, KeeperConfig.folderLimitStep(0))
        assertEquals("far below 300 MB: nothing pruned", listOf(909, 910), kept(89).sorted())
        var bytes = -1L
        KeeperStore.storeBytes(900) { bytes = it }
        // Pruning to one byte below the store's current size must drop something; the oldest
        // message, 909, goes and 910 stays.
        KeeperStore.pruneToSize(900, await("size") { bytes.takeIf { it > 0 } } - 1)
        await("oldest pruned") { kept(89).takeIf { it == listOf(910) } }

        items.filterIsInstance<HeliSettingItem.Action>().first { it.title == activity.getString(R.string.keeper_clear) }.onClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        await("cleared") { kept(89).takeIf { it.isEmpty() } }
    }

    /** The "What to keep" row counts the kinds its sheet keeps; the sheet's ticked boxes show their tick by day and at Night. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theWhatToKeepRowReadsItsKindsAndTheSheetsTickedBoxShowsItsTick() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        val page = HeliSectionActivity(HeliSettingsProviders.provider("keeper")!!)
        assertTrue(activity.actionBarLayout.presentFragment(page))
        val scope = activity.getString(R.string.keeper_attach_scope)
        // The row's value text lives in the TextCell two levels above its title text.
        fun summary() = (rows(page.fragmentView!!, scope).single().parent.parent as TextCell).valueTextView.text.toString()
        try {
            press(page, activity.getString(R.string.keeper_attach_enable))
            // Turning attachment keeping on gives the default of three kinds and 64 MB.
            assertEquals("Kinds: 3, up to 64 MB", summary())
            press(page, scope)
            val sheet = ShadowDialog.getLatestDialog().window!!.decorView
            fun cell(label: Int) = rows(sheet, activity.getString(label)).single().parent as CheckBoxCell
            for (night in listOf(false, true)) {
                // Each pass redraws the sheet under the Blue day theme, then under Night.
                Theme.applyTheme(Theme.getTheme(if (night) "Night" else "Blue")!!, night)
                // Inside the ticked square a colour other than its fill: the tick.
                val box = cell(R.string.KeeperAttachPhotos).getChildAt(0)
                // The check box is drawn into a bitmap, and its fill is sampled near the bottom
                // centre, inside the square.
                val look = Bitmap.createBitmap(box.width, box.height, Bitmap.Config.ARGB_8888).also { box.draw(Canvas(it)) }
                val fill = look.getPixel(box.width / 2, box.height - 2)
                // The highest contrast against the fill anywhere 2 px in from the edges; above 2
                // means a visible tick is drawn over the fill.
                val most = (2 until box.width - 2).flatMap { x -> (2 until box.height - 2).map { y -> ColorUtils.calculateContrast(look.getPixel(x, y), fill) } }.max()
                assertTrue("night $night: ${Integer.toHexString(fill)}, contrast $most", most > 2)
            }
            // Unticking voice and video from three ticked kinds leaves one, which the summary
            // shows after Save.
            cell(R.string.KeeperAttachVoice).performClick()
            cell(R.string.KeeperAttachVideo).performClick()
            tapInDialog(R.string.Save)
            assertEquals("Kinds: 1, up to 64 MB", summary())
        } finally {
            // Whatever the outcome, later tests get the Blue day theme back and a keeper config
            // reloaded from storage.
            Theme.applyTheme(Theme.getTheme("Blue")!!, false)
            KeeperConfig.reload()
        }
    }
}
