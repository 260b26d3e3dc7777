/*
 * Drives the chat screen under Robolectric for four features: quoting selected text into a reply,
 * sending a picked photo through the photo editor, getting input focus back when the attach sheet
 * closes, and the go-down button. Each test starts with openChat. It signs the account in,
 * launches LaunchActivity, stores two messages from a peer and presents a ChatActivity for that
 * peer. The test then works on the returned fragment. closeAndSignOut removes every fragment and
 * clears the account's config, so the next test starts with no chat open and the account signed
 * out.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PhotoViewer

/** The chat's zones as the chat screen builds them: the text selection's quote, the photo editor before sending. */
@RunWith(RobolectricTestRunner::class)
class ChatZonesTest {

    /**
     * Every test uses account slot 2. The same value goes to signInAtStandIn, settleAccount and
     * ChatActivity.currentAccount, so all of them act on one account.
     */
    private val account = 2
    /**
     * Set by openChat. It stays null if a test fails before launching, which is why the teardown
     * uses safe calls.
     */
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        // Removes the chat fragments this test pushed before the account's config is cleared.
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    private fun settle() = settleAccount(account, 5)

    /** Signs the account in at the stand-in, stores two messages from [peer] and opens their chat from the app's navigation. */
    private fun openChat(peer: Long): ChatActivity {
        signInAtStandIn(account, "15550100")
        // setup() takes the activity through create, start and resume. The main looper is then
        // drained, so posted start-up work has run before any data is stored.
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        shadowOf(Looper.getMainLooper()).idle()
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        MessagesStorage.getInstance(account).putMessages(ArrayList<TLRPC.Message>(listOf(1, 2).map { id ->
            TLRPC.TL_message().apply {
                this.id = id; date = 1000 + id; message = "line $id of the talk"
                peer_id = TLRPC.TL_peerUser().apply { user_id = peer }; from_id = TLRPC.TL_peerUser().apply { user_id = peer }
            }
        }), true)
        settle()
        // currentAccount is set before the fragment is presented. The test fails at once if
        // presentFragment refuses the fragment.
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settle()
        return chat
    }

    @Test
    fun quotingSelectedTextOpensTheReplyPanelWithTheQuote() {
        val chat = openChat(4461)
        // messagesDict[0] is looked up by message id, so get(2) returns the newer of the two
        // messages openChat stored.
        val message = chat.messagesDict[0].get(2)
        // Text selected in message 2's cell (as the chat's adapter makes cells), then its long-press menu's "Quote".
        val cell = ChatMessageCell(chat.parentActivity!!, account, false, null, chat.themeDelegate)
        cell.setMessageObject(message, null, false, false)
        // The cell is measured at an exact width of 720 px with unbounded height, so its text
        // layout exists when the selection is made.
        cell.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        chat.textSelectionHelper.select(cell, 5, 11)
        // selectedObject is set by hand, as a long press would set it, because
        // processSelectedOption acts on that message.
        chat.selectedObject = message
        chat.processSelectedOption(chat.OPTION_QUOTE)
        assertEquals(2, chat.replyingMessageObject?.id)
        assertEquals("2 of t", chat.replyingQuote?.text)
    }

    @Test
    fun aPickedPhotoOpensInTheEditorAndItsSendButtonSendsIt() {
        val chat = openChat(4462)
        // An 8x8 ARGB bitmap is written as a PNG to a temp file, so the picked uri points at a
        // real, decodable image.
        val file = File.createTempFile("pick", ".png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        chat.onActivityResultFragment(1, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val viewer = PhotoViewer.getInstance()
        val provider = viewer.placeProvider
        assertNotNull("the editor shows the photo", provider)
        assertTrue(viewer.isVisible)
        provider!!.sendButtonPressed(0, null, true, 0, 0, false)
        settle()
        // messages.first() is expected to be the newest message, so the sent photo is read from
        // the head of the list.
        val photo = chat.messages.first()
        assertTrue(photo.messageOwner.media is TLRPC.TL_messageMediaPhoto)
        assertTrue("the stand-in took it", photo.id > 0)
        assertTrue("the editor closed", !viewer.isVisible)
    }

    @Test
    fun theAttachSheetComesFromTheShareZoneAndGivesTheFieldItsFocusBackAsItCloses() {
        val chat = openChat(4463)
        chat.openAttachMenu()
        val sheet = chat.chatAttachAlert!!
        // The sheet must be of the ChatShareZoneCreateChatAttachViewChatAttachAlertClosure type,
        // not just any attach alert.
        assertTrue(sheet is ChatShareZoneCreateChatAttachViewChatAttachAlertClosure)
        // Focus is cleared first. The focus check after dismissal can then pass only if closing
        // the sheet gives the focus back.
        chat.chatActivityEnterView!!.editField.clearFocus()
        sheet.dismiss()
        // The looper is drained so any dismissal work posted to the main thread runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.isDismissed)
        assertTrue("the field has the focus again", chat.chatActivityEnterView!!.editField.isFocused)
    }

    @Test
    fun theGoDownButtonShowsAwayFromTheNewestMessageAndGoesBackThere() {
        val chat = openChat(4464)
        // Messages 3 to 40 are stored after the chat opened. Together with 1 and 2 the chat holds
        // 40 messages, enough for the list to scroll away from the newest.
        MessagesStorage.getInstance(account).putMessages(ArrayList<TLRPC.Message>((3..40).map { id ->
            TLRPC.TL_message().apply {
                this.id = id; date = 1000 + id; message = "line $id"
                peer_id = TLRPC.TL_peerUser().apply { user_id = 4464 }; from_id = TLRPC.TL_peerUser().apply { user_id = 4464 }
            }
        }), true)
        settle()
        // The first chat is closed and a new ChatActivity for the same peer is presented, so the
        // new list loads all 40 messages from storage.
        chat.finishFragment()
        val again = ChatActivity(Bundle().apply { putLong("user_id", 4464) }).also { it.currentAccount = account }
        assertTrue(app!!.actionBarLayout.presentFragment(again))
        settle()
        val list = again.chatListView!!
        // A large negative dy scrolls as far as the list allows. The 200 ms of main-looper time
        // then lets the button's posted update or animation run.
        list.scrollBy(0, -20000)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        // The second child of sideControlsButtonsLayout is taken as the go-down button.
        val button = again.sideControlsButtonsLayout!!.getChildAt(1)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Position 0 is expected to hold the newest message. After the click and a second of
        // looper time, the list must be back at that end.
        assertEquals(0, again.chatLayoutManager!!.findFirstVisibleItemPosition())
    }
}
