/*
 * Checks the chat header under Robolectric. openChat signs account 2 in, starts a LaunchActivity,
 * stores user Lin and presents a ChatActivity for it. The tests then tap header items and popup
 * rows and read back four things: MessagesController's mute and sound state, the notifications
 * preferences, the fragment left on top of the stack, and what the header draws. Mutes are written
 * to the notifications preferences, so the After method clears those as well as the config and the
 * fragment stack. Theme changes are undone in finally blocks because the theme is global.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/** The chat header's "more" menu: its mute row opens the notifications popup, whose rows mute, set the sound and open the settings. */
@RunWith(RobolectricTestRunner::class)
class ChatHeaderMenuTest {
    private val account = 2
    private val peer = 4281L
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        MessagesController.getNotificationsSettings(account).edit().clear().apply()
        UserConfig.getInstance(account).clearConfig()
    }

    /**
     * Each call signs in, builds a fresh LaunchActivity and replaces app, so teardown clears only
     * the most recent one.
     */
    private fun openChat(peer: Long = this.peer): Pair<LaunchActivity, ChatActivity> {
        signInAtStandIn(account, "15550181")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Lin" }, false)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(account, 3)
        return activity to chat
    }

    /** The popup's row that says [text]. */
    private fun row(chat: ChatActivity, text: String): View {
        // Every child of windowLayout is cast to ActionBarMenuSubItem. The cast throws on any
        // other child, and first() throws when no row shows text.
        val page = chat.chatNotificationsPopupWrapper!!.windowLayout
        return (0 until page.childCount).map { page.getChildAt(it) as ActionBarMenuSubItem }.first { it.textView.text.toString() == text }
    }

    @Test
    fun theMuteRowsPopupMutesForAnHourAndTurnsTheSoundOff() {
        val (_, chat) = openChat()
        val header = chat.headerItem!!
        // The header button opens the more menu, whose mute row opens the notifications popup
        // checked below.
        header.performClick()
        (header.getSubItem(ChatTopPanelZone.MUTE_ROW) as View).performClick()
        assertEquals(View.VISIBLE, chat.chatNotificationsPopupWrapper!!.windowLayout.visibility)
        row(chat, "Mute for 1 hour").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(MessagesController.getInstance(account).isDialogMuted(peer, 0))
        // The notifyuntil_ value holds the mute's end in seconds. More than 3000 seconds ahead of
        // now shows that roughly an hour was set.
        val until = MessagesController.getNotificationsSettings(account).getInt("notifyuntil_" + NotificationsController.getSharedPrefKey(peer, 0), 0)
        assertTrue(until > System.currentTimeMillis() / 1000 + 3000)
        // The popup now offers to unmute, and its sound row turns the chat's sound off.
        chat.updateTitleIcons()
        row(chat, "Sound off").performClick()
        assertTrue(!MessagesController.getInstance(account).isDialogNotificationsSoundEnabled(peer, 0))
        row(chat, "Unmute").performClick()
        assertTrue(!MessagesController.getInstance(account).isDialogMuted(peer, 0))
    }

    @Test
    fun customizeOpensTheChatsNotificationSettings() {
        val (activity, chat) = openChat()
        // The popup's rows are read straight after opening the chat, without tapping the header
        // first.
        chat.updateTitleIcons()
        row(chat, "Customize").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.actionBarLayout.lastFragment
        assertTrue(screen is org.sylelin.ui.ProfileNotificationsActivity)
        // Its notifications switch mutes the chat for good.
        val column = ((screen!!.fragmentView as ViewGroup).getChildAt(0) as ViewGroup)
        // The first child of the screen's first column is tapped as the notifications switch.
        column.getChildAt(0).performClick()
        assertTrue(MessagesController.getInstance(account).isDialogMuted(peer, 0))
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aBlueAvatarShowsOnTheHeaderByDayAndByNight() {
        // User 4289 takes the blue avatar colour (4289 % 7).
        val (_, chat) = openChat(4289)
        try {
            // The Blue theme by day and the Night theme by night are applied in turn, and the main
            // looper is idled so the header takes the new colours before drawing.
            for (night in listOf(false, true)) {
                Theme.applyTheme(Theme.getTheme(if (night) "Night" else "Blue")!!, night)
                shadowOf(Looper.getMainLooper()).idle()
                val bar = chat.actionBar!!
                // The bar is drawn into a bitmap of its own size. The avatar's window position
                // minus the bar's gives the avatar's offset inside that bitmap.
                val look = android.graphics.Bitmap.createBitmap(bar.width, bar.height, android.graphics.Bitmap.Config.ARGB_8888).also { bar.draw(android.graphics.Canvas(it)) }
                val avatar = chat.avatarContainer!!.avatarImageView
                val at = IntArray(2).also { avatar.getLocationInWindow(it) }
                val from = IntArray(2).also { bar.getLocationInWindow(it) }
                // Above the initials, and the header's own colour at its left end.
                val circle = look.getPixel(at[0] - from[0] + avatar.width / 2, at[1] - from[1] + avatar.height / 5)
                val header = look.getPixel(1, bar.height - 2)
                // Adds the squared differences of the red, green and blue channels. For example,
                // reds of 0x40 and 0x90 alone give 80 squared, 6400, which is above the 3600
                // threshold.
                val apart = listOf(Color::red, Color::green, Color::blue).sumOf { (it(circle) - it(header)).let { d -> d * d } }
                assertTrue("night $night: ${Integer.toHexString(circle)} on ${Integer.toHexString(header)}", apart > 60 * 60)
            }
        } finally {
            // Day Blue is restored even when an assertion fails, since the applied theme outlives
            // the test.
            Theme.applyTheme(Theme.getTheme("Blue")!!, false)
        }
    }

    @Test
    fun aGroupRenamedByAnotherMemberShowsItsNewTitleAndInitialWhileOpen() {
        signInAtStandIn(account, "15550181")
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = 4283; title = "Hiking club"; megagroup = true }, false)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", 4283) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(account, 3)
        // Another member renames the group: the update brings the chat under its new title and the service message.
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply {
            chats.add(TLRPC.TL_channel().apply { id = 4283; title = "Sailing club"; megagroup = true })
            updates.add(TLRPC.TL_updateNewChannelMessage().apply { message = TLRPC.TL_messageService().apply {
                id = 1; date = 1000; peer_id = TLRPC.TL_peerChannel().apply { channel_id = 4283 }; from_id = TLRPC.TL_peerUser().apply { user_id = peer }
                action = TLRPC.TL_messageActionChatEditTitle().apply { title = "Sailing club" }
            } })
        }, false)
        settleAccount(account, 3)
        val header = chat.avatarContainer!!
        assertEquals("Sailing club", header.titleTextView.text.toString())
        // The avatar's drawn text must be the single initial of the new title.
        assertEquals(listOf("S"), drawnTexts(header.avatarImageView))
    }

    /** The texts [view] draws (an avatar's initials). */
    private fun drawnTexts(view: View): List<String> = ArrayList<String>().also { drawn ->
        view.draw(object : android.graphics.Canvas() {
            // Only drawText is overridden, so each text the view draws is recorded while all other
            // drawing is ignored.
            override fun drawText(text: String, x: Float, y: Float, paint: android.graphics.Paint) { drawn.add(text) }
        })
    }

    @Test
    fun aStrangerSavedAsAContactUnderANewNameShowsThatNameInTheOpenChatsHeader() {
        val (activity, chat) = openChat(4284)
        // The add-to-contacts button opens ContactAddActivity, and its second EditText receives
        // the last name.
        chat.addToContactsButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val add = activity.actionBarLayout.lastFragment as org.sylelin.ui.ContactAddActivity
        fun fields(view: View): List<android.widget.EditText> = (view as? android.widget.EditText)?.let { listOf(it) }
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { fields(g.getChildAt(it)) } }.orEmpty()
        fields(add.fragmentView!!)[1].setText("Sato")
        // After menu item 1 is tapped and the looper idles, the chat still open below must show
        // the saved name and its two initials.
        add.actionBar!!.createMenu().getItem(1)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val header = chat.avatarContainer!!
        assertEquals("Lin Sato", header.titleTextView.text.toString())
        assertEquals(listOf("LS"), drawnTexts(header.avatarImageView))
    }

    @Test
    fun theTitleKeepsItsRoomAtEachWidthAndWhatDoesNotFitIsInTheMoreMenuAGroupSaysGroup() {
        signInAtStandIn(account, "15550181")
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Lin" }, false)
        MessagesController.getInstance(account).putChat(TLRPC.TL_channel().apply { id = 4282; title = "Hiking club"; megagroup = true }, false)
        for (width in listOf(320, 360, 411)) {
            // The screen width is set before each new activity is built, so every pass lays the
            // header out at 320, 360 or 411 dp.
            org.robolectric.RuntimeEnvironment.setQualifiers("w${width}dp-h640dp")
            val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            app = activity
            for (args in listOf(Bundle().apply { putLong("user_id", peer) }, Bundle().apply { putLong("chat_id", 4282) })) {
                val chat = ChatActivity(args).also { it.currentAccount = account }
                assertTrue(activity.actionBarLayout.presentFragment(chat))
                settleAccount(account, 3)
                val header = chat.avatarContainer!!
                // At least dp(100) must remain between the title's left edge and the header's
                // right edge, for both the user's chat and the group's.
                assertTrue("the title's room at ${width}dp", header.width - header.titleTextView.left >= org.sylelin.messenger.AndroidUtilities.dp(100f))
                if (chat.currentChat != null) assertEquals("group", header.subtitleTextView.text.toString())
                // The ghost item, where it has no room, is a row of the more menu that does what the item does.
                val ghost = chat.actionBar!!.menu!!.getItem(60)!!
                // At 320dp the ghost item must collapse to zero width. Whenever it has collapsed,
                // its row in the more menu must be attached and is tapped, and the dialog it opens
                // is dismissed.
                if (width == 320) assertEquals(0, ghost.width)
                if (ghost.width == 0) chat.headerItem!!.getSubItem(60)!!.let { assertTrue(it.parent != null); it.performClick() }
                shadowOf(Looper.getMainLooper()).idle()
                if (ghost.width == 0) chat.visibleDialog!!.dismiss()
            }
            // Fragments are removed before the next width's activity is built, so the loop's chats
            // do not pile up.
            activity.actionBarLayout.removeAllFragments()
        }
    }
}
