/*
 * Exercises account slots through the launched app: adding an account through the login screens,
 * switching back and logging out. Helpers flatten the view tree and poll the main looper until a
 * condition holds. UserConfig and MessagesController instances are per slot and outlive a test.
 * The teardown therefore destroys the launched activities and clears slots 0 to 2, which the tests
 * use.
 */
package org.sylelin.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.launch.AddAccountFlow
import org.sylelin.ui.login.LoginActivity

/** A second account is added through sign-in, shown, and the first one switched back to. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    /**
     * Every activity a test starts, kept so that the teardown can take each one down.
     */
    private val launched = ArrayList<ActivityController<LaunchActivity>>()

    private fun launch(): ActivityController<LaunchActivity> =
        Robolectric.buildActivity(LaunchActivity::class.java).setup().also { launched.add(it) }

    /**
     * Destroys the activities before clearing state, so none of them reacts to the cleared
     * accounts. It then empties slots 0 to 2 and selects slot 0 for the next test.
     */
    @After
    fun signOut() {
        launched.forEach { it.pause().stop().destroy() }
        for (a in 0..2) {
            UserConfig.getInstance(a).clearConfig()
            MessagesController.getInstance(a).cleanup()
        }
        UserConfig.selectedAccount = 0
    }

    /**
     * Collects the whole tree into one list, root first, by passing the same accumulator down the
     * recursion.
     */
    private fun views(view: View, into: MutableList<View> = ArrayList()): List<View> {
        into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) views(view.getChildAt(i), into)
        return into
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 20 ms, which is about two seconds
     * in all. On timeout it returns silently, and the assertion that follows reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun addAnAccountThenSwitchBack() {
        // Slots 0 and 1 are already signed in, so the new account must land in slot 2.
        UserConfig.getInstance(0).setCurrentUser(TLRPC.TL_user().apply { id = 7; first_name = "First"; self = true })
        UserConfig.getInstance(1).setCurrentUser(TLRPC.TL_user().apply { id = 8; first_name = "Second"; self = true })
        val activity = launch().get()
        val layout = activity.actionBarLayout
        // Opens the add-account flow from the current top fragment; it pushes a LoginActivity
        // bound to the free slot.
        AddAccountFlow.open(layout.lastFragment)
        val login = layout.lastFragment as LoginActivity
        assertEquals("the first free slot", 2, login.currentAccount)
        // The first shown field is the phone entry; "Next" sends the number.
        views(layout).filterIsInstance<EditText>().first { it.isShown }.setText("15550002")
        views(layout).filterIsInstance<TextView>().first { it.isShown && it.text == "Next" }.performClick()
        // The code screen is reached once a shown text mentions the number in international form.
        waitFor { views(layout).any { it is TextView && it.isShown && it.text.contains("+15550002") } }
        // Filling the code field completes sign-in without any further tap.
        views(layout).filterIsInstance<EditText>().first { it.isShown }.setText("22222")
        // Sign-in finishes asynchronously, so the test waits until slot 2 is selected.
        waitFor { UserConfig.selectedAccount == 2 }

        assertEquals(2, UserConfig.selectedAccount)
        // After sign-in, the stack holds only the new chat list, bound to slot 2, as is the
        // activity.
        assertEquals(1, layout.fragmentStack.size)
        assertEquals(2, (layout.lastFragment as MainTabsActivity).currentAccount)
        assertEquals(2, activity.componentAccount)

        // The first account has terms of service it has not accepted yet: they cover the app on the switch back.
        UserConfig.getInstance(0).unacceptedTermsOfService = TLRPC.TL_help_termsOfService().apply { text = "Be kind" }
        // Switching rebuilds the chat list for slot 0 and brings up the unaccepted terms over the
        // app.
        activity.switchToAccount(0, true)
        assertEquals(0, UserConfig.selectedAccount)
        assertEquals(0, (layout.lastFragment as MainTabsActivity).currentAccount)
        // The terms view must be shown and must carry the terms text set above.
        assertTrue(views(activity.window.decorView).any { it is org.sylelin.ui.Components.TermsOfServiceView && it.isShown && views(it).any { t -> t is TextView && t.text == "Be kind" } })
    }

    @Test
    fun logOutShowsTheOtherAccountThenSignIn() {
        // Slots 0 and 2 are signed in with slot 2 selected, and slot 2 holds one stored message
        // whose removal is checked later.
        UserConfig.getInstance(0).setCurrentUser(TLRPC.TL_user().apply { id = 7; first_name = "First"; self = true })
        UserConfig.getInstance(2).setCurrentUser(TLRPC.TL_user().apply { id = 8; first_name = "Second"; self = true })
        UserConfig.selectedAccount = 2
        org.sylelin.messenger.MessagesStorage.getInstance(2).putMessages(arrayListOf<TLRPC.Message>(org.sylelin.ui.chat.incomingMessage(1, "hi", TLRPC.TL_peerUser().apply { user_id = 9 })), true)
        val activity = launch().get()
        val layout = activity.actionBarLayout
        // Opens Settings on top of the current fragment and taps its "Log out" row.
        fun logOut() {
            layout.lastFragment!!.presentFragment(SettingsActivity())
            views(layout).filterIsInstance<org.sylelin.ui.Cells.TextCell>().first { it.isShown && it.textView.text == "Log out" }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        logOut()
        // Logging out of slot 2 falls back to slot 0, and slot 2 is no longer activated.
        assertEquals(0, UserConfig.selectedAccount)
        assertEquals(false, UserConfig.getInstance(2).isClientActivated)
        assertEquals(0, (layout.lastFragment as MainTabsActivity).currentAccount)
        // The account's stored chats went with it.
        var stored: Int? = null
        // The dialog page loads asynchronously; stored stays null until the callback runs, which
        // waitFor polls for.
        org.sylelin.messenger.MessagesStorage.getInstance(2).loadDialogsPage(50, true) { dialogs, _, _, _ -> stored = dialogs.size }
        waitFor { stored != null }
        // Zero dialogs means the logged-out slot's stored chats were deleted.
        assertEquals(0, stored)

        // With the last account logged out, the welcome screen is the only fragment left.
        logOut()
        assertTrue(layout.lastFragment is org.sylelin.ui.login.LoginWelcomeActivity)
        assertEquals(1, layout.fragmentStack.size)
    }
}
