/*
 * Exercises screens reached by taps inside a running LaunchActivity: setting and then entering a
 * passcode, opening passkeys, a channel's and a group's edit screen with its admin log and saved
 * changes, and the location screen's place search. Small helpers walk the view tree, drain the
 * main looper or poll it against a ten-second deadline. openEditScreen combines sign-in, a fresh
 * start, a cached channel and the header's Edit item. All tests share account 0 and process-wide
 * singletons, so signOut runs after each test and clears the passcode, the recorded requests, the
 * user config and the messages controller.
 */
package org.sylelin.ui.screens

import android.os.Bundle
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ChannelAdminLogActivity
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.ChatEditActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.LocationActivity
import org.sylelin.ui.PasskeysActivity
import org.sylelin.ui.SettingsActivity
import org.sylelin.ui.chat.settleAccount
import org.sylelin.ui.chat.signInAtStandIn

/** Screens reached from the app's own rows and menus: passcode, passkeys, a chat's edit screen and admin log, place search. */
@RunWith(RobolectricTestRunner::class)
class ScreensJobsTest {

    /**
     * Runs after every test, whether it passed or failed. Clearing received matters because the
     * place test reads the last sendMedia request recorded there.
     */
    @After
    fun signOut() {
        // Clears the passcode the first test sets.
        SharedConfig.setPasscode("")
        // The place sent here is no request of the next test's.
        org.sylelin.tgnet.ConnectionsManager.getInstance(0).received.clear()
        UserConfig.getInstance(0).clearConfig()
        MessagesController.getInstance(0).cleanup()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first list of v and every descendant, parents before children. Hidden views are
     * included, so callers filter by isShown where that matters.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Only shown TextViews count, so text inside a GONE or collapsed branch cannot satisfy a
     * contains check.
     */
    private fun texts(v: View) = views(v).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    private fun tapText(root: View, text: String) {
        // Starts from the first TextView whose text matches exactly, and throws if there is none.
        // It then climbs parents until it reaches a clickable view, so a plain label inside a
        // clickable row still opens that row.
        var view: View = views(root).first { it is TextView && it.text.toString() == text }
        while (!view.isClickable) view = view.parent as View
        // performClick returns true only when a click listener ran, so a view that reacts to
        // nothing fails here.
        assertTrue(view.performClick())
        idle()
    }

    /**
     * Polls what() for up to ten seconds, draining the looper and sleeping 10 ms between checks,
     * so results from background threads can post back. On timeout it returns quietly and leaves
     * the failure to the caller's next assert.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
    }

    /**
     * Every call builds a new LaunchActivity. The passcode test uses this to make a second start.
     */
    private fun start(): LaunchActivity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { idle() }

    /** Signs in with [phone], starts the app, opens [channel] (one the user administers) and its edit screen from the header's Edit. */
    private fun openEditScreen(phone: String, channel: TLRPC.TL_channel): Pair<ChatActivity, ChatEditActivity> {
        signInAtStandIn(0, phone)
        val activity = start()
        // The channel is cached in the messages controller before ChatActivity is built from its
        // chat_id.
        MessagesController.getInstance(0).putChat(channel, false)
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", channel.id) })
        // presentFragment returns false when the fragment was not pushed, and that fails the test
        // here.
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(0, 3)
        // The Edit item is found by its content description among the header's menu items; first
        // throws if the screen did not offer one.
        views(chat.actionBar!!).filterIsInstance<ActionBarMenuItem>().first { it.contentDescription == "Edit" }.performClick()
        idle()
        return chat to activity.lastFragment as ChatEditActivity
    }

    @Test
    fun aPasscodeSetInSettingsIsAskedAtTheNextStartAndPasskeysOpen() {
        signInAtStandIn(0, "15550190")
        val activity = start()
        val settings = SettingsActivity()
        activity.presentFragment(settings)
        idle()
        tapText(settings.fragmentView!!, "Passcode lock")
        // The Passcode lock row opens an AlertDialog. The latest dialog shown is that one, and its
        // first EditText takes the code.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText("2468")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)!!.performClick()
        idle()
        assertTrue(SharedConfig.passcodeHash.isNotEmpty())
        // The next start reads the stored passcode and asks for it.
        SharedConfig::class.java.getDeclaredField("loaded").apply { isAccessible = true }.setBoolean(SharedConfig, false)
        SharedConfig.appLocked = false
        SharedConfig.passcodeHash = ""
        SharedConfig.loadConfig()
        val next = start()
        // Among the dialogs still showing, the one carrying the prompt text is taken; first throws
        // if the new start asked for nothing.
        val asked = ShadowDialog.getShownDialogs().filter { it.isShowing }
            .first { d -> views(d.window!!.decorView).any { it is TextView && it.text.toString() == "Enter your passcode" } } as AlertDialog
        // The right passcode opens the app.
        views(asked.window!!.decorView).filterIsInstance<EditText>().first().setText("2468")
        asked.getButton(android.content.DialogInterface.BUTTON_POSITIVE)!!.performClick()
        idle()
        // Both must hold: the dialog is closed, and SharedConfig is no longer waiting for a
        // passcode.
        assertTrue(!asked.isShowing && !SharedConfig.isWaitingForPasscodeEnter)
        // Only the second activity is finished; the first one's settings screen is still used
        // below.
        next.finish()

        tapText(settings.fragmentView!!, "Passkeys")
        // The passkeys screen may be pushed after background work, so the test polls for it first.
        // If it never arrives, the assert message names the fragment that was on top instead.
        waitFor { activity.lastFragment is PasskeysActivity }
        assertTrue(activity.lastFragment.toString(), activity.lastFragment is PasskeysActivity)
        assertTrue(texts(activity.lastFragment!!.fragmentView!!).contains("Passkeys"))
    }

    @Test
    fun aChannelsAdminOpensItsEditScreenFromTheHeaderMenuAndTheAdminLogFromThere() {
        val (_, edit) = openEditScreen("15550191", TLRPC.TL_channel().apply { id = 7700; title = "Owned news"; broadcast = true; creator = true })
        val activity = edit.parentActivity as LaunchActivity
        tapText(edit.fragmentView!!, "Recent actions")
        val log = activity.lastFragment as ChannelAdminLogActivity
        // The log loads in the background. Once loading is false, the channel, with no recorded
        // actions, must show the empty-state text.
        waitFor { !log.loading }
        assertTrue(texts(log.fragmentView!!).toString(), texts(log.fragmentView!!).contains("No recent actions in the last 48 hours."))
    }

    @Test
    fun aGroupsTitleDescriptionAndHistoryChangedOnItsEditScreenReachTheServerAndItsHeader() {
        val (chat, edit) = openEditScreen("15550192", TLRPC.TL_channel().apply { id = 7701; title = "Old club"; megagroup = true; creator = true })
        val activity = edit.parentActivity as LaunchActivity
        // No blank row: every row shown above "Recent actions" has its text.
        assertTrue(views(edit.host.infoContainer!!).filterIsInstance<org.sylelin.ui.Cells.TextCell>().filter { it.isShown }.all { it.textView.text.isNotEmpty() })
        edit.host.nameTextView.getEditText().setText("Chess club")
        edit.host.descriptionTextView.setText("Moves on Fridays")
        // One click on the history cell has to end as historyHidden true in the saved settings
        // below.
        edit.host.historyCell.performClick()
        edit.host.doneButton!!.performClick()
        // Done saves and closes the edit screen; the wait ends once the chat screen is on top
        // again.
        waitFor { activity.lastFragment === chat }
        // chatSettings holds what the connections manager received for chat 7701; !! fails if no
        // edit reached it.
        val kept = org.sylelin.tgnet.ConnectionsManager.getInstance(0).chatSettings[7701L]!!
        assertEquals(listOf<Any?>("Chess club", "Moves on Fridays", true), listOf(kept.title, kept.about, kept.historyHidden))
        assertTrue(texts(chat.actionBar!!).toString(), texts(chat.actionBar!!).contains("Chess club"))
        // The header's avatar shows the new name's initial.
        val drawn = ArrayList<String>()
        // A Canvas subclass that only records the strings passed to drawText, so drawn ends up
        // with exactly the text the avatar draws.
        chat.avatarContainer!!.avatarImageView.draw(object : android.graphics.Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: android.graphics.Paint) { drawn.add(text) }
        })
        assertEquals(listOf("C"), drawn)
    }

    /** The system geocoder, which finds nothing under Robolectric, knows one cafe here. */
    @Implements(android.location.Geocoder::class)
    class PlacesGeocoder {
        /**
         * Returns one fixed address only for the exact query "cafe", and ignores max. Every other
         * name gets an empty list, which is what the "nowhere" search sees.
         */
        @Implementation
        fun getFromLocationName(name: String, max: Int): List<android.location.Address> = if (name != "cafe") emptyList()
            else listOf(android.location.Address(java.util.Locale.US).apply { featureName = "Cafe Central"; setAddressLine(0, "Main St 1"); latitude = 48.21; longitude = 16.37 })
    }

    @Test
    @Config(shadows = [PlacesGeocoder::class])
    fun placeSearchRunsFromTheLocationScreensSearchFieldAndATappedPlaceIsSentAsAVenue() {
        signInAtStandIn(0, "15550193")
        val activity = start()
        val screen = LocationActivity(LocationActivity.LOCATION_TYPE_SEND)
        var shown: CharSequence? = null
        // The delegate sends the chosen place to dialog 4420 and keeps the sent message's text in
        // shown, so it can be compared with the place's name and address.
        screen.delegate = LocationActivity.LocationActivityDelegate { media, period, notify, date ->
            shown = org.sylelin.messenger.SendMessagesHelper.getInstance(0).sendLocation(media, 4420, null, notify, date)?.messageText
        }
        activity.presentFragment(screen)
        idle()
        val item = screen.host.searchItem!!
        item.toggleSearch(false)
        item.getSearchField()!!.setText("nowhere")
        // isSearching turns false once the geocoder's answer has been handled, whether or not it
        // found anything.
        waitFor { !screen.host.searchAdapter!!.isSearching() }
        assertTrue(texts(screen.fragmentView!!).toString(), texts(screen.fragmentView!!).contains("No places were found for nowhere."))
        item.getSearchField()!!.setText("cafe")
        waitFor { !screen.host.searchAdapter!!.isSearching() }
        assertEquals(View.VISIBLE, screen.host.searchListView!!.visibility)
        assertEquals(View.GONE, screen.host.emptyView!!.visibility)
        val list = screen.host.searchListView!!
        // An alpha of 255 means the results list paints an opaque ground over the map below. A
        // background that is not a ColorDrawable fails the cast.
        assertEquals("the results have their own ground", 255, android.graphics.Color.alpha((list.background as android.graphics.drawable.ColorDrawable).color))
        // Half a second of looper time lets the list lay out its rows before its first child is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        val row = list.getChildAt(0)
        val t = android.os.SystemClock.uptimeMillis()
        // DOWN and UP 50 ms apart, at the row's centre in the list's own coordinates, make one tap
        // that the list turns into an item click.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, row.left + row.width / 2f, row.top + row.height / 2f, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, row.left + row.width / 2f, row.top + row.height / 2f, 0))
        settleAccount(0, 3)
        assertTrue(activity.lastFragment !== screen)
        // The last TL_messages_sendMedia recorded must carry a venue; the cast fails if the place
        // went out as a plain point.
        val sent = org.sylelin.tgnet.ConnectionsManager.getInstance(0).received.filterIsInstance<TLRPC.TL_messages_sendMedia>().last().media as TLRPC.TL_inputMediaVenue
        assertEquals("Cafe Central", sent.title)
        // The message text is the feature name and the address line joined by a newline.
        assertEquals("Cafe Central\nMain St 1", shown.toString())
    }
}
