package org.sylelin.ui.screens

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.sylelin.AppScreen
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.tl.TL_account
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PasskeysActivity

/** Deleting a passkey from its menu: refused by the server (signed out) it comes back, the closure sees the error. */
@RunWith(RobolectricTestRunner::class)
class PasskeysTest {

    private fun views(v: android.view.View): List<android.view.View> =
        listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun deleteItem(dialog: AlertDialog) =
        views(dialog.window!!.decorView).first { it is android.widget.TextView && it.text == "Delete passkey" }.performClick()

    private fun waitFor(ms: Long = 5000, what: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun deleteIsUndoneWhenRefused() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Signed out at the server, whatever an earlier test in this JVM left there.
        ConnectionsManager.getInstance(UserConfig.selectedAccount).currentUser = null
        UserConfig.getInstance(UserConfig.selectedAccount).clearConfig()
        val keys = listOf("Laptop", "Phone").mapIndexed { i, n -> TL_account.Passkey().also { it.id = "k$i"; it.name = n; it.date = 1700000000 } }
        val screen = PasskeysActivity(keys)
        activity.presentFragment(screen)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppScreen.save(activity, "passkeys").containsAll(listOf("Passkeys", "Laptop", "Phone")))

        screen.openMenu(screen.passkeys[0])
        deleteItem(ShadowDialog.getLatestDialog() as AlertDialog)
        assertEquals(listOf("Phone"), screen.passkeys.map { it.name })
        waitFor { screen.passkeys.size == 2 }
        assertEquals("the refused delete puts it back in place", listOf("Laptop", "Phone"), screen.passkeys.map { it.name })
    }
}
