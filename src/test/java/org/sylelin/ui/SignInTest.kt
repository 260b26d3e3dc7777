/*
 * Signs in through LaunchActivity end to end: phone number, code, then the main tabs.
 * ConnectionsManager answers on its own thread and records the device the client presented. Each
 * test finds shown TextViews and EditTexts in the action bar layout to drive the UI, and waits
 * with waitFor, which drains the main looper between sleeps so replies posted from that thread
 * arrive. The teardown drops the connection's user, clears account 0 and restores the Blue theme,
 * because these singletons keep their state between tests. One test also measures field contrast
 * under the Night theme with real drawing.
 */
package org.sylelin.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.login.LoginParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.login.LoginActivity

/** Sign-in through the network stand-in: phone, code, then the chat list, also after a restart. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @After
    fun signOut() {
        // Runs even when a test fails. One test leaves Night applied, so Blue is restored for the
        // rest.
        ConnectionsManager.getInstance(0).currentUser = null
        UserConfig.getInstance(0).clearConfig()
        MessagesController.getInstance(0).cleanup()
        Theme.applyTheme(Theme.getTheme("Blue")!!, false)
    }

    private fun views(view: View, into: MutableList<View> = ArrayList()): List<View> {
        into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) views(view.getChildAt(i), into)
        return into
    }

    /**
     * Texts of the shown TextViews in tree order, EditTexts included since they are TextViews.
     */
    private fun shownTexts(root: View) = views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** Lets the stand-in's thread answer and the main looper deliver it, until [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        // Up to 100 rounds of 20 ms, about two seconds. The idle after the loop runs only on
        // timeout, delivering anything that arrived during the last sleep.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the first EditText, by default only among shown ones; with visible false a hidden
     * field may match. Throws NoSuchElementException when none does.
     */
    private fun field(root: View, visible: Boolean = true) = views(root).filterIsInstance<EditText>().first { !visible || it.isShown }

    @Test
    fun phoneAndCodeSignInAndShowTheChatListAfterARestart() {
        // An empty account: a user an earlier test signed in, left in its storage, would come back as the signed-in one.
        org.sylelin.ui.chat.forgetAccount(0)
        // The module choice was made on an earlier run, so no setup screen opens over the chat list.
        org.sylelin.modules.ModuleSetup.markChosen()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val layout = activity.actionBarLayout
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(layout.lastFragment is LoginActivity)

        field(layout).setText("15551234")
        views(layout).filterIsInstance<TextView>().first { it.isShown && it.text == "Next" }.performClick()
        // The next page shows the number with a plus sign once the phone step is answered, which
        // is what this wait polls for.
        waitFor { shownTexts(layout).any { it.contains("+15551234") } }
        assertTrue(shownTexts(layout).toString(), shownTexts(layout).any { it.contains("+15551234") })

        // No button press: entering the five digits is enough for the code page to submit.
        field(layout).setText("12345")
        waitFor { layout.lastFragment is MainTabsActivity }
        assertTrue(layout.lastFragment is MainTabsActivity)
        // The sign-in pages are gone, leaving only the main tabs fragment on the stack.
        assertEquals(1, layout.fragmentStack.size)
        assertTrue(shownTexts(layout).toString(), shownTexts(layout).contains("Sylelin"))
        assertEquals("15551234", UserConfig.getInstance(0).currentUser?.phone)
        // A note in one's own chat, stored with no user beside it; after a restart (memory forgotten) its row keeps the user's name.
        org.sylelin.messenger.MessagesStorage.getInstance(0).putMessages(arrayListOf<org.sylelin.tgnet.TLRPC.Message>(org.sylelin.tgnet.TLRPC.TL_message().apply {
            id = 1; date = ConnectionsManager.getInstance(0).currentTime; message = "note"; out = true; peer_id = org.sylelin.tgnet.TLRPC.TL_peerUser().apply { user_id = 15551234 }
        }), true)
        // Waits until the storage queue runs a runnable posted after putMessages. The cleanup then
        // clears the controller's in-memory state, so the second activity has to load from
        // storage.
        val stored = java.util.concurrent.CountDownLatch(1)
        org.sylelin.messenger.MessagesStorage.getInstance(0).storageQueue.postRunnable { stored.countDown() }
        stored.await()
        MessagesController.getInstance(0).cleanup()

        val again = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor { shownTexts(again.actionBarLayout).contains("note") }
        assertTrue("signed in after a restart", again.actionBarLayout.lastFragment is MainTabsActivity)
        // None of the shown texts may be the number behind a hash sign.
        assertTrue(shownTexts(again.actionBarLayout).toString(), shownTexts(again.actionBarLayout).none { it == "#15551234" })
    }

    @Test
    fun theConnectionPresentsAnotherDeviceUnlessTheSignInParametersSayNot() {
        val layout = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().actionBarLayout
        shadowOf(Looper.getMainLooper()).idle()
        val server = ConnectionsManager.getInstance(0)
        field(layout).setText("15551234")
        views(layout).filterIsInstance<TextView>().first { it.isShown && it.text == "Next" }.performClick()
        waitFor { shownTexts(layout).any { it.contains("+15551234") } }
        // Before the switch is turned off, the connection records SPOOF_MODEL as the presented
        // device model.
        assertEquals(ConnectionsManager.SPOOF_MODEL, server.presented!!.deviceModel)

        // Turned off between the phone and code steps, the switch applies to the next request.
        // That request presents the build's manufacturer and model joined by a space.
        LoginParams.deviceSpoof = false
        field(layout).setText("12345")
        waitFor { layout.lastFragment !is LoginActivity }
        assertEquals("${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}", server.presented!!.deviceModel)
    }

    @Test
    fun customApiIdReachesTheServerWhichRefusesABadHash() {
        // A custom API id with a short hash. The connection answers the phone step with
        // API_ID_INVALID, which shows on the page while sign-in stays on LoginActivity.
        LoginParams.apiId = "1234"
        LoginParams.apiHash = "ab"
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val layout = activity.actionBarLayout
        shadowOf(Looper.getMainLooper()).idle()
        field(layout).setText("15551234")
        views(layout).filterIsInstance<TextView>().first { it.isShown && it.text == "Next" }.performClick()
        waitFor { shownTexts(layout).contains("API_ID_INVALID") }
        assertTrue(shownTexts(layout).toString(), shownTexts(layout).contains("API_ID_INVALID"))
        assertTrue(layout.lastFragment is LoginActivity)
    }

    /** At Night (as after Add account or Log out there) the phone and code fields' typed text, hint and line read on the page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun atNightTheFieldsReadAndBackFromTheCodePageShowsNoErrorOfAnEarlierAttempt() {
        Theme.applyTheme(Theme.getTheme("Night")!!, true)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val layout = activity.actionBarLayout
        shadowOf(Looper.getMainLooper()).idle()
        // The typed text's, the hint's and the drawn line's contrast with the page behind the field.
        fun reads(field: EditText): List<Double> {
            // The page colour is read from the fragment view's ColorDrawable background; any other
            // background type throws a ClassCastException here.
            val page = (layout.lastFragment!!.fragmentView!!.background as ColorDrawable).color
            val look = Bitmap.createBitmap(field.width, field.height, Bitmap.Config.ARGB_8888)
            // Draws the field's background over the page colour on a bitmap of the field's size,
            // so any pixel that differs from the page comes from the line.
            Canvas(look).apply { drawColor(page); field.background.apply { setBounds(0, 0, field.width, field.height) }.draw(this) }
            // The highest contrast of any pixel against the page counts as the line's contrast. A
            // bitmap that is all page colour gives 1.0, which fails the 1.5 threshold.
            val line = (0 until look.width).flatMap { x -> (0 until look.height).map { y -> ColorUtils.calculateContrast(look.getPixel(x, y), page) } }.max()
            return listOf(ColorUtils.calculateContrast(field.currentTextColor, page), ColorUtils.calculateContrast(field.currentHintTextColor, page), line)
        }
        val phone = reads(field(layout))
        // Index 0 is the text, 1 the hint and 2 the line, in the order reads returns them.
        assertTrue("phone field's text, hint, line: $phone", phone[0] >= 4.5 && phone[1] >= 2.5 && phone[2] >= 1.5)
        val next = views(layout).filterIsInstance<TextView>().first { it.isShown && it.text == "Next" }
        // Next with the field empty shows an Invalid phone number error, which the back step must
        // not bring back later.
        next.performClick()
        assertTrue(shownTexts(layout).toString(), shownTexts(layout).any { it.startsWith("Invalid phone number") })
        field(layout).setText("15551234")
        next.performClick()
        waitFor { shownTexts(layout).any { it.contains("+15551234") } }
        val code = reads(field(layout))
        // On the code page only the text and the line are checked.
        assertTrue("code field's text, line: $code", code[0] >= 4.5 && code[2] >= 1.5)
        // Back from the code page returns to the phone page. Next must be shown there and the
        // earlier error gone.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownTexts(layout).toString(), shownTexts(layout).contains("Next") && shownTexts(layout).none { it.startsWith("Invalid phone number") })
    }
}
