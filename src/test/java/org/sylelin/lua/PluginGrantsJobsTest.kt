/*
 * Checks that granting input.read to the dev package suggester makes the typing path ask it for
 * suggestions. Text typed into an open chat on account 2 produces a suggest batch, and that
 * batch's result appears in UiContributions.SuggestCache only after the grant. Grants are changed
 * on a joined worker thread, and after each test the grant, the account's config and the account
 * itself are reset.
 */
package org.sylelin.lua

import org.sylelin.ui.chat.forgetAccount
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.lua.contrib.UiContributions
import org.sylelin.messenger.UserConfig
import org.sylelin.packages.DevPackages
import org.sylelin.ui.chat.openChatFromApp

/** A plugin's grants reach the app's contribution points: with input.read, typing asks it for suggestions. */
@RunWith(RobolectricTestRunner::class)
class PluginGrantsJobsTest {

    /**
     * Runs block on a new thread and blocks until it ends.
     */
    private fun offMain(block: () -> Unit) = Thread(block).apply { start(); join() }

    @After
    fun revoke() {
        offMain { DevPackages.grantDevPermissions("suggester", emptyList()) }
        UserConfig.getInstance(2).clearConfig()
        forgetAccount(2)
    }

    @Test
    fun aPluginGrantedInputReadGetsTheSuggestionsCall() {
        val (app, chat) = openChatFromApp(2, 808)
        val field = chat.chatActivityEnterView!!
        // Sets the text, lets 400 ms of main-looper time pass, then polls the cache for the batch
        // for up to 5 seconds; false means nothing arrived in that time.
        fun typed(text: String): Boolean {
            field.messageEditText.setText(text)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            val batch = UiContributions.suggestBatch(2, field.dialog_id, text, text.length)
            val end = System.currentTimeMillis() + 5000
            while (UiContributions.SuggestCache.get(batch) == null && System.currentTimeMillis() < end) Thread.sleep(20)
            return UiContributions.SuggestCache.get(batch) != null
        }
        // Before the grant, this call waits the full 5 seconds before returning false.
        assertTrue(!typed("before the grant"))
        offMain { DevPackages.grantDevPermissions("suggester", listOf("input.read")) }
        assertTrue(typed("after the grant"))
        // The chat goes with the test: left open, it would take the next test's notifications on account 2.
        app.actionBarLayout.removeAllFragments()
    }
}
