/*
 * Opens a one-to-one chat the way the app does and checks what pressing in it leads to: menus for
 * links and phone numbers, the once-only text selection hint, the Quote and selection handling
 * after a long press on a word, and where the saved GIFs hint sits and how readable it is by day
 * and at night. openChat stores one user and one incoming message holding a link, then presents
 * the chat and settles the account, so chat.messages and the list's first row are that message.
 * click finds a dialog entry by its label, and longPress feeds the list a down and an up with
 * looper time between them. Each test uses its own peer id.
 */
package org.sylelin.ui.chat

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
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
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** Links pressed in a chat's messages and the chat's hints, on a chat opened as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class ChatLinksAndHintsTest {
    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    /**
     * The message is stored and the account settled before the chat is presented, so the chat
     * loads it as history. Every test then reads messages[0] or the list's first child as this
     * message.
     */
    private fun openChat(peer: Long): Pair<LaunchActivity, ChatActivity> {
        signInAtStandIn(account, "15550100")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        // One idle after setup lets the activity's posted start-up work run before any data is
        // added.
        shadowOf(Looper.getMainLooper()).idle()
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        MessagesStorage.getInstance(account).putMessages(arrayListOf<TLRPC.Message>(TLRPC.TL_message().apply {
            id = 1; date = 1000; message = "see https://example.org/a"
            peer_id = TLRPC.TL_peerUser().apply { user_id = peer }; from_id = TLRPC.TL_peerUser().apply { user_id = peer }
        }), true)
        settleAccount(account, 5)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(account, 5)
        return activity to chat
    }

    private fun click(dialog: AlertDialog, label: String) {
        // This is a depth-first search. A TextView whose text equals the label is returned;
        // otherwise each child of a ViewGroup is searched in order and the first hit wins. Views
        // that are neither yield null, and the !! below fails the test if no view carries the
        // label.
        fun find(view: View): View? = if (view is TextView && view.text == label) view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.performClick()
    }

    @Test
    fun longPressedLinkOffersItsOptionsAndCopyPutsItOnTheClipboard() {
        val (activity, chat) = openChat(4291)
        // The chat's handler is called directly rather than through a touch. It must leave a
        // dialog in visibleDialog whose Copy entry puts the link as the clipboard's first item.
        chat.didPressMessageUrl(android.text.style.URLSpan("https://example.org/a"), true, chat.messages[0], null)
        val dialog = chat.visibleDialog as AlertDialog
        click(dialog, "Copy")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://example.org/a", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aPhoneNumberOffersACall() {
        val (activity, chat) = openChat(4292)
        // The phone case is given a real message cell, where the link case passes null.
        val cell = org.sylelin.ui.Cells.ChatMessageCell(activity, account, false, null, chat.themeDelegate)
        chat.didPressMessageUrl(android.text.style.URLSpan("tel:+15550123"), false, chat.messages[0], cell)
        click(chat.visibleDialog as AlertDialog, "Call")
        // Robolectric records the started intent instead of launching it. Call must produce
        // ACTION_DIAL carrying the same tel: URI.
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_DIAL, call.action)
        assertEquals("tel:+15550123", call.data.toString())
    }

    /**
     * By default the press lands in the middle of the row; callers that need a word pass a point
     * near the text origin. Both events share the down time and the up is stamped one second
     * later. The looper advances 1000 ms between them, so any callback delayed under a second runs
     * while the finger is still down, and then 500 ms more after the lift.
     */
    private fun longPress(list: View, row: View, x: Float = row.left + row.width / 2f, y: Float = row.top + row.height / 2f) {
        val down = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
    }

    @Test
    fun theFirstLongPressOnATextMessageShowsHowToSelectTextOnce() {
        val (_, chat) = openChat(4293)
        val list = chat.chatListView!!
        // This short idle lets the list lay out its rows before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val row = list.getChildAt(0)
        longPress(list, row)
        val hint = chat.textSelectionHint!!
        assertEquals(View.VISIBLE, hint.visibility)
        assertTrue(chat.textSelectionHintWasShowed)
        // The menu is dismissed and the hint hidden by hand. The second long press could only make
        // the hint visible again if textSelectionHintWasShowed failed to stop it.
        chat.visibleDialog!!.dismiss()
        hint.visibility = View.GONE
        longPress(list, row)
        assertEquals(View.GONE, hint.visibility)
    }

    @Test
    fun theTextSelectionHintDrawsNothingOnceItHasSlidOut() {
        val (_, chat) = openChat(4297)
        val list = chat.chatListView!!
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        longPress(list, list.getChildAt(0))
        // It slides out again 3 s later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500))
        // This Canvas records each string passed to this drawText overload. An empty list means
        // the hint drew no text after sliding out.
        val drawn = ArrayList<String>()
        chat.textSelectionHint!!.draw(object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: android.graphics.Paint) { drawn.add(text) }
        })
        assertEquals(emptyList<String>(), drawn)
    }

    @Test
    fun aLongPressOnAWordOffersQuoteInTheFirstMenu() {
        val (_, chat) = openChat(4294)
        val list = chat.chatListView!!
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val row = list.getChildAt(0) as org.sylelin.ui.Cells.ChatMessageCell
        // Pressing four pixels past the cell's text origin hits the first word of the message,
        // which is why the quote must be "see".
        longPress(list, row, row.left + row.textX + 4f, row.top + row.textY + 4f)
        click(chat.visibleDialog as AlertDialog, "Quote")
        assertEquals("see", chat.replyingQuote?.text)
    }

    @Test
    fun theWordALongPressMarksIsUnmarkedOnceTheMenuIsDoneOrClosed() {
        val (_, chat) = openChat(4295)
        val list = chat.chatListView!!
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val row = list.getChildAt(0) as org.sylelin.ui.Cells.ChatMessageCell
        // The same long press is closed two ways, through Pin and by a plain dismiss. Each time,
        // the word must be selected while the menu is open and the selection helper must hold no
        // view once it closes.
        for (close in listOf<(AlertDialog) -> Unit>({ click(it, "Pin") }, { it.dismiss() })) {
            longPress(list, row, row.left + row.textX + 4f, row.top + row.textY + 4f)
            assertEquals("see", chat.textSelectionHelper.selectedText?.toString())
            close(chat.visibleDialog as AlertDialog)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(null, chat.textSelectionHelper.selectedView)
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theSavedGifsHintReadsByDayAndAtNightAndLeavesTheTypedTextClear() {
        val (activity, opened) = openChat(4296)
        var chat = opened
        // This gives the top of a view in window coordinates, so the hint's bottom and the input
        // bar's top are compared in one frame.
        fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
        try {
            // The first pass runs under the theme the app started with and the second under Night.
            // Both must show the hint wholly above the input bar and readable.
            for (night in listOf(false, true)) {
                if (night) {
                    // At Night, on a device that has not shown the hint yet, the chat opens on a three-line draft.
                    chat.finishFragment()
                    Theme.applyTheme(Theme.getTheme("Night")!!, true)
                    MessagesController.getGlobalMainSettings().edit().remove("gifhint").apply()
                    // A channel the user only reads has no input bar: no hint there, and the next chat still shows it.
                    MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = 4671; title = "Ada's news"; broadcast = true }, false)
                    val channel = ChatActivity(Bundle().apply { putLong("chat_id", 4671) }).also { it.currentAccount = account }
                    assertTrue(activity.actionBarLayout.presentFragment(channel))
                    settleAccount(account, 5)
                    // `!= true` passes both when the channel has no hint view and when the hint is
                    // not shown.
                    assertTrue("a hint over the Mute bar", channel.gifHintTextView?.isShown != true)
                    channel.finishFragment()
                    // The three-line draft makes the input bar taller when the chat opens, so the
                    // position check then tests that the hint moves up with it.
                    MediaDataController.getInstance(account).saveDraft(4296, 0, "one\ntwo\nthree", null, 0, false)
                    chat = ChatActivity(Bundle().apply { putLong("user_id", 4296) }).also { it.currentAccount = account }
                    assertTrue(activity.actionBarLayout.presentFragment(chat))
                    settleAccount(account, 5)
                }
                val hint = chat.gifHintTextView!!
                val enter = chat.chatActivityEnterView!!
                assertTrue("night $night: the hint ends at ${top(hint) + hint.height}, the input bar with ${enter.messageEditText.lineCount} line(s) starts at ${top(enter)}",
                    hint.isShown && top(hint) + hint.height <= top(enter))
                // The hint is drawn into a bitmap of its own size, and the pixel 3 px in from the
                // left at mid-height is taken as its background.
                val look = Bitmap.createBitmap(hint.width, hint.height, Bitmap.Config.ARGB_8888).also { hint.draw(Canvas(it)) }
                val back = look.getPixel(3, hint.height / 2)
                // This takes the largest WCAG contrast ratio between any pixel and that
                // background; two equal colours give 1. Reaching 4.5, the usual bar for normal
                // text, shows that some pixel, such as the text, stands out that much.
                val reads = (0 until look.width).flatMap { x -> (0 until look.height).map { y -> ColorUtils.calculateContrast(look.getPixel(x, y), back) } }.max()
                assertTrue("night $night: on ${Integer.toHexString(back)}, contrast $reads", reads >= 4.5)
            }
        } finally {
            // The theme is applied through a static call and the draft lives in the per-account
            // store, so both are restored here even when an assertion fails.
            Theme.applyTheme(Theme.getTheme("Blue")!!, false)
            MediaDataController.getInstance(account).saveDraft(4296, 0, null, null, 0, false)
        }
    }
}
