/*
 * Drives the launch activity under Robolectric with native graphics to check how a chat cell
 * handles an incoming rich message: its layout and drawing, link taps, long-press selection and
 * HTML export. Each test calls richMessageInChat, which signs account 2 in through two
 * ConnectionsManager requests, presents a ChatActivity for a peer, feeds one new-message update
 * carrying richMessage's blocks and returns the single ChatMessageCell in the list. The touch
 * helpers find characters by scanning the cell with getCharOffset, so the cell must already be
 * laid out when pointOf runs. The @After hook removes the fragments and clears the account config
 * so the next test starts signed out.
 */
package org.sylelin.ui.cells

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.core.graphics.ColorUtils
import java.time.Duration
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
import org.robolectric.annotation.GraphicsMode
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.RichMessageLayout
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.chat.settleAccount
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** A rich message arriving in a chat opened as the app opens it: drawn in its bubble, its link and selection work. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RichMessageTest {
    /**
     * Every helper and the cleanup use this one account index, so the tests share that account's
     * MessagesController, ConnectionsManager and UserConfig instances.
     */
    private val account = 2
    /**
     * Set by richMessageInChat once the activity is built; it stays null if a test fails before
     * that point.
     */
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        // Runs even when a test fails; while app is still null the safe calls skip fragment
        // removal and only the config is cleared.
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    /**
     * Runs the main-looper tasks that are due now; work posted with a delay needs idleFor instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * One wrapper so every test in this file passes the same second argument, 3, to settleAccount.
     */
    private fun settle() = settleAccount(account, 3)

    /**
     * Wraps a string as a plain rich-text node, the leaf that every heading, paragraph, list item,
     * table cell and quote below is built from.
     */
    private fun plain(text: String) = TL_iv.textPlain().also { it.text = text }

    /**
     * Builds the sample document all tests read: an optional [first] block, then a heading, a
     * paragraph with a link, a two-item list, a quote with a caption, a bordered 2x2 table, Kotlin
     * code and a formula. A [first] block comes before the heading, so its text starts the
     * selectable text at offset 0.
     */
    private fun richMessage(first: TL_iv.PageBlock?): TL_iv.RichMessage = TL_iv.TL_richMessage().apply {
        first?.let { blocks.add(it) }
        blocks.add(TL_iv.pageBlockHeading1().also { it.text = plain("Release plan") })
        blocks.add(TL_iv.pageBlockParagraph().also {
            // textConcat keeps its parts in order, so the selectable text reads "Read the notes
            // first." with only the middle part carrying the URL that the link tests expect.
            it.text = TL_iv.textConcat().also { c ->
                c.texts.add(plain("Read "))
                c.texts.add(TL_iv.textUrl().also { u -> u.text = plain("the notes"); u.url = "https://example.org/notes" })
                c.texts.add(plain(" first."))
            }
        })
        blocks.add(TL_iv.pageBlockList().also {
            it.items.add(TL_iv.TL_pageListItemText().also { i -> i.text = plain("build") })
            it.items.add(TL_iv.TL_pageListItemText().also { i -> i.text = plain("ship") })
        })
        blocks.add(TL_iv.pageBlockBlockquote().also { it.text = plain("Simple is better."); it.caption = plain("Ada") })
        blocks.add(TL_iv.pageBlockTable().also {
            it.bordered = true
            // Only row 0 is marked as header; the export test expects th cells for r0c0 and r0c1
            // and td cells for row 1.
            for (r in 0 until 2) it.rows.add(TL_iv.pageTableRow().also { row ->
                for (c in 0 until 2) row.cells.add(TL_iv.pageTableCell().also { cell -> cell.text = plain("r${r}c$c"); cell.header = r == 0 })
            })
        })
        // The export test expects this language back as the class language-kotlin on the code
        // element.
        blocks.add(TL_iv.pageBlockPreformatted().also { it.text = plain("val x = 1"); it.language = "kotlin" })
        blocks.add(TL_iv.pageBlockMath().also { it.source = "x^2+y^2=z^2" })
    }

    /** Signs the account in, opens the chat with [peer] from the app and lets the rich message arrive; returns its cell. */
    private fun richMessageInChat(peer: Long, first: TL_iv.PageBlock? = null, more: TL_iv.RichMessage.() -> Unit = {}): Pair<ChatActivity, ChatMessageCell> {
        // Sign-in takes two server requests: sendCode answers with a phone_code_hash that signIn
        // must send back, so the second request is built only after the first latch is released.
        val cm = ConnectionsManager.getInstance(account)
        var hash = ""
        val sent = CountDownLatch(1)
        cm.sendRequest(TLRPC.TL_auth_sendCode().apply { phone_number = "15550100" }) { r, _ -> hash = (r as TLRPC.TL_auth_sentCode).phone_code_hash; sent.countDown() }
        // Each answer is waited for at most five seconds; a missing reply fails the test here
        // instead of hanging it.
        assertTrue(sent.await(5, TimeUnit.SECONDS))
        var me: TLRPC.User? = null
        val signed = CountDownLatch(1)
        cm.sendRequest(TLRPC.TL_auth_signIn().apply { phone_number = "15550100"; phone_code_hash = hash; phone_code = "12345" }) { r, _ ->
            me = (r as TLRPC.TL_auth_authorization).user; signed.countDown()
        }
        assertTrue(signed.await(5, TimeUnit.SECONDS))
        // The user is set before the activity is built, so the launch finds the account already
        // signed in.
        UserConfig.getInstance(account).setCurrentUser(me)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        idle()
        // The peer is stored before the chat opens, because the bundle gives ChatActivity only the
        // peer's id.
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        // presentFragment returns false when it refuses the fragment; the assert stops the test
        // before it waits on a chat that never opened.
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        // Incoming and unread, with id 70 and sent by the peer; [more] runs on the built document,
        // so a test can add documents or blocks to it.
        val incoming = TLRPC.TL_message().apply {
            id = 70; date = 2000; message = "Release plan"; unread = true
            peer_id = TLRPC.TL_peerUser().apply { user_id = peer }
            from_id = TLRPC.TL_peerUser().apply { user_id = peer }
            rich_message = richMessage(first).apply(more)
        }
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { message = incoming }) }, false)
        // 100 ms of main-looper time lets the update reach the chat list and become a laid-out
        // cell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = chat.chatListView!!
        // single() fails if the list holds no message cell or more than one, so each chat opened
        // here must show only this message.
        val cell = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<ChatMessageCell>().single()
        return chat to cell
    }

    /** A point of the cell over char [offset] of its selectable text. */
    private fun pointOf(cell: ChatMessageCell, offset: Int): Pair<Float, Float> {
        // Scans row by row and left to right, so it returns the topmost, then leftmost, pixel over
        // the character; the whole cell is visited before the error is thrown.
        for (y in 0 until cell.height) for (x in 0 until cell.width) if (cell.getCharOffset(x, y) == offset) return x.toFloat() to y.toFloat()
        throw AssertionError("no point over char $offset")
    }

    /**
     * The press is held for [holdMs] of looper time between down and up: the tests use 50 ms as a
     * tap and 1000 ms as a long press.
     */
    private fun touch(cell: ChatMessageCell, offset: Int, holdMs: Long) {
        val (x, y) = pointOf(cell, offset)
        val t = SystemClock.uptimeMillis()
        // Both events share the down time t, and the up's event time is t + holdMs, which matches
        // the time the looper was advanced.
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs))
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0))
        // Lets work posted by the up event, such as starting a link's activity, run before the
        // test checks it.
        idle()
    }

    @Test
    fun richMessageLaysOutAndDrawsInItsBubble() {
        val (_, cell) = richMessageInChat(4301)
        val rich = cell.richMessageLayout!!
        val kinds = rich.blocks.map { it.javaClass.simpleName }
        // Blocks are compared by simple class name; the message is the list of kinds found, so a
        // failure shows which kind is missing.
        for (kind in listOf("RichTextBlock", "RichQuoteBlock", "RichTableBlock", "RichPreformattedBlock", "RichMathBlock")) assertTrue(kinds.toString(), kind in kinds)
        val text = rich.joinedText.toString()
        // joinedText must hold text from every kind of block, including a table cell of row 1 and
        // the code line.
        for (part in listOf("Release plan", "the notes", "build", "Simple is better.", "r1c1", "val x = 1")) assertTrue(text, text.contains(part))
        val math = rich.blocks.first { it.javaClass.simpleName == "RichMathBlock" }
        // A formula that rendered nothing would be only as wide as its padding, so a larger
        // minimum width shows that it was measured.
        assertTrue("the formula is rendered", math.getMinWidth() > math.padding.left + math.padding.right)
        assertTrue(cell.height >= rich.getHeight())

        // Every block leaves ink in the bubble: rows of the cell's content are not all bubble colour.
        val bitmap = Bitmap.createBitmap(cell.width, cell.height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Theme.getColor(Theme.key_chat_inBubble))
        cell.draw(Canvas(bitmap))
        val bubble = Theme.getColor(Theme.key_chat_inBubble)
        for (block in rich.blocks) {
            // currY is relative to the text origin, so textY is added to it to get the block's
            // first pixel row in the cell.
            val top = cell.textY + block.currY.toInt()
            // A block passes if any pixel in any of its currH rows, across the whole cell width,
            // differs from the bubble colour.
            val inked = (top until top + block.currH).any { y -> (0 until cell.width).any { x -> bitmap.getPixel(x, y) != bubble } }
            assertTrue(block.javaClass.simpleName, inked)
        }
    }

    @Test
    fun aDocumentsAndAVoiceMessagesButtonIconsReadOnTheirCirclesByDayAndAtNight() {
        // Adds a text document and a voice audio, then inserts their blocks at index 0 and 1,
        // ahead of the heading and any other block.
        val (_, cell) = richMessageInChat(4306) {
            documents.add(TLRPC.TL_document().apply { id = 9911; mime_type = "text/plain"; size = 5; attributes.add(TLRPC.TL_documentAttributeFilename().also { it.file_name = "plan.txt" }) })
            documents.add(TLRPC.TL_document().apply { id = 9912; mime_type = "audio/ogg"; size = 5; attributes.add(TLRPC.TL_documentAttributeAudio().also { it.voice = true; it.duration = 3.0 }) })
            blocks.add(0, TL_iv.pageBlockDocument().also { it.document_id = 9911 })
            blocks.add(1, TL_iv.pageBlockAudio().also { it.audio_id = 9912 })
        }
        val rich = cell.richMessageLayout!!
        // Each button's icon (within 9dp of its centre, 16dp in and 9dp down in its block) against its circle 12dp above the centre.
        fun contrasts() = rich.blocks.filter { it is RichMessageLayout.RichDocumentBlock || it is RichMessageLayout.RichAudioBlock }.map { block ->
            val look = Bitmap.createBitmap(cell.width, cell.height, Bitmap.Config.ARGB_8888).also { cell.draw(Canvas(it)) }
            // Document buttons use a half size of 21dp and audio buttons 22dp, so cx and cy come
            // out at the centre of each kind's button.
            val half = AndroidUtilities.dp(if (block is RichMessageLayout.RichDocumentBlock) 21f else 22f)
            // textX minus the layout's padLeft is the layout's left edge; the block's left padding
            // and the 16dp inset are added to it.
            val cx = cell.textX - rich.padLeft + block.padding.left + AndroidUtilities.dp(16f) + half
            val cy = cell.textY + block.currY.toInt() + block.padding.top + AndroidUtilities.dp(9f) + half
            // The circle is sampled once per button; every pixel in the square 9dp around the
            // centre is measured against it, and the highest contrast stands for the icon.
            val circle = look.getPixel(cx, cy - AndroidUtilities.dp(12f))
            val icon = AndroidUtilities.dp(9f)
            (cx - icon..cx + icon).flatMap { x -> (cy - icon..cy + icon).map { y -> ColorUtils.calculateContrast(look.getPixel(x, y), circle) } }.max()
        }
        // The finally block switches back to the Blue theme, so later tests draw by day even when
        // this one fails.
        try {
            val day = contrasts()
            Theme.applyTheme(Theme.getTheme("Night")!!, true)
            idle()
            val night = contrasts()
            // Each call redraws the cell, so day and night hold contrasts from the theme active at
            // that time; both buttons must be found and every ratio must be at least 3.
            assertTrue("by day $day, at Night $night", day.size == 2 && (day + night).all { it >= 3 })
        } finally {
            Theme.applyTheme(Theme.getTheme("Blue")!!, false)
        }
    }

    @Test
    fun tapOnItsLinkReachesTheChatsLinkHandling() {
        val (chat, cell) = richMessageInChat(4302)
        // Two characters past the start of "the notes" lands inside the link rather than on its
        // edge, and a 50 ms hold stays a tap.
        touch(cell, cell.getSelectableText().toString().indexOf("the notes") + 2, 50)
        // The link opens as an activity start, which is read back from the Robolectric shadow of
        // the chat's activity.
        val opened = shadowOf(chat.parentActivity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/notes", opened.dataString)
    }

    @Test
    fun aTapAtTheTextsLeftEdgeReachesItsLink() {
        // The first pixels of the content take taps too: a link that starts a line is pressed there.
        val link = TL_iv.pageBlockParagraph().also { it.text = TL_iv.textUrl().also { u -> u.text = plain("Go"); u.url = "https://example.org/go" } }
        val (chat, cell) = richMessageInChat(4304, link)
        // The cell is drawn once so its text is laid out before pointOf searches it.
        cell.draw(Canvas(Bitmap.createBitmap(cell.width, cell.height, Bitmap.Config.ARGB_8888)))
        val (x, _) = pointOf(cell, 0)
        // The first character's pixel lies less than padLeft to the right of textX, so this tap
        // lands inside the layout's padding band.
        assertTrue(x - cell.textX < cell.richMessageLayout!!.padLeft)
        touch(cell, 0, 50)
        assertEquals("https://example.org/go", shadowOf(chat.parentActivity).nextStartedActivity.dataString)
    }

    @Test
    fun selectingPartAndCopyingGivesItsHtml() {
        val (chat, cell) = richMessageInChat(4303)
        val text = cell.getSelectableText().toString()
        // A long press on a word selects it; the selection is then drawn out from "Read" to "ship".
        touch(cell, text.indexOf("build") + 1, 1000)
        val selection = chat.textSelectionHelper
        // The long press must select exactly the word under it.
        assertEquals("build", selection.selectedText.toString())
        // The end offset is four characters past the start of "ship", so the whole word is
        // included.
        selection.select(cell, text.indexOf("Read"), text.indexOf("ship") + 4)
        assertTrue(selection.copyText())
        val clip = (chat.parentActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        val html = clip.getItemAt(0).htmlText
        // The clipboard's HTML must equal what the cell itself exports for the same range; the
        // link and list markup are then checked in it.
        assertEquals(cell.getSelectionHtml(text.indexOf("Read"), text.indexOf("ship") + 4), html)
        assertTrue(html, html.contains("<a href=\"https://example.org/notes\">the notes</a>"))
        assertTrue(html, html.contains("<ul><li>build</li><li>ship</li></ul>"))
    }

    @Test
    fun aSelectionOverQuoteTableAndCodeExportsEachAsItsBlock() {
        val (_, cell) = richMessageInChat(4305)
        val text = cell.getSelectableText().toString()
        // From inside the quote to inside the code: the table is exported whole, once.
        val html = cell.getSelectionHtml(text.indexOf("is better"), text.indexOf("x = 1"))!!
        assertEquals("<blockquote><p>is better.</p><cite>Ada</cite></blockquote>" +
            "<table border=\"1\"><tr><th>r0c0</th><th>r0c1</th></tr><tr><td>r1c0</td><td>r1c1</td></tr></table>" +
            "<pre><code class=\"language-kotlin\">val </code></pre>", html)
    }
}
