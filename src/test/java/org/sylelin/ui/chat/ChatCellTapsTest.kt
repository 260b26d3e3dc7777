/*
 * Drives a signed-in chat screen under Robolectric with native graphics. Made-up messages are fed
 * through the account's MessagesController, then synthetic touches or clicks are sent and the test
 * checks what follows: requests recorded by ConnectionsManager, dialogs, bulletins, the input
 * field and messages read back from storage. Most tests start from openChatFromApp. Rich-message
 * tests go through richMessage, which delivers a TL_updateNewMessage, advances the main looper and
 * draws the matching cell before any tap. tapUntil then sweeps a block's area on a 4-pixel grid
 * instead of computing exact hit points. After each test, closeAndSignOut removes the fragments
 * and clears the account's config.
 */
package org.sylelin.ui.chat

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.RichMessageLayout
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.Components.StickersAlert
import org.sylelin.ui.LaunchActivity

/** Taps in a chat's messages and attach sheet that reach the chat's answers: bot buttons, checklists, documents, the Update button, contacts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatCellTapsTest {
    /**
     * Account slot used by every helper call and assertion here; closeAndSignOut clears this same
     * slot.
     */
    private val account = 2
    /**
     * User whose private chat the rich-message tests open; in the group case the same user is the
     * message's sender.
     */
    private val peer = 4711L
    /**
     * Set by each test that launches the app, so closeAndSignOut can remove its fragments; it
     * stays null if a test fails before launching.
     */
    private var app: LaunchActivity? = null

    /**
     * Runs after every test, whether it passed or failed; when app is null, only the config is
     * cleared.
     */
    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    /**
     * Runs the main-looper tasks that are already due; tasks posted with a delay wait until the
     * clock is advanced, as idleFor does.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Pre-order walk: each view comes before its children, so first {} on the result finds the
     * earliest match in tree order.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Matches the label exactly against a TextView's text and clicks that view itself; first
     * throws NoSuchElementException when no view matches.
     */
    private fun click(dialog: AlertDialog, label: String) = views(dialog.window!!.decorView).first { it is TextView && it.text == label }.performClick()

    /** Opens the chat from the app and lets a rich message [id] of [blocks] arrive ([out]: the user's own); returns its drawn cell. */
    private fun richMessage(id: Int, out: Boolean, rich: TL_iv.RichMessage, group: Long = 0L): Pair<ChatActivity, ChatMessageCell> {
        // chat is a var because the group case replaces it with the group's screen; launch remains
        // the same app.
        var (launch, chat) = openChatFromApp(account, peer)
        app = launch
        // In [group] (not 0) the message comes from [peer] in that group's chat, opened over the first.
        if (group != 0L) {
            // The megagroup is put into the controller before a screen is opened for it with
            // chat_id set to group.
            MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { this.id = group; title = "Bots"; megagroup = true }, false)
            chat = ChatActivity(android.os.Bundle().apply { putLong("chat_id", group) }).also { it.currentAccount = account }
            // presentFragment returns false when the screen is not pushed, and that fails the test
            // here.
            assertTrue(launch.actionBarLayout.presentFragment(chat))
            settleAccount(account, 3)
        }
        val me = UserConfig.getInstance(account).clientUserId
        val message = TLRPC.TL_message().apply {
            // Date 3000 is later than the stored first message's date (100 + 1 = 101), so the new
            // message sorts after it.
            this.id = id; date = 3000; message = "plan"; this.out = out
            peer_id = if (group != 0L) TLRPC.TL_peerChannel().apply { channel_id = group } else TLRPC.TL_peerUser().apply { user_id = peer }
            // An outgoing message comes from the signed-in user; otherwise it comes from peer, in
            // both the private and the group case.
            from_id = TLRPC.TL_peerUser().apply { user_id = if (out) me else peer }
            rich_message = rich
        }
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { this.message = message }) }, false)
        // Advancing the clock 100 ms lets delayed UI work, not just tasks due now, run so the new
        // message is bound to a cell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = chat.chatListView!!
        // first throws if the message's cell is not among the list's attached children, for
        // example when it is off screen.
        val cell = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<ChatMessageCell>().first { it.getMessageObject()?.id == id }
        // The cell is drawn once into a bitmap of its own size before it is returned; a zero width
        // or height would make createBitmap throw.
        cell.draw(Canvas(Bitmap.createBitmap(cell.width, cell.height, Bitmap.Config.ARGB_8888)))
        return chat to cell
    }

    private fun tap(cell: ChatMessageCell, x: Float, y: Float) {
        // Both events share one down time; the up comes 20 ms later, so the pair reads as a short
        // tap.
        val t = SystemClock.uptimeMillis()
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Taps the cell point by point over [block]'s rows until [done]. */
    private fun tapUntil(cell: ChatMessageCell, block: RichMessageLayout.RichBlock, done: () -> Boolean) {
        // The block's top is converted from its position inside the text to cell coordinates.
        // Example: textY 30 and currY 12.6 give top 30 + 12 = 42; with currH 20, rows 42, 46, 50,
        // 54 and 58 are tried.
        val top = cell.textY + block.currY.toInt()
        for (y in top until top + block.currH step 4) {
            // Each row is swept across the cell's full width; a 400-pixel-wide cell gets 100 taps
            // per row.
            for (x in 0 until cell.width step 4) {
                tap(cell, x.toFloat(), y.toFloat())
                // done is checked after every tap, so the sweep stops at the first point that
                // works.
                if (done()) return
            }
            // Work posted by a row's taps runs only here, so a condition that needs the looper
            // becomes visible at the first tap of the next row.
            idle()
        }
        // Reached only when no point in the block's rows made done true.
        throw AssertionError("no tap reached it")
    }

    @Test
    fun inSelectionModeATapOnAHashtagOnlySelectsItsMessage() {
        val (launch, chat) = openChatFromApp(account, 4714)
        app = launch
        // The entity covers offset 4 with length 5, which is "#trip" in "see #trip".
        val message = incomingMessage(2, "see #trip", TLRPC.TL_peerUser().apply { user_id = 4714 }).apply { entities.add(TLRPC.TL_messageEntityHashtag().apply { offset = 4; length = 5 }) }
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { this.message = message }) }, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The stored message 1 is selected and OPTION_SELECT is applied, which puts the chat in
        // selection mode before the hashtag message is tapped.
        chat.selectedObject = chat.messagesDict[0].get(1)
        chat.processSelectedOption(ChatActivity.OPTION_SELECT)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = chat.chatListView!!
        val cell = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<ChatMessageCell>().first { it.getMessageObject()?.id == 2 }
        // Scans pixels row by row for the first point whose character offset is 6, the "r" inside
        // "#trip".
        val (x, y) = (0 until cell.height).flatMap { y -> (0 until cell.width).map { x -> x to y } }.first { (x, y) -> cell.getCharOffset(x, y) == 6 }
        val t = SystemClock.uptimeMillis()
        // The events go to the list, not the cell, with coordinates shifted by the cell's left and
        // top, so the list's own touch handling sees them.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.left + x.toFloat(), cell.top + y.toFloat(), 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, cell.left + x.toFloat(), cell.top + y.toFloat(), 0))
        idle()
        // Two selected ids mean message 1 plus the tapped message 2.
        assertEquals(2, chat.selectedMessagesIds[0].size())
        // A null searchingHashtag shows that the tap did not start a hashtag search.
        assertEquals(null, chat.searchingHashtag)
    }

    @Test
    fun aBotCallbackButtonShowsTheBotsAnswer() {
        val button = TL_keyboard.TL_pageButton().apply {
            text = TL_iv.textPlain().also { it.text = "Ping" }
            type = TL_keyboard.TL_inlineButtonTypeCallback().also { it.data = "pong 7".toByteArray() }
        }
        val (_, cell) = richMessage(80, false, TL_iv.TL_richMessage().apply { blocks.add(TL_iv.pageBlockButtonRow().also { it.buttons.add(button) }) })
        val server = ConnectionsManager.getInstance(account).received
        val row = cell.richMessageLayout!!.blocks.single { it is RichMessageLayout.RichButtonRowBlock }
        // The sweep ends as soon as a callback-answer request has been recorded, before its reply
        // is handled.
        tapUntil(cell, row) { server.any { it is TLRPC.TL_messages_getBotCallbackAnswer } }
        // Settling lets the reply arrive and the bulletin show; getVisibleBulletin()!! throws when
        // none is showing.
        settleAccount(account, 3)
        val asked = server.last { it is TLRPC.TL_messages_getBotCallbackAnswer } as TLRPC.TL_messages_getBotCallbackAnswer
        // The request carries the tapped message's id, 80.
        assertEquals(80, asked.msg_id)
        val shown = views(Bulletin.getVisibleBulletin()!!.layout).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(shown.toString(), "pong 7" in shown)
    }

    @Test
    fun aSwitchInlineButtonPutsItsBotAndQueryInTheField() {
        val button = TL_keyboard.TL_pageButton().apply {
            text = TL_iv.textPlain().also { it.text = "Find" }
            type = TL_keyboard.TL_inlineButtonTypeSwitchInline().also { it.query = "cats" }
        }
        val (chat, cell) = richMessage(85, false, TL_iv.TL_richMessage().apply { blocks.add(TL_iv.pageBlockButtonRow().also { it.buttons.add(button) }) })
        // The username is set after the cell is drawn but before the tap, so the value in place
        // when the tap happens is the one used.
        chat.currentUser!!.username = "pingbot"
        val field = chat.chatActivityEnterView!!
        tapUntil(cell, cell.richMessageLayout!!.blocks.single { it is RichMessageLayout.RichButtonRowBlock }) { field.getFieldText() != null }
        // The expected text is "@", the username, a space and the button's query.
        assertEquals("@pingbot cats", field.getFieldText().toString())
    }

    @Test
    fun aSwitchInlineButtonInAGroupUsesTheBotThatSentTheMessage() {
        val button = TL_keyboard.TL_pageButton().apply {
            text = TL_iv.textPlain().also { it.text = "Find" }
            type = TL_keyboard.TL_inlineButtonTypeSwitchInline().also { it.query = "dogs" }
        }
        val (chat, cell) = richMessage(86, false, TL_iv.TL_richMessage().apply { blocks.add(TL_iv.pageBlockButtonRow().also { it.buttons.add(button) }) }, group = 4712)
        // Only the sender is made a bot with a username, so "@fetchbot" can come only from the
        // message's sender and not from the group.
        MessagesController.getInstance(account).getUser(peer)!!.apply { bot = true; username = "fetchbot" }
        val field = chat.chatActivityEnterView!!
        tapUntil(cell, cell.richMessageLayout!!.blocks.single { it is RichMessageLayout.RichButtonRowBlock }) { field.getFieldText() != null }
        assertEquals("@fetchbot dogs", field.getFieldText().toString())
    }

    @Test
    fun aTickedChecklistItemOfOnesOwnMessageStaysAlsoAfterTheChatIsReopened() {
        val item = TL_iv.TL_pageListItemText().apply { text = TL_iv.textPlain().also { it.text = "ship it" }; checkbox = true }
        val (chat, cell) = richMessage(81, true, TL_iv.TL_richMessage().apply { blocks.add(TL_iv.pageBlockList().also { it.items.add(item) }) })
        // The tick is flipped on the same item object that was passed in, which the condition
        // reads directly.
        tapUntil(cell, cell.richMessageLayout!!.blocks.first()) { item.checked }
        settleAccount(account, 3)
        // last throws if no edit request was recorded for the tick.
        val edit = ConnectionsManager.getInstance(account).received.last { it is TLRPC.TL_messages_editMessage } as TLRPC.TL_messages_editMessage
        assertEquals(81, edit.id)
        assertTrue("the tick is kept", item.checked)
        // Reopened, the chat reads the message back from storage with its rich content and the tick.
        chat.finishFragment(false)
        // A new screen is opened on the same private chat, so its messages are loaded again rather
        // than kept from the closed screen.
        val again = ChatActivity(android.os.Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        assertTrue(app!!.actionBarLayout.presentFragment(again))
        settleAccount(account, 5)
        val stored = again.messages.first { it.id == 81 }.getDisplayRichMessage()!!.blocks.single() as TL_iv.pageBlockList
        // !== shows the item was read back as a new object; checked shows the tick survived that
        // round trip.
        assertTrue(stored.items.single() !== item && (stored.items.single() as TL_iv.TL_pageListItemText).checked)
    }

    @Test
    fun aClosedChatLetsGoOfTheButtonsInItsRichMessagesText() {
        val button = TL_iv.textButton().apply { text = TL_iv.textPlain().also { it.text = "Open" }; link = "https://example.com" }
        val rich = TL_iv.TL_richMessage().apply {
            blocks.add(TL_iv.pageBlockParagraph().also { it.text = TL_iv.textConcat().also { t -> t.texts.add(TL_iv.textPlain().also { p -> p.text = "Tap " }); t.texts.add(button) } })
        }
        val (chat, cell) = richMessage(87, false, rich)
        // The paragraph's text is expected to yield exactly one Text piece and, within its layout,
        // exactly one button span.
        val text = cell.richMessageLayout!!.blocks.first().getText()!!.filterIsInstance<RichMessageLayout.Text>().single()
        val span = (text.getLayout()!!.text as android.text.Spanned).let { it.getSpans(0, it.length, RichMessageLayout.RichButtonSpan::class.java) }.single()
        // While the chat is open, the button's text points to the cell that draws it.
        assertTrue(span.button.text.view === cell)
        chat.finishFragment(false)
        // Idling lets work posted by the closing screen run before the reference is checked.
        idle()
        assertEquals("the button's text is let go with its block's", null, span.button.text.view)
    }

    /** A rich message [id] with the downloaded document notes.txt ("notes"), whose options' Save to downloads is tapped. */
    private fun saveNotesToDownloads(id: Int) {
        val document = TLRPC.TL_document().apply {
            // The id 9901 is how the document block finds this document; size 5 equals the length
            // of "notes".
            this.id = 9901; mime_type = "text/plain"; size = 5
            attributes.add(TLRPC.TL_documentAttributeFilename().also { it.file_name = "notes.txt" })
        }
        // Writing the bytes to the attach path is what makes the document count as already
        // downloaded.
        FileLoader.getInstance(account).getPathToAttach(document).writeText("notes")
        val rich = TL_iv.TL_richMessage().apply {
            documents.add(document)
            blocks.add(TL_iv.pageBlockDocument().also { it.document_id = 9901 })
        }
        val (chat, cell) = richMessage(id, false, rich)
        // Taps continue until a dialog appears; the click then fails if that dialog is not an
        // AlertDialog with the label.
        tapUntil(cell, cell.richMessageLayout!!.blocks.single { it is RichMessageLayout.RichDocumentBlock }) { chat.visibleDialog != null }
        click(chat.visibleDialog as AlertDialog, "Save to downloads")
    }

    @Test
    fun aDownloadedDocumentIsSavedToDownloadsInTheGeneralPagesSaveFolder() {
        org.sylelin.general.GeneralConfig.setSaveFolderName("HeliFiles")
        saveNotesToDownloads(82)
        @Suppress("DEPRECATION")
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "HeliFiles/notes.txt")
        // The folder name is put back before the assertion, so a failing content check does not
        // leave it set.
        org.sylelin.general.GeneralConfig.setSaveFolderName("")
        assertEquals("notes", saved.readText())
    }

    @Test
    fun aDocumentThatCannotBeWrittenToDownloadsIsToldAndTheChatStays() {
        // A folder of the document's name, with a file in it, stands where the copy would go.
        @Suppress("DEPRECATION")
        val taken = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), org.sylelin.general.GeneralConfig.dirName() + "/notes.txt")
        // mkdirs creates the notes.txt path as a directory and the "kept" file makes it non-empty,
        // so a file cannot be written at that path.
        File(taken, "kept").also { it.parentFile!!.mkdirs() }.writeText("kept")
        // finally removes the directory even when the save or the assertions fail.
        try {
            saveNotesToDownloads(88)
            val shown = views(Bulletin.getVisibleBulletin()!!.layout).filterIsInstance<TextView>().map { it.text.toString() }
            assertTrue(shown.toString(), "An error occurred" in shown)
        } finally {
            taken.deleteRecursively()
        }
    }

    @Test
    fun aDocumentMessageDownloadsOnATapAndIsShared() {
        val bytes = "minutes".toByteArray()
        val document = TLRPC.TL_document().apply {
            // The document's id is whatever storeFile returns for these 7 bytes; size is set from
            // the same array.
            id = ConnectionsManager.storeFile(bytes); access_hash = 4; dc_id = 2; size = bytes.size.toLong(); mime_type = "text/plain"
            attributes.add(TLRPC.TL_documentAttributeFilename().also { it.file_name = "minutes.txt" })
        }
        val (launch, chat) = openChatFromApp(account, 4712)
        app = launch
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply {
            message = incomingMessage(86, "", TLRPC.TL_peerUser().apply { user_id = 4712 }).apply { media = TLRPC.TL_messageMediaDocument().also { it.document = document } }
        }) }, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = chat.chatListView!!
        // A local function finds the cell again on each call, because a rebind or relayout may put
        // the message in a different view.
        fun cell() = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<ChatMessageCell>().first { it.getMessageObject()?.id == 86 }
        // Its kind, name, size and state; a tap downloads it from the server, then offers saving or sharing it.
        assertEquals("File: minutes.txt\n7 B \u00b7 Download", rowText(cell()))
        tap(cell(), cell().textX + 5f, cell().textY + 5f)
        // Until the download has ended and its dialog shows (bounded by time: a busy machine downloads slowly).
        val end = System.currentTimeMillis() + 30_000
        // Loops until a dialog shows and the file is no longer loading, or 30 seconds pass; the
        // assertions that follow catch a timeout.
        while ((chat.visibleDialog == null || FileLoader.getInstance(account).isLoadingFile(FileLoader.getAttachFileName(document))) && System.currentTimeMillis() < end) settleAccount(account, 1)
        assertTrue(ConnectionsManager.getInstance(account).received.any { it is TLRPC.TL_upload_getFile })
        // Measuring and laying out the list again with its current size lets the cell show the
        // finished download's state.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        assertEquals("File: minutes.txt\n7 B \u00b7 Open", rowText(cell()))
        click(chat.visibleDialog as AlertDialog, "Share file")
        val chooser = shadowOf(launch).nextStartedActivity
        // The chooser wraps the share intent, and the file's address is read from that inner
        // intent's stream extra.
        val uri = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(android.content.Intent.EXTRA_STREAM)!!
        assertEquals("minutes", launch.contentResolver.openInputStream(uri)!!.bufferedReader().readText())
    }

    @Test
    fun aDocumentSentFromTheDevicesStorageIsSharedFromThere() {
        @Suppress("DEPRECATION")
        File(Environment.getExternalStorageDirectory(), "agenda.txt").writeText("agenda")
        val (launch, chat) = openChatFromApp(account, 4713)
        app = launch
        chat.chatActivityEnterView!!.attachButton.performClick()
        idle()
        val sheet = chat.chatAttachAlert!!
        sheet.onButtonClick(org.sylelin.ui.Components.ChatAttachAlert.BUTTON_FILE)
        idle()
        // Clicks each label in order, walking up from the text to the nearest ancestor with a
        // click listener; the cast throws if the walk reaches the root.
        for (label in listOf("Internal storage", "agenda.txt")) views(sheet.documentLayout!!).first { it is TextView && it.text == label }.let { var v = it; while (!v.hasOnClickListeners()) v = v.parent as View; v.performClick() }
        settleAccount(account, 3)
        val list = chat.chatListView!!
        // Matches the first cell whose message has document media, the file just sent.
        val cell = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<ChatMessageCell>().first { it.getMessageObject()?.messageOwner?.media is TLRPC.TL_messageMediaDocument }
        tap(cell, cell.textX + 5f, cell.textY + 5f)
        click(chat.visibleDialog as AlertDialog, "Share file")
        val chooser = shadowOf(launch).nextStartedActivity
        val uri = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(android.content.Intent.EXTRA_STREAM)!!
        assertEquals("agenda", launch.contentResolver.openInputStream(uri)!!.bufferedReader().readText())
    }

    @Test
    fun aTappedCustomEmojiOpensItsSet() {
        // The id 9902 is how the emoji text finds this document; its set is named only by short
        // name.
        val emoji = TLRPC.TL_document().apply {
            id = 9902
            attributes.add(TLRPC.TL_documentAttributeCustomEmoji().also { it.stickerset = TLRPC.TL_inputStickerSetShortName().apply { short_name = "Ducks" } })
        }
        val rich = TL_iv.TL_richMessage().apply {
            documents.add(emoji)
            blocks.add(TL_iv.pageBlockParagraph().also { it.text = TL_iv.textCustomEmoji().apply { alt = "x"; document_id = 9902 } })
        }
        val (chat, cell) = richMessage(83, false, rich)
        tapUntil(cell, cell.richMessageLayout!!.blocks.first()) { chat.visibleDialog != null }
        val set = chat.visibleDialog as StickersAlert
        // Idling lets the set's title be filled in after the alert opens.
        idle()
        assertEquals("Ducks", set.titleView.text.toString())
    }

    @Test
    fun theUnsupportedBlocksUpdateButtonChecksForAnUpdate() {
        val (_, cell) = richMessage(84, false, TL_iv.TL_richMessage().apply { blocks.add(TL_iv.pageBlockUnsupported()) })
        val server = ConnectionsManager.getInstance(account).received
        // The baseline count comes first, so only a check caused by the tap counts.
        val checks = server.count { it is TLRPC.TL_help_getAppUpdate }
        // Taps continue until one more update check has been recorded than before.
        tapUntil(cell, cell.richMessageLayout!!.blocks.single { it is RichMessageLayout.RichUnsupportedBlock }) { server.count { it is TLRPC.TL_help_getAppUpdate } > checks }
        settleAccount(account, 3)
        val shown = views(Bulletin.getVisibleBulletin()!!.layout).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(shown.toString(), "You have the latest version." in shown)
    }

    /** The device's address book, holding one contact. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row under the caller's projection; MatrixCursor.addRow throws unless that
         * projection has exactly two columns, and p!! throws on a null projection.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(p!!).also { it.addRow(arrayOf<Any>("Grace Hopper", "+15550177")) }
        /**
         * Type lookup and writes do nothing: null, null, 0 and 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun aContactPickedInTheAttachSheetIsSentAsAContact() {
        // Registers the fake under the contacts authority so the attach sheet's contact query
        // reaches it.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val (launch, chat) = openChatFromApp(account, peer)
        app = launch
        chat.chatActivityEnterView!!.attachButton.performClick()
        idle()
        val sheet = chat.chatAttachAlert!!
        sheet.openContactsLayout()
        idle()
        // Walks up from the name to the nearest clickable ancestor, as in the document test.
        views(sheet.contactsLayout!!).first { it is TextView && it.text == "Grace Hopper" }.let { var v = it; while (!v.hasOnClickListeners()) v = v.parent as View; v.performClick() }
        settleAccount(account, 3)
        // last picks the newest sendMedia request, which is expected to carry the contact.
        val sent = ConnectionsManager.getInstance(account).received.last { it is TLRPC.TL_messages_sendMedia } as TLRPC.TL_messages_sendMedia
        val contact = sent.media as TLRPC.TL_inputMediaContact
        // The test expects the full name to be split at the space into first and last name.
        assertEquals(listOf("+15550177", "Grace", "Hopper"), listOf(contact.phone_number, contact.first_name, contact.last_name))
        val shown = chat.messages.first { it.messageOwner.media is TLRPC.TL_messageMediaContact }
        // The test takes a positive id as the sign that the send went through.
        assertTrue(shown.id > 0)
        // Its bubble shows the contact's name and phone.
        val list = chat.chatListView!!
        // Identity comparison ties the cell to exactly the message object found above.
        val cell = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<ChatMessageCell>().first { it.getMessageObject() === shown }
        assertEquals("Grace Hopper\n+15550177", rowText(cell))
    }
}
