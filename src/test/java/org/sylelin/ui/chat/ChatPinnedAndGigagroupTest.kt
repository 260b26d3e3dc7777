package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.GigagroupConvertAlert
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.LaunchActivity

/** The pinned bar's picture slot (ChatPinnedZone) and the broadcast group offer (ChatQuoteZone), on chats opened from the app. */
@RunWith(RobolectricTestRunner::class)
class ChatPinnedAndGigagroupTest {

    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        // Removes the presented chats before the config is cleared, so none is still open on the
        // account when it signs out.
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun settle() = settleAccount(account, 5)

    /** Signs the account in, stores [messages] and opens the chat [args] name from the app's navigation. */
    private fun open(args: Bundle, vararg messages: TLRPC.Message): ChatActivity {
        signInAtStandIn(account, "15550100")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        // Drains the activity's startup work on the main looper before anything is stored.
        shadowOf(Looper.getMainLooper()).idle()
        // All messages go in as one list; the settle after it lets storage finish before the chat
        // reads them.
        MessagesStorage.getInstance(account).putMessages(arrayListOf(*messages), true)
        settle()
        val chat = ChatActivity(args).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        return chat
    }

    /**
     * Collects every TextView's text depth-first, hidden or not; it only serves to list what the
     * view held when findText fails.
     */
    private fun texts(view: View): List<String> = when {
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aPinnedPhotoShowsItsPictureUnderItsSpoilerInThePinnedBar() {
        val peer = 4471L
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        val photo = TLRPC.TL_message().apply {
            id = 1; date = 1001; message = ""
            peer_id = TLRPC.TL_peerUser().apply { user_id = peer }; from_id = TLRPC.TL_peerUser().apply { user_id = peer }
            media = TLRPC.TL_messageMediaPhoto().apply {
                // The spoiler flag is what the pinned picture's blur is checked against below.
                spoiler = true
                photo = TLRPC.TL_photo().apply {
                    id = 77
                    // A single "m" size of 1000 bytes; pinnedImageSize must equal that size once
                    // the message is pinned.
                    sizes.add(TLRPC.TL_photoSize().apply { type = "m"; w = 320; h = 240; size = 1000; location = TLRPC.TL_fileLocationToBeDeprecated() })
                }
            }
        }
        val chat = open(Bundle().apply { putLong("user_id", peer) }, photo)
        // messagesDict[0].get(1) is message 1 of this chat; processSelectedOption acts on whatever
        // selectedObject holds.
        chat.selectedObject = chat.messagesDict[0].get(1)
        chat.processSelectedOption(ChatActivity.OPTION_PIN)
        settle()
        val picture = chat.pinnedMessageImageView[0]!!
        assertEquals(View.VISIBLE, picture.visibility)
        // The spoiler's blur carries over to the picture in the pinned bar.
        assertTrue(picture.hasBlur)
        assertEquals(1000, chat.pinnedImageSize)

        chat.selectedObject = chat.messagesDict[0].get(1)
        chat.processSelectedOption(ChatActivity.OPTION_UNPIN)
        settle()
        // Unpinning hides the picture and clears its location.
        assertEquals(View.GONE, picture.visibility)
        assertEquals(null, chat.pinnedImageLocation)
    }

    @Test
    fun withTwoPinsThePinnedBarsCounterStandsAfterItsTitle() {
        val peer = 4472L
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        val chat = open(Bundle().apply { putLong("user_id", peer) }, incomingMessage(1, "first", TLRPC.TL_peerUser().apply { user_id = peer }), incomingMessage(2, "second", TLRPC.TL_peerUser().apply { user_id = peer }))
        // Pins messages 1 and 2 one after the other, settling after each.
        for (id in 1..2) { chat.selectedObject = chat.messagesDict[0].get(id); chat.processSelectedOption(ChatActivity.OPTION_PIN); settle() }
        val title = chat.pinnedNameTextView[0]!!
        val counter = chat.pinnedCounterTextView!!
        assertEquals("Pinned message", title.text.toString())
        assertEquals(View.VISIBLE, counter.visibility)
        assertTrue(counter.getNumber() > 0)
        // The counter sits right after the title's text: with dp(4) being 4 px at a density of 1,
        // a title 120 px wide puts the counter at translationX 124.
        assertEquals(title.getTextWidth() + org.sylelin.messenger.AndroidUtilities.dp(4f), counter.translationX.toInt())
    }

    @Test
    fun aTapOnThePinnedBarShowsItsPinOnScreenAndTheNextTapTheOlderOne() {
        val peer = 4474L
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        // Thirty messages, ids 1..30, with texts "note 1" to "note 30".
        val chat = open(Bundle().apply { putLong("user_id", peer) }, *Array(30) { incomingMessage(it + 1, "note ${it + 1}", TLRPC.TL_peerUser().apply { user_id = peer }) })
        for (id in listOf(5, 25)) { chat.selectedObject = chat.messagesDict[0].get(id); chat.processSelectedOption(ChatActivity.OPTION_PIN); settle() }
        val bar = chat.pinnedMessageView!!.getChildAt(0) as TextView
        val list = chat.chatListView!!
        // Each pair is the message a tap must scroll to and the text the bar shows afterwards. The
        // first tap goes to pin 25 and the bar moves on to note 5; the second goes to 5 and the
        // bar comes back to note 25.
        for ((id, next) in listOf(25 to "note 5", 5 to "note 25")) {
            // Cleared first, so the assertion sees only this tap's scroll target.
            chat.chatScrollHelperCallback.scrollTo = null
            bar.performClick()
            assertEquals(id, chat.chatScrollHelperCallback.scrollTo?.id)
            assertEquals(next, bar.text.toString())
            // Twenty 50 ms steps give the scroll one second of looper time to finish.
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) }
            val row = (0 until list.childCount).map { list.getChildAt(it) }.first { rowText(it) == "note $id" }
            // The row must lie wholly inside the list's padded area.
            assertTrue("note $id at ${row.top}..${row.bottom} of ${list.paddingTop}..${list.height - list.paddingBottom}", row.top >= list.paddingTop && row.bottom <= list.height - list.paddingBottom)
        }
    }

    @Test
    fun aPinOlderThanTheLoadedPageShowsInTheBarAndATapOnItBringsItOnScreen() {
        val peer = 4475L
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        // 100 stored messages, 5 pinned: the chat opens on the newest 30.
        val chat = open(Bundle().apply { putLong("user_id", peer) }, *Array(100) { incomingMessage(it + 1, "note ${it + 1}", TLRPC.TL_peerUser().apply { user_id = peer }).apply { pinned = it == 4 } })
        val bar = chat.pinnedMessageView!!.getChildAt(0) as TextView
        assertTrue(bar.isShown)
        // pinned is set on index 4, which is message id 5 and lies below the newest 30 loaded, yet
        // the bar still names it.
        assertEquals("note 5", bar.text.toString())
        val at = IntArray(2).also { bar.getLocationInWindow(it) }
        val t = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            // A down and an up at the bar's centre, sent through the window's decor view so they
            // pass through the same dispatch as a finger's.
            app!!.window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, at[0] + bar.width / 2f, at[1] + bar.height / 2f, 0))
        val list = chat.chatListView!!
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { rowText(it) == "note 5" }
        // A 15 s wall-clock limit. Each pass settles one round and advances the looper 100 ms
        // until row 5 is loaded and the scroll animation has stopped; after that the loop gives up
        // and the assertion below reports the failure.
        val end = System.currentTimeMillis() + 15_000
        while ((row() == null || chat.chatScrollHelper!!.isAnimating()) && System.currentTimeMillis() < end) {
            settleAccount(account, 1)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
        val row = row() ?: throw AssertionError("note 5 not in the list")
        assertTrue("note 5 at ${row.top}..${row.bottom} of ${list.paddingTop}..${list.height - list.paddingBottom}", row.top >= list.paddingTop && row.bottom <= list.height - list.paddingBottom)
    }

    @Test
    fun aFullGroupIsOfferedTheBroadcastGroupAndPuttingItOffDropsTheSuggestion() {
        val chatId = 4472L
        val controller = MessagesController.getInstance(account)
        controller.putChat(TLRPC.TL_channel().apply { id = chatId; title = "Big group"; megagroup = true; creator = true }, false)
        // The full chat carries the CONVERT_GIGAGROUP suggestion, and with it the chat opens with
        // the offer sheet; megagroup and creator are set on the chat itself.
        controller.putChatFull(TLRPC.TL_channelFull().apply { id = chatId; pending_suggestions.add("CONVERT_GIGAGROUP") })
        val chat = open(Bundle().apply { putLong("chat_id", chatId) }, TLRPC.TL_message().apply {
            id = 1; date = 1001; message = "welcome"
            peer_id = TLRPC.TL_peerChannel().apply { channel_id = chatId }
        })
        val sheet = chat.visibleDialog as GigagroupConvertAlert
        val notNow = findText(sheet.containerView, "Not now")
        notNow.performClick()
        settle()
        assertFalse(sheet.isShowing)
        assertFalse(controller.getChatFull(chatId)!!.pending_suggestions.contains("CONVERT_GIGAGROUP"))
        assertEquals("CONVERT_GIGAGROUP", org.sylelin.tgnet.ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_help_dismissSuggestion>().last().suggestion)
        assertEquals(UndoView.ACTION_GIGAGROUP_CANCEL, chat.undoView!!.currentAction)
    }

    /**
     * Depth-first search for a TextView with exactly this text. A child subtree without a match
     * throws, runCatching swallows that and the loop tries the next child, while the first match
     * returns up through every level. With no match anywhere, the AssertionError lists the
     * subtree's texts.
     */
    private fun findText(view: View, text: String): View {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) runCatching { return findText(view.getChildAt(i), text) }
        throw AssertionError("no \"$text\" in ${texts(view)}")
    }

    @Test
    fun convertingTheGroupReachesTheStandInAndMakesItABroadcastGroup() {
        val chatId = 4473L
        val controller = MessagesController.getInstance(account)
        controller.putChat(TLRPC.TL_channel().apply { id = chatId; title = "Huge group"; megagroup = true; creator = true }, false)
        controller.putChatFull(TLRPC.TL_channelFull().apply { id = chatId; pending_suggestions.add("CONVERT_GIGAGROUP") })
        val chat = open(Bundle().apply { putLong("chat_id", chatId) }, TLRPC.TL_message().apply {
            id = 1; date = 1001; message = "welcome"
            peer_id = TLRPC.TL_peerChannel().apply { channel_id = chatId }
        })
        // Accepting the offer sends channels.convertToGigagroup for this chat; after settling, the
        // stored chat is a gigagroup and the undo view shows success.
        findText((chat.visibleDialog as GigagroupConvertAlert).containerView, "Convert to broadcast group").performClick()
        settle()
        assertEquals(chatId, org.sylelin.tgnet.ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_channels_convertToGigagroup>().last().channel.channel_id)
        assertTrue(controller.getChat(chatId)!!.gigagroup)
        assertEquals(UndoView.ACTION_GIGAGROUP_SUCCESS, chat.undoView!!.currentAction)
    }
}
