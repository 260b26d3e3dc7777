/*
 * Runs the app under Robolectric to check that the tweak switches change what the chat list, the
 * chat header and the profile show. Each test signs account 0 in, stores incoming messages,
 * launches LaunchActivity and reads the rendered views. Switches are flipped either directly
 * through TweaksConfig or through the items of the "general" settings provider, as the settings
 * page would. The launched activity is kept in `app`. That lets `reset`, which runs both before
 * and after every test, clear its fragments along with every switch and the account data the tests
 * touch.
 */
package org.sylelin.ui.settings

import org.sylelin.ui.chat.forgetAccount
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.general.GeneralConfig
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.tweaks.TweaksConfig
import org.sylelin.ui.Cells.DialogCell
import android.os.SystemClock
import android.view.MotionEvent
import org.robolectric.shadows.ShadowDialog
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.HeliSectionActivity
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProviders
import org.sylelin.ui.ProfileActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.MainTabsActivity
import org.sylelin.ui.chat.incomingMessage
import org.sylelin.ui.chat.settleAccount
import org.sylelin.ui.chat.signInAtStandIn

/** The General page's formatting toggles as the chat list and the chat show them. */
@RunWith(RobolectricTestRunner::class)
class TweaksJobsTest {

    /**
     * Null until a test launches the activity, so `reset` has no fragments to remove in that case.
     */
    private var app: LaunchActivity? = null

    /** Also before each test: an earlier test class may leave account 0's list state behind. */
    @Before
    @After
    fun reset() {
        // Puts back the default of every switch any test here flips, so one test's setting cannot
        // change what the next one renders.
        TweaksConfig.setFormatTimeSeconds(false)
        TweaksConfig.setFilterZalgo(false)
        TweaksConfig.setDisableNumberRounding(false)
        TweaksConfig.setRelativeLastSeen(false)
        TweaksConfig.setHidePhoneNumber(false)
        TweaksConfig.setShowIdAndDc(0)
        TweaksConfig.setHideArchiveFolder(false)
        // Turned back on because the second test switches it off.
        GeneralConfig.setInAppVibration(0, true)
        SharedConfig.archiveHidden = false
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(0).clearConfig()
        forgetAccount(0)
    }

    /**
     * Collects the text of every TextView under `view`, depth first in child order; views that
     * show no text add nothing.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun exactNumbersSecondsAndZalgoFilterChangeTheChatListAndChat() {
        TweaksConfig.setFormatTimeSeconds(true)
        TweaksConfig.setFilterZalgo(true)
        // Letters with combining marks stacked on them; with the filter on, the name and the
        // message are expected to read just "Zoed".
        val zalgo = "Z\u0337\u034coe\u0336\u0329d"
        signInAtStandIn(0, "15550100")
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 4242; first_name = zalgo }, false)
        MessagesStorage.getInstance(0).putMessages(arrayListOf<TLRPC.Message>(incomingMessage(1, "hi $zalgo", TLRPC.TL_peerUser().apply { user_id = 4242 })), true)
        settleAccount(0, 5)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        settleAccount(0, 5)
        // Page 0 is the first page of the chat list, where the stored chat with 4242 appears.
        val page = (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity.viewPages!![0]
        val list = page.listView!!
        // Measuring and laying out the list makes it bind a DialogCell for each visible row. It is
        // called again after every change so the rows are rebound, and `first` throws if 4242's
        // row is not on screen.
        fun row(): DialogCell {
            list.measure(1080, 1920)
            list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<DialogCell>().first { it.dialogId == 4242L }
        }
        val shown = texts(row())
        assertTrue(shown.toString(), shown.containsAll(listOf("Zoed", "hi Zoed")))
        // With seconds on, a time reads like "1:05:09"; the pattern only needs digit, colon, two
        // digits, colon, two digits somewhere in the row.
        assertTrue(shown.toString(), shown.any { Regex("\\d:\\d\\d:\\d\\d").containsMatchIn(it) })

        // A large unread count is rounded until exact numbers are asked for.
        val adapter = page.dialogsAdapter!!
        (0 until adapter.itemCount).map { adapter.getItem(it)!! }.first { it.id == 4242L }.unread_count = 1234
        page.dialogsAdapter!!.notifyDataSetChanged()
        assertTrue(texts(row()).toString(), texts(row()).contains("1.2K"))
        TweaksConfig.setDisableNumberRounding(true)
        page.dialogsAdapter!!.notifyDataSetChanged()
        assertTrue(texts(row()).toString(), texts(row()).contains("1,234"))

        // The account is set before the chat is presented, so the header is built from account 0's
        // user 4242.
        val chat = ChatActivity(Bundle().apply { putLong("user_id", 4242) }).also { it.currentAccount = 0 }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(0, 5)
        assertEquals("Zoed", chat.avatarContainer!!.title.toString())
        // Runs the main-thread work the chat posted before `reset` clears the fragments.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Signs in, stores a message from each of [peers] (the last one archived) and starts the app on the chat list. */
    private fun chatList(vararg peers: Long): Pair<LaunchActivity, DialogsActivity> {
        signInAtStandIn(0, "15550100")
        // Message ids follow the order of `peers`, starting at 1, and each text is "m" followed by
        // the peer id.
        MessagesStorage.getInstance(0).putMessages(ArrayList<TLRPC.Message>(peers.mapIndexed { i, peer -> incomingMessage(i + 1, "m$peer", TLRPC.TL_peerUser().apply { user_id = peer }) }), true)
        // Folder 1, unpinned, is what puts a folder row at the top of the list, which the tests
        // check first.
        MessagesStorage.getInstance(0).setDialogPinnedAndFolder(peers.last(), false, 1)
        settleAccount(0, 5)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        settleAccount(0, 5)
        return activity to (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity
    }

    /**
     * Every item of the first page's adapter, folder rows included; a null item throws.
     */
    private fun rows(list: DialogsActivity) = list.viewPages!![0].dialogsAdapter!!.let { a -> (0 until a.itemCount).map { a.getItem(it)!! } }

    @Test
    fun generalPageRowsReachTheChatHeaderTheProfilesAndTheChatList() {
        // The user's status expires 300 seconds before the account's current time. With relative
        // last seen on, the header later reads "last seen 5 minutes ago".
        val now = ConnectionsManager.getInstance(0).currentTime
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 4243; first_name = "Ola"; status = TLRPC.TL_userStatusOffline().apply { expires = now - 300 } }, false)
        // 4244 goes to the archive; 4243 stays in the main list.
        val (activity, list) = chatList(4243, 4244)
        assertTrue(rows(list).first() is TLRPC.TL_dialogFolder)
        // The items are built fresh with an empty callback, so switching them runs their onChange
        // without any page on screen.
        val items = HeliSettingsProviders.provider("general")!!.createItems(activity, 0) {}
        // Finds the switch by its shown title and sets it; `first` throws if no title matches.
        fun check(res: Int, on: Boolean) = items.filterIsInstance<HeliSettingItem.Check>().first { it.title == activity.getString(res) }.onChange(on)
        check(R.string.HeliTweakRelativeSeen, true)
        check(R.string.HeliTweakHidePhone, true)
        check(R.string.HeliTweakHideArchive, true)
        // Vibration off, so the long press below must leave no haptic feedback on the row.
        check(R.string.HeliP2BVibration, false)
        items.filterIsInstance<HeliSettingItem.Action>().first { it.title == activity.getString(R.string.HeliTweakShowIdAndDc) }.onClick()
        val pick = ShadowDialog.getLatestDialog() as AlertDialog
        // The view itself, then all its descendants in order.
        fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        // The show-ID action opens a picker dialog; the choice labelled "ID" is clicked inside its
        // window.
        all(pick.window!!.decorView).first { it is TextView && it.text == "ID" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The archive folder is gone from the list; a long press picks a chat without a vibration.
        assertTrue(rows(list).none { it is TLRPC.TL_dialogFolder })
        val view = list.viewPages!![0].listView!!
        view.measure(1080, 1920)
        view.layout(0, 0, 1080, 1920)
        val row = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<DialogCell>().first { it.dialogId == 4243L }
        val t = SystemClock.uptimeMillis()
        // Presses 200 px in and 10 px below the row's top. Idling 1000 ms lets the long-press
        // delay run out before the finger lifts at t + 1000.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200f, row.top + 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 200f, row.top + 10f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(4243L), list.selectedDialogs)
        // -1 means no haptic feedback was performed on the row.
        assertEquals(-1, shadowOf(row).lastHapticFeedbackPerformed())
        // Leaves selection mode before the chat is opened over the list.
        list.hideActionMode(false)

        val chat = ChatActivity(Bundle().apply { putLong("user_id", 4243) }).also { it.currentAccount = 0 }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(0, 5)
        assertEquals("last seen 5 minutes ago", chat.avatarContainer!!.subtitleTextView.text.toString())
        // The own profile, with the phone hidden and the ID shown, must contain "ID: <own id>" and
        // no text starting with "+".
        val me = UserConfig.getInstance(0).clientUserId
        val profile = ProfileActivity(Bundle().apply { putLong("user_id", me); putBoolean("my_profile", true) })
        assertTrue(activity.actionBarLayout.presentFragment(profile))
        val shown = texts(profile.fragmentView!!)
        assertTrue(shown.toString(), shown.contains("ID: $me") && shown.none { it.startsWith("+") })
    }

    @Test
    fun hideArchiveOfTheMenuLayoutKeepsTheArchiveBehindThePullOnReturnToTheList() {
        val (activity, list) = chatList(4245, 4246)
        assertTrue(rows(list).first() is TLRPC.TL_dialogFolder)
        val provider = HeliSettingsProviders.provider("general")!!
        // The General page is presented over the list so that finishing it returns to the list.
        val page = HeliSectionActivity(provider)
        assertTrue(activity.actionBarLayout.presentFragment(page))
        provider.createItems(activity, 0) {}.filterIsInstance<HeliSettingItem.Check>().first { it.title == activity.getString(R.string.HeliHideArchive) }.onChange(true)
        // Closing without animation, then idling, lets the list react to the switch on its return.
        page.finishFragment(false)
        shadowOf(Looper.getMainLooper()).idle()
        // The archive stays reachable only by pulling, rather than as a row at the top of the
        // list.
        assertEquals(DialogsActivity.ARCHIVE_ITEM_STATE_HIDDEN, list.viewPages!![0].archivePullViewState)
        assertTrue(rows(list).none { it is TLRPC.TL_dialogFolder })
    }
}
