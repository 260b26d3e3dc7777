package org.sylelin.ui.settings

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.sylelin.tweaks.TweaksConfig
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.MainTabsActivity
import org.sylelin.ui.chat.incomingMessage
import org.sylelin.ui.chat.settleAccount
import org.sylelin.ui.chat.signInAtStandIn

/** The General page's formatting toggles as the chat list and the chat show them. */
@RunWith(RobolectricTestRunner::class)
class TweaksJobsTest {

    private var app: LaunchActivity? = null

    @After
    fun reset() {
        TweaksConfig.setFormatTimeSeconds(false)
        TweaksConfig.setFilterZalgo(false)
        TweaksConfig.setDisableNumberRounding(false)
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(0).clearConfig()
        MessagesController.getInstance(0).cleanup()
        MessagesStorage.getInstance(0).cleanup()
    }

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun exactNumbersSecondsAndZalgoFilterChangeTheChatListAndChat() {
        TweaksConfig.setFormatTimeSeconds(true)
        TweaksConfig.setFilterZalgo(true)
        val zalgo = "Z\u0337\u034coe\u0336\u0329d"
        signInAtStandIn(0, "15550100")
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 4242; first_name = zalgo }, false)
        MessagesStorage.getInstance(0).putMessages(arrayListOf<TLRPC.Message>(incomingMessage(1, "hi $zalgo", TLRPC.TL_peerUser().apply { user_id = 4242 })), true)
        settleAccount(0, 5)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        settleAccount(0, 5)
        val page = (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity.viewPages!![0]
        val list = page.listView!!
        fun row(): DialogCell {
            list.measure(1080, 1920)
            list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<DialogCell>().first { it.dialogId == 4242L }
        }
        val shown = texts(row())
        assertTrue(shown.toString(), shown.containsAll(listOf("Zoed", "hi Zoed")))
        assertTrue(shown.toString(), shown.any { Regex("\\d:\\d\\d:\\d\\d").containsMatchIn(it) })

        // A large unread count is rounded until exact numbers are asked for.
        val adapter = page.dialogsAdapter!!
        (0 until adapter.itemCount).map { adapter.getItem(it)!! }.first { it.id == 4242L }.unread_count = 1234
        page.dialogsAdapter!!.notifyDataSetChanged()
        assertTrue(texts(row()).toString(), texts(row()).contains("1.2K"))
        TweaksConfig.setDisableNumberRounding(true)
        page.dialogsAdapter!!.notifyDataSetChanged()
        assertTrue(texts(row()).toString(), texts(row()).contains("1,234"))

        val chat = ChatActivity(Bundle().apply { putLong("user_id", 4242) }).also { it.currentAccount = 0 }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(0, 5)
        assertEquals("Zoed", chat.avatarContainer!!.title.toString())
        shadowOf(Looper.getMainLooper()).idle()
    }
}
