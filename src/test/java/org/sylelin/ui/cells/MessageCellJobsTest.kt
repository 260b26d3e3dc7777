/*
 * Starts the real app under Robolectric for one account and feeds it messages through the
 * controller's update path or through storage. It checks what message cells show and what taps on
 * them do: styled entities, links, hashtags and mentions, the selection menu, a channel's share
 * button, photos, avatars and a map image from a local HTTP server. Background work is driven by
 * await(), which loops until a check yields a value. Press length comes from the looper time
 * between the down and up events. Shared singletons are reset after every test.
 */
package org.sylelin.ui.cells

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.tweaks.TweaksConfig
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.TextStyleSpan
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PhotoViewer
import org.sylelin.ui.ProfileActivity
import org.sylelin.ui.chat.cell.ChatCellDelegate1DidPressSideButtonClosure7
import org.sylelin.ui.chat.incomingMessage
import org.sylelin.ui.chat.openChatFromApp
import org.sylelin.ui.chat.settleAccount
import org.sylelin.ui.chat.signInAtStandIn

/** Message cells from the app's start: entities, selection, the share button, photos, avatars and web images. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessageCellJobsTest {
    private val account = 2
    /**
     * Tests that start the app set this so teardown can clear the fragment stack.
     */
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        // These singletons outlive a test, so without this reset one test's open viewer, chats,
        // account or filter would carry into the next.
        PhotoViewer.getInstance().destroyPhotoViewer()
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
        UserConfig.selectedAccount = 0
        TweaksConfig.setFilterZalgo(false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the account's queues, the loader's and the UI thread until [check] holds. */
    private fun <T> await(what: String, check: () -> T?): T {
        // Tries up to 100 rounds, each with 20 ms of real sleep so other threads can progress. The
        // first non-null result ends the wait, and running out throws with the given name.
        repeat(100) {
            settleAccount(account, 1)
            Thread.sleep(20)
            idle()
            check()?.let { return it }
        }
        throw AssertionError("no $what")
    }

    private fun arrive(message: TLRPC.Message) {
        // The message is wrapped as a TL_updateNewMessage inside a TL_updates. The looper then
        // advances 100 ms so that delayed work posted by the update runs.
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { this.message = message }) }, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun cellOf(chat: ChatActivity, prefix: String): ChatMessageCell = await("cell $prefix") {
        // Only cells with positive height match. An empty prefix matches any cell whose
        // messageText is non-null.
        views(chat.chatListView!!).filterIsInstance<ChatMessageCell>().firstOrNull { it.getMessageObject()?.messageText?.startsWith(prefix) == true && it.height > 0 }
    }

    private fun pointOf(cell: ChatMessageCell, offset: Int): Pair<Float, Float> {
        for (y in 0 until cell.height) for (x in 0 until cell.width) if (cell.getCharOffset(x, y) == offset) return x.toFloat() to y.toFloat()
        throw AssertionError("no point over char $offset")
    }

    private fun touch(view: View, x: Float, y: Float, holdMs: Long = 50) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The looper time between down and up sets the press kind: 50 ms is a tap, and 1000 ms
        // lets long-press callbacks fire before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun touchChar(cell: ChatMessageCell, offset: Int, holdMs: Long = 50) = pointOf(cell, offset).let { (x, y) -> touch(cell, x, y, holdMs) }

    private fun png(color: Int, w: Int = 64, h: Int = 48): ByteArray = ByteArrayOutputStream().also {
        // PNG is lossless, so the quality 100 is ignored and the decoded pixels equal color
        // exactly, which the pixel checks rely on.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** The colour [view] draws at its point x, y. */
    private fun pixel(view: View, x: Float, y: Float): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // x and y are truncated to Int and must lie inside the view's size.
        return bitmap.getPixel(x.toInt(), y.toInt())
    }

    @Test
    fun entitiesShowStyledAndTheLinkTheHashtagAndTheMentionEachDoTheirJob() {
        val peer = TLRPC.TL_peerUser().apply { user_id = 4601 }
        val chat = openChatFromApp(account, 4601).also { app = it.first }.second
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 4602; first_name = "Bea" }, false)
        arrive(incomingMessage(10, "Read example.org/a now", peer).apply {
            // The link entity spans offsets 5 to 17, and the bold entity spans 19 to 21, which
            // matches the getSpans range 19 to 22 below.
            entities.add(TLRPC.TL_messageEntityUrl().apply { offset = 5; length = 13 })
            entities.add(TLRPC.TL_messageEntityBold().apply { offset = 19; length = 3 })
        })
        arrive(incomingMessage(11, "ask Bea about #plans", peer).apply {
            entities.add(TLRPC.TL_messageEntityMentionName().apply { offset = 4; length = 3; user_id = 4602 })
            entities.add(TLRPC.TL_messageEntityHashtag().apply { offset = 14; length = 6 })
        })
        val first = cellOf(chat, "Read")
        val styled = first.getSelectableText() as Spanned
        // Bold is one bit among the style flags, so it is tested with a mask.
        assertTrue(styled.getSpans(19, 22, TextStyleSpan::class.java).any { it.getStyleFlags() and TextStyleSpan.FLAG_STYLE_BOLD != 0 })
        touchChar(first, 10)
        // A link written without its scheme opens as a web address.
        assertEquals("http://example.org/a", shadowOf(chat.parentActivity).nextStartedActivity.dataString)

        val second = cellOf(chat, "ask")
        // The mention covers offsets 4 to 6 and the hashtag covers 14 to 19, so offset 16 hits the
        // hashtag and offset 5 hits the mention.
        touchChar(second, 16)
        assertEquals("#plans", chat.searchingHashtag)
        touchChar(second, 5)
        val profile = app!!.actionBarLayout.lastFragment as ProfileActivity
        assertEquals(4602L, profile.arguments!!.getLong("user_id"))
    }

    @Test
    fun withTheZalgoFilterOnTheMentionAndTheLinkStayOnTheFilteredText() {
        TweaksConfig.setFilterZalgo(true)
        val peer = TLRPC.TL_peerUser().apply { user_id = 4601 }
        val chat = openChatFromApp(account, 4601).also { app = it.first }.second
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 4602; first_name = "Bea" }, false)
        // The entity offsets count the raw text, including the two escaped characters after the
        // first letter.
        arrive(incomingMessage(12, "Z\u0337\u034coe: ask Bea, see example.org", peer).apply {
            entities.add(TLRPC.TL_messageEntityMentionName().apply { offset = 11; length = 3; user_id = 4602 })
            entities.add(TLRPC.TL_messageEntityUrl().apply { offset = 20; length = 11 })
        })
        // Shown as "Zoe: ask Bea, see example.org": the mention at 9, the link at 18.
        val cell = cellOf(chat, "Zoe: ask Bea")
        // The shown offsets are 2 lower than the raw ones: the link moves from 20 to 18 and covers
        // 18 to 28, and the mention moves from 11 to 9 and covers 9 to 11.
        touchChar(cell, 20)
        assertEquals("http://example.org", shadowOf(chat.parentActivity).nextStartedActivity.dataString)
        touchChar(cell, 10)
        assertEquals(4602L, (app!!.actionBarLayout.lastFragment as ProfileActivity).arguments!!.getLong("user_id"))
    }

    @Test
    fun aSelectedPartIsQuotedAndCopiedFromTheLongPressMenu() {
        val chat = openChatFromApp(account, 4611).also { app = it.first }.second
        val list = chat.chatListView!!
        fun menu(label: String) {
            val cell = cellOf(chat, "a post")
            // A long press on the word selects it; a long press on the row then opens the menu.
            touchChar(cell, 3, 1000)
            // Offset 3 lies in the word at offsets 2 to 5, which the 1000 ms press selects.
            assertEquals("post", chat.textSelectionHelper.selectedText.toString())
            // cell.left and cell.top are relative to the list, so this is the cell's centre in the
            // list's coordinates.
            touch(list, cell.left + cell.width / 2f, cell.top + cell.height / 2f, 1000)
            // The menu is the latest shown dialog, and first() throws if no entry has exactly this
            // label.
            val item = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().first { it.text.toString() == label }
            item.performClick()
            idle()
        }
        menu("Quote")
        assertEquals("post", chat.replyingQuote?.text)
        menu("Copy")
        val clip = (chat.parentActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("post", clip.getItemAt(0).text.toString())
    }

    @Test
    fun aChannelPostsShareButtonOpensTheShareSheet() {
        signInAtStandIn(account, "15550100")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        idle()
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = 4621; title = "Ada news" }, false)
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(incomingMessage(1, "launch day", TLRPC.TL_peerChannel().apply { channel_id = 4621 }).apply {
            // With post true and from_id null, the message has no user sender.
            post = true; from_id = null
        }), true)
        settleAccount(account, 5)
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", 4621) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        val cell = cellOf(chat, "launch")
        // sideButtonRect is in the cell's own coordinates, which is where the touch is dispatched.
        touch(cell, cell.sideButtonRect.centerX(), cell.sideButtonRect.centerY())
        assertTrue(chat.visibleDialog is ChatCellDelegate1DidPressSideButtonClosure7)
    }

    @Test
    fun aSentPhotoAndAReceivedOneDrawInTheirBubblesAndOpenInTheViewer() {
        val peer = TLRPC.TL_peerUser().apply { user_id = 4631 }
        val chat = openChatFromApp(account, 4631).also { app = it.first }.second
        val sent = File(chat.parentActivity!!.cacheDir, "sent.png").apply { writeBytes(png(Color.RED)) }
        chat.sendMedia(MediaController.PhotoEntry(0, 0, 0, sent.absolutePath, 0, false, 64, 48, 0), null, true, 0, 0, false, 0)
        // The sent photo has no text, so the empty prefix accepts the first laid-out message cell.
        val own = cellOf(chat, "")
        await("sent photo") { own.photoImage.bitmap }
        assertEquals(Color.RED, pixel(own, own.photoImage.centerX, own.photoImage.centerY))
        touch(own, own.photoImage.centerX, own.photoImage.centerY)
        assertEquals(sent, PhotoViewer.getInstance().currentFile)

        // Another user's photo: its stripped thumbnail first, then the file from the stand-in's store.
        val id = ConnectionsManager.storeFile(png(Color.GREEN))
        val size = TLRPC.TL_photoSize().apply { type = "y"; w = 64; h = 48; size = 100; location = TLRPC.TL_fileLocationToBeDeprecated().apply { volume_id = id; local_id = 5 } }
        val stripped = TLRPC.TL_photoStrippedSize().apply { type = "i"; bytes = png(Color.BLUE, 4, 3) }
        // A larger size than the cell shows stays on the server; the viewer opens the size the cell downloaded.
        val large = TLRPC.TL_photoSize().apply { type = "w"; w = 2560; h = 1920; this.size = 100; location = TLRPC.TL_fileLocationToBeDeprecated().apply { volume_id = id; local_id = 7 } }
        arrive(incomingMessage(20, "see #trip", peer).apply {
            entities.add(TLRPC.TL_messageEntityHashtag().apply { offset = 4; length = 5 })
            // The sizes are listed as stripped, then 64 × 48, then 2560 × 1920. The checks below
            // expect the 64 × 48 file to be fetched and opened.
            media = TLRPC.TL_messageMediaPhoto().apply { photo = TLRPC.TL_photo().apply { this.id = id; dc_id = 2; access_hash = 1; file_reference = byteArrayOf(1); sizes.add(stripped); sizes.add(size); sizes.add(large) } }
        })
        val received = await("received cell") { views(chat.chatListView!!).filterIsInstance<ChatMessageCell>().firstOrNull { it.getMessageObject()?.id == 20 } }
        // This is checked before the download is awaited, so the stripped thumbnail must be set
        // right after binding.
        assertNotNull("the thumbnail shows meanwhile", received.photoImage.staticThumb)
        await("downloaded photo") { received.photoImage.drawable }
        assertTrue(FileLoader.getInstance(account).getPathToAttach(size).exists())
        assertEquals(Color.GREEN, pixel(received, received.photoImage.centerX, received.photoImage.centerY))
        touch(received, received.photoImage.centerX, received.photoImage.centerY)
        assertEquals(FileLoader.getInstance(account).getPathToAttach(size), PhotoViewer.getInstance().currentFile)
        // The caption's entities work as a text's.
        touchChar(received, 6)
        assertEquals("#trip", chat.searchingHashtag)
    }

    @Test
    fun aRichMessagesPhotoOpensInTheViewerOnTap() {
        val chat = openChatFromApp(account, 4671).also { app = it.first }.second
        val size = TLRPC.TL_photoSize().apply { type = "y"; w = 64; h = 48; size = 100; location = TLRPC.TL_fileLocationToBeDeprecated().apply { volume_id = 46710; local_id = 2 } }
        // The photo's file is on disk at the loader's path before the message arrives.
        val file = FileLoader.getInstance(account).getPathToAttach(size, true).apply { parentFile!!.mkdirs(); writeBytes(png(Color.CYAN)) }
        arrive(incomingMessage(50, "Look", TLRPC.TL_peerUser().apply { user_id = 4671 }).apply {
            rich_message = TL_iv.TL_richMessage().apply {
                photos.add(TLRPC.TL_photo().apply { id = 46711; dc_id = 2; sizes.add(size) })
                blocks.add(TL_iv.pageBlockPhoto().apply { photo_id = 46711 })
            }
        })
        val cell = cellOf(chat, "Look")
        val block = cell.richMessageLayout!!.blocks.filterIsInstance<org.sylelin.messenger.RichMessageLayout.RichPhotoBlock>().single()
        // Block positions are relative to the cell's text origin, so the tap adds textX and textY.
        touch(cell, cell.textX + block.getMinWidth() / 2f, cell.textY + block.currY + block.getHeight() / 2f)
        assertEquals(file, PhotoViewer.getInstance().currentFile)
    }

    @Test
    fun aServiceMessagesPhotoNotOnTheDeviceIsDownloaded() {
        val peer = TLRPC.TL_peerUser().apply { user_id = 4641 }
        val chat = openChatFromApp(account, 4641).also { app = it.first }.second
        val id = ConnectionsManager.storeFile(png(Color.GREEN))
        val size = TLRPC.TL_photoSize().apply { type = "x"; w = 64; h = 48; size = 100; location = TLRPC.TL_fileLocationToBeDeprecated().apply { volume_id = id; local_id = 6 } }
        arrive(TLRPC.TL_messageService().apply {
            this.id = 30; date = 300; peer_id = peer; from_id = peer
            action = TLRPC.TL_messageActionChatEditPhoto().also { it.photo = TLRPC.TL_photo().apply { this.id = id; dc_id = 2; access_hash = 1; sizes.add(size) } }
        })
        // Service messages appear as ChatActionCell, so the lookup filters that type.
        val cell = await("service cell") { views(chat.chatListView!!).filterIsInstance<ChatActionCell>().firstOrNull() }
        await("downloaded photo") { cell.photoImage.drawable }
        assertTrue(FileLoader.getInstance(account).getPathToAttach(size).exists())
    }

    @Test
    fun anAvatarPhotoOnTheDeviceShowsInTheChatRowAndTheHeader() {
        signInAtStandIn(account, "15550100")
        // The photo as the device keeps a profile photo: its id, local id 1.
        val file = FileLoader.getInstance(account).getPathToAttach(TLRPC.TL_photoSize().apply { location = TLRPC.TL_fileLocationToBeDeprecated().apply { volume_id = 46510; local_id = 1 } })
        file.parentFile!!.mkdirs()
        file.writeBytes(png(Color.MAGENTA))
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(incomingMessage(1, "hello", TLRPC.TL_peerUser().apply { user_id = 4651 }).apply { date = 2_000_000_100 }), true)
        settleAccount(account, 5)
        // The app opens on this account's chat list, read again from storage.
        MessagesController.getInstance(account).cleanup()
        // The user's photo_id 46510 matches the volume_id of the file written above.
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 4651; first_name = "Ada"; photo = TLRPC.TL_userProfilePhoto().apply { photo_id = 46510 } }, false)
        // The account is selected before the activity is built, so the app opens on it.
        UserConfig.selectedAccount = account
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        // Waits for the avatar's bitmap, not just for the row to exist.
        val row = await("row") { views(activity.window.decorView).filterIsInstance<DialogCell>().firstOrNull()?.takeIf { it.avatarImage.imageReceiver.bitmap != null } }
        assertEquals(Color.MAGENTA, pixel(row.avatarImage, row.avatarImage.width / 2f, row.avatarImage.height / 2f))
        val chat = ChatActivity(Bundle().apply { putLong("user_id", 4651) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        val avatar = chat.avatarContainer!!.avatarImageView
        await("header photo") { avatar.imageReceiver.bitmap }
        assertEquals(Color.MAGENTA, pixel(avatar, avatar.width / 2f, avatar.height / 2f))
        // A group's header shows the group's photo.
        MessagesController.getInstance(account).putChat(TLRPC.TL_chat().apply { id = 4652; title = "Team"; photo = TLRPC.TL_chatPhoto().apply { photo_id = 46510 } }, false)
        val group = ChatActivity(Bundle().apply { putLong("chat_id", 4652) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(group))
        await("group header photo") { group.avatarContainer!!.avatarImageView.imageReceiver.bitmap }
    }

    @Test
    fun theMapBlockShowsTheImageTheMapServerServed() {
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val asked = ArrayList<String>()
        server.createContext("/map") { exchange ->
            asked.add(exchange.requestURI.toString())
            val body = png(Color.YELLOW)
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // MAP_IMAGE_URL is global, so the finally block restores it and stops the server even when
        // an assertion fails.
        val old = BuildVars.MAP_IMAGE_URL
        try {
            BuildVars.MAP_IMAGE_URL = "http://127.0.0.1:${server.address.port}/map"
            val peer = TLRPC.TL_peerUser().apply { user_id = 4661 }
            val chat = openChatFromApp(account, 4661).also { app = it.first }.second
            arrive(incomingMessage(40, "Meet here", peer).apply {
                rich_message = TL_iv.TL_richMessage().apply {
                    blocks.add(TL_iv.pageBlockMap().apply { geo = TLRPC.TL_geoPoint().apply { lat = 52.52; _long = 13.40 }; zoom = 12; w = 200; h = 100 })
                }
            })
            val cell = cellOf(chat, "Meet")
            val map = cell.richMessageLayout!!.blocks.filterIsInstance<org.sylelin.messenger.RichMessageLayout.RichMapBlock>().single()
            await("map image") { map.imageReceiver.bitmap }
            // single() requires exactly one request, and each coordinate is printed with six
            // decimals, so 52.52 appears as 52.520000.
            assertTrue(asked.toString(), asked.single().contains("center=52.520000,13.400000"))
            assertEquals(Color.YELLOW, map.imageReceiver.bitmap!!.getPixel(1, 1))
        } finally {
            BuildVars.MAP_IMAGE_URL = old
            server.stop(0)
        }
    }
}
