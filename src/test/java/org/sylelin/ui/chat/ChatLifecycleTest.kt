/*
 * Drives an opened chat through an activity pause and resume, and through the check it makes when
 * a restricted group opens. Each test signs in account 2, builds LaunchActivity through a
 * Robolectric controller and presents a ChatActivity on the action bar layout. The draft test
 * follows typed text into the draft store on pause and back into the field on resume. The group
 * test declines the dialog shown on open and expects the chat to be finished and gone from the
 * fragment stack.
 */
package org.sylelin.ui.chat

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** An opened chat's lifecycle through ChatLifecycleHostAdapter and ChatLifecycleZone: the draft kept on pause, the sensitive check on open. */
@RunWith(RobolectricTestRunner::class)
class ChatLifecycleTest {
    private val account = 2
    private val peer = 4301L
    /**
     * This holds the controller rather than the activity because the draft test calls pause() and
     * resume() on it.
     */
    private var app: ActivityController<LaunchActivity>? = null

    @After
    fun closeAndSignOut() {
        // Saving a null draft for the peer clears what the draft test stored, since the
        // per-account MediaDataController instance is shared with later tests.
        MediaDataController.getInstance(account).saveDraft(peer, 0, null, null, 0, false)
        app?.get()?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    @Test
    fun leavingTheAppKeepsTheTypedTextAsTheDraftAndComingBackPutsItInTheField() {
        signInAtStandIn(account, "15550193")
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        app = controller
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Lea" }, false)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        assertTrue(controller.get().actionBarLayout.presentFragment(chat))
        settleAccount(account, 2)
        val enter = chat.chatActivityEnterView!!
        enter.messageEditText.setText("see you at noon")

        // Pausing is what must write the draft, so the draft is read back from the store and not
        // from the field.
        controller.pause()
        assertEquals("see you at noon", MediaDataController.getInstance(account).getDraft(peer, 0)?.message)

        // The field is emptied before resume, so the assertion that follows can only pass if
        // resume puts the draft text back.
        enter.messageEditText.setText("")
        controller.resume()
        assertEquals("see you at noon", enter.messageEditText.text.toString())
    }

    @Test
    fun aGroupMarkedSensitiveAsksFirstAndDecliningClosesIt() {
        signInAtStandIn(account, "15550194")
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        app = controller
        val group = TLRPC.TL_chat().apply {
            id = 4302; title = "Night photos"
            restriction_reason.add(TLRPC.TL_restrictionReason().apply { platform = "all"; reason = "sensitive"; text = "" })
        }
        MessagesController.getInstance(account).putChat(group, false)
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", 4302) }).also { it.currentAccount = account }
        assertTrue(controller.get().actionBarLayout.presentFragment(chat))
        // Idling runs the main thread's posted work before visibleDialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        val ask = chat.visibleDialog as AlertDialog
        // Declining goes through the negative button. The looper is idled again so the close can
        // finish before the fragment stack is checked.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(chat.isFinished)
        assertFalse(controller.get().actionBarLayout.fragmentStack.contains(chat))
    }
}
