/*
 * Opens chats from LaunchActivity and drives message cells with synthetic touch events to check
 * media and button behaviour. It covers songs and voice notes playing under the player bar, a
 * video opening in an outside viewer, a reply header jumping to an older message, reactions,
 * giveaway and comment buttons, polls with a place and a photo, and sticker sizing. New messages
 * come in through processUpdates in arrive, which returns the cell on screen, and tap, gesture and
 * cellOf find and touch cells. Playback loops advance the main looper in 50 ms steps while real
 * time passes for the player, and treat requests in the connection's received list as proof of
 * downloads and listen reports.
 */
package org.sylelin.ui.chat

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** What the message cells of a chat opened from the app do: audio, reactions, invoices, polls, giveaways, comments, stickers. */
@RunWith(RobolectricTestRunner::class)
class MessageMediaJobsTest {

    /**
     * All tests share account slot 2, so requests logged in its connection's received list can
     * carry over from one test to the next. The reactions test clears that list for this reason.
     */
    private val account = 2
    /**
     * Set from the pair openChatFromApp returns, or set directly by the group test. It is read for
     * the fragment stack and for started activities.
     */
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        // Stops any song a test left playing. selectedAccount goes back to 0 because the giveaway
        // test switches it to this account.
        MediaController.getInstance().cleanupPlayer(false, true)
        UserConfig.selectedAccount = 0
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The pair's first element is kept as app, and the second, the chat, is returned.
     */
    private fun openChat(peer: Long): ChatActivity = openChatFromApp(account, peer).let { app = it.first; it.second }

    /** [message] arrives in [chat] from the server; returns the cell that shows it. */
    private fun arrive(chat: ChatActivity, message: TLRPC.Message): ChatMessageCell {
        // The message is delivered as a TL_updates holding one TL_updateNewMessage, the same path
        // a server push takes. The 100 ms of main-looper time that follows lets the list add its
        // cell.
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { this.message = message }) }, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // cellOf throws if the message has no laid-out cell, so a message that arrives but is not
        // shown fails here.
        return cellOf(chat, message.id)
    }

    private fun tap(view: View, x: Float, y: Float) {
        // Down and up share one down time and one point, 50 ms apart, far short of a long press.
        // The idle afterwards runs the click's posted handlers.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** A song of [seconds] of silence (8 kHz mono 16-bit WAV) kept on the chat servers, as a document. */
    private fun songOnServer(title: String, seconds: Int): TLRPC.Document {
        // 16-bit mono at 8000 Hz is 16000 bytes a second. So 4 seconds give 64000 data bytes, and
        // with the 44-byte header a 64044-byte buffer. The buffer starts zeroed, so the samples
        // are silence.
        val data = 8000 * 2 * seconds
        val b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        // Writes a standard PCM WAV header: RIFF size 36 plus the data size (64036 for 4 s), a
        // 16-byte fmt chunk, format 1, one channel, 8000 Hz, byte rate 16000, block align 2 and 16
        // bits per sample, then the data chunk's size.
        b.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(data)
        val bytes = b.array()
        return TLRPC.TL_document().apply {
            // The id comes from ConnectionsManager.storeFile(bytes). The assertions below match
            // getFile and listen-report requests against that id, and size counts the header too.
            id = ConnectionsManager.storeFile(bytes); access_hash = 4; dc_id = 2; size = bytes.size.toLong(); mime_type = "audio/wav"
            attributes.add(TLRPC.TL_documentAttributeAudio().apply { this.title = title; performer = "Ada"; duration = seconds.toDouble() })
        }
    }

    @Test
    fun twoSongsOfAMessagePlayOneAfterTheOtherUnderThePlayerBar() {
        val chat = openChat(4401)
        // The player is cleaned up first, so nothing from an earlier test counts as playing.
        MediaController.getInstance().cleanupPlayer(false, true)
        val first = songOnServer("Prelude", 4)
        val second = songOnServer("Fugue", 4)
        val message = incomingMessage(70, "Two songs", TLRPC.TL_peerUser().apply { user_id = 4401 }).apply {
            // Both songs sit in a rich message as two pageBlockAudio blocks that refer to the
            // documents by id, and the documents travel with the message.
            rich_message = TL_iv.TL_richMessage().apply {
                blocks.add(TL_iv.pageBlockAudio().apply { audio_id = first.id })
                blocks.add(TL_iv.pageBlockAudio().apply { audio_id = second.id })
                documents.add(first)
                documents.add(second)
            }
        }
        val cell = arrive(chat, message)
        // The first block's play button: 16dp in and 9dp down, 44dp wide, inside the block's padding.
        val rich = cell.richMessageLayout!!
        // The button is 16dp in and 44dp wide, so its centre is 16 + 22 = 38dp right of the
        // block's left padding and 9 + 22 = 31dp below its top. Subtracting padLeft from textX
        // moves from the text start back to the layout's edge.
        val pad = rich.blocks[0].padding
        val playX = (cell.textX - rich.padLeft + pad.left + dp(38)).toFloat()
        val playY = (cell.textY + pad.top + dp(31)).toFloat()
        tap(cell, playX, playY)

        val log = ConnectionsManager.getInstance(account).received
        // A song counts as listened once a TL_messages_reportMusicListen carrying its document id
        // has been sent.
        fun reported(song: TLRPC.Document) = log.any { it is TLRPC.TL_messages_reportMusicListen && it.id.id == song.id }
        val played = HashSet<String?>()
        // The loop stops when both songs are reported or after 60 s of real time. The assertions
        // that follow then show which step did not happen.
        val deadline = System.currentTimeMillis() + 60000
        var stoppedAt = 0L
        while (!(reported(first) && reported(second)) && System.currentTimeMillis() < deadline) {
            // Each turn advances the main looper by 50 ms and sleeps 5 ms of real time, so the
            // player's own threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
            val playing = MediaController.getInstance().playingMessageObject
            // A title is recorded only while the player bar's wrapper is visible, so the set shows
            // that each song played under the bar.
            if (playing != null && chat.fragmentContextViewWrapper!!.visibility == View.VISIBLE) played.add(playing.getMusicTitle(false))
            // Robolectric's audio output takes a whole file at once: under load the player can reach a song's end
            // before it reports playing, so nothing counts as listened. The user then plays the songs again.
            if (playing != null) stoppedAt = 0L
            else if (stoppedAt == 0L) stoppedAt = System.currentTimeMillis()
            else if (System.currentTimeMillis() - stoppedAt > 3000) { stoppedAt = 0L; tap(cell, playX, playY) }
        }
        // Each song was downloaded, played with the bar over the chat, and reported once played long enough.
        assertEquals(setOf("Prelude", "Fugue"), played)
        // Checks that the second song was fetched by a getFile on its document id.
        assertTrue(log.any { it is TLRPC.TL_upload_getFile && (it.location as? TLRPC.TL_inputDocumentFileLocation)?.id == second.id })
        assertTrue(reported(first) && reported(second))
    }

    /** A message of [id] in [peer]'s chat carrying [document]. */
    private fun fileMessage(id: Int, peer: Long, document: TLRPC.Document) = incomingMessage(id, "", TLRPC.TL_peerUser().apply { user_id = peer }).apply {
        // The document is carried as TL_messageMediaDocument media on an otherwise empty message.
        media = TLRPC.TL_messageMediaDocument().apply { this.document = document }
    }

    @Test
    fun aSongMessageDownloadsOnATapAndPlaysUnderThePlayerBarWithItsListenReport() {
        val chat = openChat(4408)
        MediaController.getInstance().cleanupPlayer(false, true)
        val song = songOnServer("Aria", 4)
        val cell = arrive(chat, fileMessage(75, 4408, song))
        // Before any download, the cell's selectable text is the music line, then the size from
        // formatFileSize and a Download action.
        assertEquals("Music: Ada \u2013 Aria\n${org.sylelin.messenger.AndroidUtilities.formatFileSize(song.size)} \u00b7 Download", cell.getSelectableText().toString())
        val log = ConnectionsManager.getInstance(account).received
        val bar = chat.fragmentContextView!!
        var barShown = false
        val deadline = System.currentTimeMillis() + 60000
        var stoppedAt = 0L
        // A tap just inside the text origin starts the download.
        tap(cell, cell.textX + 5f, cell.textY + 5f)
        while (log.none { it is TLRPC.TL_messages_reportMusicListen && it.id.id == song.id } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
            val playing = MediaController.getInstance().playingMessageObject
            // The bar counts only when it is shown with a height and its first child reads the
            // title, then the performer.
            if (playing != null && bar.isShown && bar.height > 0 && (bar.getChildAt(0) as android.widget.TextView).text == "Aria \u2013 Ada") barShown = true
            // As in the rich songs' test: a song that ended before it counted as playing is played again.
            if (playing != null) stoppedAt = 0L
            else if (stoppedAt == 0L) stoppedAt = System.currentTimeMillis()
            else if (System.currentTimeMillis() - stoppedAt > 3000) { stoppedAt = 0L; tap(cellOf(chat, 75), cell.textX + 5f, cell.textY + 5f) }
        }
        assertTrue(log.any { it is TLRPC.TL_upload_getFile && (it.location as? TLRPC.TL_inputDocumentFileLocation)?.id == song.id })
        assertTrue("the player bar showed the song", barShown)
        assertTrue(log.any { it is TLRPC.TL_messages_reportMusicListen && it.id.id == song.id })
    }

    @Test
    fun aVoiceMessagePlaysUnderABarNamingItAndAVideoOpensOnATap() {
        val chat = openChat(4409)
        MediaController.getInstance().cleanupPlayer(false, true)
        // Here songOnServer only supplies stored bytes. Its audio attribute is replaced by a voice
        // or video attribute and its mime type is changed, so each 1-second file is 16044 bytes.
        val voice = songOnServer("", 1).apply { attributes.clear(); attributes.add(TLRPC.TL_documentAttributeAudio().apply { this.voice = true; duration = 1.0 }); mime_type = "audio/ogg" }
        val video = songOnServer("", 1).apply { attributes.clear(); attributes.add(TLRPC.TL_documentAttributeVideo().apply { w = 8; h = 8; duration = 1.0 }); mime_type = "video/mp4" }
        val cell = arrive(chat, fileMessage(76, 4409, voice))
        tap(cell, cell.textX + 5f, cell.textY + 5f)
        val deadline = System.currentTimeMillis() + 20000
        // Settles the account once per pass until message 76 plays or 20 s pass.
        while (MediaController.getInstance().playingMessageObject?.id != 76 && System.currentTimeMillis() < deadline) settleAccount(account, 1)
        assertEquals(76, MediaController.getInstance().playingMessageObject?.id)
        idle()
        // The player bar names the voice message and its sender.
        assertEquals("Ada \u2013 Voice message", (chat.fragmentContextView!!.getChildAt(0) as android.widget.TextView).text.toString())
        // The voice note is stopped, so no audio is playing when the video is tapped.
        MediaController.getInstance().cleanupPlayer(false, true)
        // The video downloads, then opens in the system's player, which reads it through the app's FileProvider.
        arrive(chat, fileMessage(77, 4409, video)).let { tap(it, it.textX + 5f, it.textY + 5f) }
        var view: android.content.Intent? = null
        // Spends up to 50 settle passes waiting for the app to start an activity.
        // nextStartedActivity consumes the intent it returns.
        for (i in 0 until 50) { view = shadowOf(app!!).nextStartedActivity; if (view != null) break; settleAccount(account, 1) }
        // The intent must be ACTION_VIEW with type video/mp4 and a content uri, not a file uri.
        assertEquals(listOf(android.content.Intent.ACTION_VIEW, "video/mp4", "content"), listOf(view!!.action, view.type, view.data!!.scheme))
        // Reading the uri back through the content resolver must give the whole file, 16044 bytes
        // for this video.
        assertEquals(video.size, app!!.contentResolver.openInputStream(view.data!!)!!.readBytes().size.toLong())
        // Once the video has opened, the cell's action reads Open instead of Download.
        assertEquals("Video\n${org.sylelin.messenger.AndroidUtilities.formatFileSize(video.size)} \u00b7 Open", cellOf(chat, 77).getSelectableText().toString())
    }

    @Test
    fun aGroupMessageShowsItsSenderAndAReplyItsHeaderWhoseTapGoesToTheAnsweredMessage() {
        // This test builds its own chat because it stores group messages before launching the
        // activity.
        signInAtStandIn(account, "15550100")
        val messages = MessagesController.getInstance(account)
        messages.putChat(TLRPC.TL_chat().apply { id = 4410; title = "Lab" }, false)
        messages.putUser(TLRPC.TL_user().apply { id = 7; first_name = "Marie" }, false)
        // A lambda, so each message gets its own TL_peerChat instance.
        val group = { TLRPC.TL_peerChat().apply { chat_id = 4410 } }
        val stored = arrayListOf<TLRPC.Message>(incomingMessage(10, "What is radium?", group()))
        // The answered message is older than the first page the chat loads.
        for (i in 11..45) stored.add(incomingMessage(i, "note $i", group()))
        // Message 46 answers message 10 through a reply header that names only its id.
        stored.add(incomingMessage(46, "An element", group()).apply { reply_to = TLRPC.TL_messageReplyHeader().apply { reply_to_msg_id = 10 } })
        org.sylelin.messenger.MessagesStorage.getInstance(account).putMessages(stored, true)
        app = org.robolectric.Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val chat = ChatActivity(android.os.Bundle().apply { putLong("chat_id", 4410) }).also { it.currentAccount = account }
        assertTrue(app!!.actionBarLayout.presentFragment(chat))
        settleAccount(account, 5)
        val reply = cellOf(chat, 46)
        // Reads the reply's sender name, the quoted sender and the quoted text from the cell's
        // layouts. A null layout would show up as "null".
        assertEquals(listOf("Marie", "Marie", "What is radium?"), listOf(reply.nameLayout, reply.replyNameLayout, reply.replyTextLayout).map { it?.text.toString() })
        // Confirms message 10 is not loaded yet, so the jump below has to fetch it.
        assertTrue(chat.messagesDict[0].get(10) == null)
        tap(reply, reply.replyRect.centerX(), reply.replyRect.centerY())
        settleAccount(account, 5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // cellOf(chat, 10) fails unless message 10 is now loaded and on screen.
        assertEquals(10, cellOf(chat, 10).getMessageObject()!!.id)
    }

    private fun gesture(list: View, row: View, vararg steps: Pair<Int, Long>) {
        // Touches land at the row's centre in the list's coordinates, because the events go to the
        // list, not the row.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        for ((action, at) in steps) {
            // Every event is stamped t + at. Down events also take that time as their down time.
            list.dispatchTouchEvent(MotionEvent.obtain(if (action == MotionEvent.ACTION_DOWN) t + at else t, t + at, action, x, y, 0))
            // When the gesture ends after 500 ms, a second of looper time follows each event, so
            // the long-press callback fires between down and up.
            if (steps.last().second > 500) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        }
        idle()
    }

    private fun cellOf(chat: ChatActivity, id: Int): ChatMessageCell {
        val list = chat.chatListView!!
        // Only attached ChatMessageCell children are searched. first throws NoSuchElementException
        // when no visible cell shows the id.
        return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<ChatMessageCell>().first { it.getMessageObject()?.id == id }
    }

    @Test
    fun reactionsFromADoubleTapAndTheMenuShowOnTheMessageAndATapTakesOneBack() {
        // Only this test's requests: an earlier test's double tap on account 2 sent a reaction too.
        ConnectionsManager.getInstance(account).received.clear()
        val chat = openChat(4402)
        val list = chat.chatListView!!
        // A double tap reacts with the thumbs up.
        gesture(list, cellOf(chat, 1), MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_UP to 30L, MotionEvent.ACTION_DOWN to 100L, MotionEvent.ACTION_UP to 130L)
        settleAccount(account, 3)
        // The long-pressed message's menu offers reactions: the heart is added.
        gesture(list, cellOf(chat, 1), MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_UP to 1000L)
        // The reaction strip is the single ReactionsContainerLayout in the menu dialog's view
        // tree, found through tree().
        val strip = chat.visibleDialog!!.window!!.decorView.tree().filterIsInstance<org.sylelin.ui.Components.ReactionsContainerLayout>().single()
        strip.tree().filterIsInstance<android.widget.TextView>().first { it.text == "\u2764" }.performClick()
        settleAccount(account, 3)
        val sent = ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_messages_sendReaction>()
        // The first request carries only the thumbs up and the second carries both, so adding the
        // heart sends the user's full set of reactions.
        assertEquals(listOf(listOf("\uD83D\uDC4D"), listOf("\uD83D\uDC4D", "\u2764")), sent.map { r -> r.reaction.map { it.emoticon } })
        // Maps each reaction's emoticon to its count in the message's stored reactions, or to an
        // empty map when there are none.
        fun shown() = chat.messages.first { it.id == 1 }.messageOwner.reactions?.results.orEmpty().associate { it.reaction.emoticon to it.count }
        assertEquals(mapOf("\uD83D\uDC4D" to 1, "\u2764" to 1), shown())
        // The chips sit in a row at the bubble's bottom: a long press on the first opens its popup, a tap takes it back.
        var cell = cellOf(chat, 1)
        // The first chip is taken 12dp right of the text start and 26dp above the cell's bottom.
        val chipX = (cell.textX + dp(12)).toFloat()
        val chipY = (cell.height - dp(26)).toFloat()
        val t = SystemClock.uptimeMillis()
        // A down, a second of looper time, then an up at the same spot make a long press on the
        // chip, which opens its scrim popup.
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, chipX, chipY, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, chipX, chipY, 0))
        idle()
        assertTrue(chat.scrimPopupWindow != null)
        chat.scrimPopupWindow!!.dismiss()
        // The cell is looked up again after the popup closes, before the tap.
        cell = cellOf(chat, 1)
        tap(cell, chipX, chipY)
        settleAccount(account, 3)
        // Tapping the chip takes the thumbs up back, so the last request carries only the heart
        // and the message's counts drop to the heart alone.
        assertEquals(listOf("\u2764"), ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_messages_sendReaction>().last().reaction.map { it.emoticon })
        assertEquals(mapOf("\u2764" to 1), shown())
    }

    @Test
    fun aPostsGiveawayChatAndCommentButtonsOpenThatChatAndTheComments() {
        val chat = openChat(4403)
        val messages = MessagesController.getInstance(account)
        // 4404 is the giveaway's channel, and 4405 is the megagroup that holds the post's
        // comments.
        messages.putChat(TLRPC.TL_channel().apply { id = 4404; title = "Prize channel" }, false)
        messages.putChat(TLRPC.TL_channel().apply { id = 4405; title = "Comments"; megagroup = true }, false)
        // Comment 9 in 4405 replies to 72, the id the post below gets, so the comments view has
        // one entry.
        org.sylelin.messenger.MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(incomingMessage(9, "first comment", TLRPC.TL_peerChannel().apply { channel_id = 4405 }).apply {
            reply_to = TLRPC.TL_messageReplyHeader().apply { reply_to_msg_id = 72 } }), true)
        val giveaway = arrive(chat, incomingMessage(71, "", TLRPC.TL_peerUser().apply { user_id = 4403 }).apply {
            media = TLRPC.TL_messageMediaGiveaway().apply { channels.add(4404L) }
        })
        assertEquals("Giveaway", giveaway.getSelectableText().toString())
        // Each chip row sits at its bubble's bottom: the giveaway's channel opens that channel (on the account in use).
        UserConfig.selectedAccount = account
        tap(giveaway, (giveaway.textX + dp(12)).toFloat(), (giveaway.height - dp(26)).toFloat())
        val stack = app!!.actionBarLayout.fragmentStack
        // A channel's dialog id is the negative of its id, so 4404 is expected as -4404.
        assertEquals(-4404L, (stack.last() as ChatActivity).dialog_id)
        // The channel is closed, so the later tap on the post pushes onto the chat again.
        stack.last().finishFragment()
        idle()
        // A post's comment button opens its comments once they have loaded.
        val post = arrive(chat, incomingMessage(72, "a post", TLRPC.TL_peerUser().apply { user_id = 4403 }).apply {
            // The replies header marks one comment held in channel 4405, which gives the post its
            // comment button.
            replies = TLRPC.TL_messageReplies().apply { comments = true; channel_id = 4405; this.replies = 1 }
        })
        tap(post, (post.textX + dp(12)).toFloat(), (post.height - dp(26)).toFloat())
        settleAccount(account, 5)
        // stack is the live fragment stack, so its last element is now the comments chat.
        val comments = stack.last() as ChatActivity
        assertEquals(-4405L, comments.dialog_id)
        assertEquals(listOf("first comment"), comments.messages.map { it.messageText.toString() })
    }

    @Test
    fun aPollShowsItsQuestionAndAnswersAndItsPlaceOpensOnTheMap() {
        val chat = openChat(4406)
        val poll = incomingMessage(73, "", TLRPC.TL_peerUser().apply { user_id = 4406 }).apply {
            media = TLRPC.TL_messageMediaPoll().apply {
                // The poll carries the geo point 47.5, 19.0, which the map's message must keep.
                geo = TLRPC.TL_geoPoint().apply { lat = 47.5; _long = 19.0 }
                this.poll = TLRPC.TL_poll().apply {
                    question = TLRPC.TL_textWithEntities().apply { text = "Lunch?" }
                    for (a in listOf("Soup", "Salad")) answers.add(TLRPC.TL_pollAnswer().apply { text = TLRPC.TL_textWithEntities().apply { text = a } })
                }
            }
        }
        val cell = arrive(chat, poll)
        val text = cell.getSelectableText().toString()
        // The full text is the failure message, so a missing question or answer shows what the
        // cell did contain.
        assertTrue(text, listOf("Lunch?", "Soup", "Salad").all { text.contains(it) })
        // The poll's place: its chip opens the map at it.
        tap(cell, (cell.textX + dp(12)).toFloat(), (cell.height - dp(26)).toFloat())
        val map = app!!.actionBarLayout.fragmentStack.last() as org.sylelin.ui.LocationActivity
        assertEquals(47.5, map.messageObject!!.messageOwner.media.geo.lat, 0.0)
    }

    @Test
    fun aPollsPhotoDownloadsOnATapAndOpensInTheViewer() {
        val chat = openChat(4411)
        val image = java.io.ByteArrayOutputStream().also { android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val photo = TLRPC.TL_photo().apply {
            // The photo has one size, type x, 4 by 4 px, with the PNG's byte count. Its id comes
            // from storeFile, like the songs'.
            id = ConnectionsManager.storeFile(image); access_hash = 5; dc_id = 2; file_reference = ByteArray(0)
            sizes.add(TLRPC.TL_photoSize().apply { type = "x"; w = 4; h = 4; size = image.size; location = TLRPC.TL_fileLocationToBeDeprecated().apply { volume_id = 44110; local_id = 1 } })
        }
        val cell = arrive(chat, incomingMessage(78, "", TLRPC.TL_peerUser().apply { user_id = 4411 }).apply {
            media = TLRPC.TL_messageMediaPoll().apply {
                this.photo = photo
                poll = TLRPC.TL_poll().apply { question = TLRPC.TL_textWithEntities().apply { text = "Which?" } }
            }
        })
        tap(cell, (cell.textX + dp(12)).toFloat(), (cell.height - dp(26)).toFloat())
        val viewer = org.sylelin.ui.PhotoViewer.getInstance()
        // A getFile with a TL_inputPhotoFileLocation shows that the photo was downloaded.
        val asked = { ConnectionsManager.getInstance(account).received.any { it is TLRPC.TL_upload_getFile && it.location is TLRPC.TL_inputPhotoFileLocation } }
        val end = System.currentTimeMillis() + 10_000
        // Settles until the viewer is visible and the download has been asked for, or until 10 s
        // pass.
        while (!(viewer.isVisible && asked()) && System.currentTimeMillis() < end) settleAccount(account, 1)
        try {
            assertTrue(asked())
            assertTrue(viewer.isVisible)
        } finally {
            // The viewer is destroyed even when an assertion fails, so it is not left open for
            // later tests.
            viewer.destroyPhotoViewer()
        }
    }

    @Test
    fun aStickerDrawsAtTheSizeTheGeneralPageSets() {
        val chat = openChat(4407)
        // The General page's slider at its largest step.
        org.sylelin.tweaks.ChatsConfig.setStickerSizeIndex(2)
        // The finally block puts the slider back at step 1 whatever happens, so later tests see
        // the usual size.
        try {
            val sticker = arrive(chat, incomingMessage(74, "", TLRPC.TL_peerUser().apply { user_id = 4407 }).apply {
                media = TLRPC.TL_messageMediaDocument().apply {
                    document = TLRPC.TL_document().apply {
                        // A webp document with a sticker attribute is shown as a sticker.
                        id = 7401; access_hash = 1; dc_id = 2; size = 100; mime_type = "image/webp"
                        attributes.add(TLRPC.TL_documentAttributeSticker().apply { alt = "\uD83D\uDE00" })
                    }
                }
            })
            // At step 2 the sticker is expected at dp(160) scaled by 1.3 and cut to whole pixels,
            // for example 208 where dp(160) is 160. The next check requires it to be square.
            assertEquals((dp(160) * 1.3f).toInt().toFloat(), sticker.photoImage.imageWidth, 0f)
            assertEquals(sticker.photoImage.imageWidth, sticker.photoImage.imageHeight, 0f)
            // A sticker adds no selectable text.
            assertEquals("", sticker.getSelectableText().toString())
        } finally {
            org.sylelin.tweaks.ChatsConfig.setStickerSizeIndex(1)
        }
    }
}

/** This view and every view in its tree. */
private fun View.tree(): List<View> = listOf(this) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())
