/*
 * Drives LaunchActivity for account 0 through channel screens: the empty admin log, a post's
 * statistics, a member's post menu, plus StatisticActivity.createViewData directly. signIn sends
 * sendCode and then signIn through ConnectionsManager and sets the returned user as the current
 * user. Tests then put a channel into MessagesController and present a fragment. Loading is
 * awaited by idling the main looper in a loop bounded by a deadline. Each test checks the requests
 * ConnectionsManager recorded, the screen's texts and, where colour matters, pixels drawn to a
 * bitmap; account 0's config is cleared after every test.
 */
package org.sylelin.ui.screens

import android.os.Looper
import android.view.View
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.AppScreen
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChannelAdminLogActivity
import org.sylelin.ui.LaunchActivity
import android.os.Bundle
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.tl.TL_stats
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.MessageStatisticActivity
import org.sylelin.ui.StatisticActivity
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.chat.settleAccount

/** The admin log of a channel asks the server for its events and shows that there are none. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class AdminLogTest {

    /**
     * Clearing account 0's config after each test means the next test's signIn starts from a
     * signed-out account.
     */
    @After
    fun signOut() = UserConfig.getInstance(0).clearConfig()

    /** Signs account 0 in through the stand-in with [phone] (after the app's start settled). */
    private fun signIn(phone: String): ConnectionsManager {
        // Idling first lets the work queued by the app's start run before the sign-in requests go
        // out.
        shadowOf(Looper.getMainLooper()).idle()
        val cm = ConnectionsManager.getInstance(0)
        val signed = CountDownLatch(1)
        // The sendCode reply carries the phone_code_hash that signIn needs; the authorization's
        // user becomes the current user before the latch counts down.
        cm.sendRequest(TLRPC.TL_auth_sendCode().apply { phone_number = phone }) { r, _ ->
            cm.sendRequest(TLRPC.TL_auth_signIn().apply { phone_number = phone; phone_code_hash = (r as TLRPC.TL_auth_sentCode).phone_code_hash; phone_code = "12345" }) { a, _ ->
                UserConfig.getInstance(0).setCurrentUser((a as TLRPC.TL_auth_authorization).user); signed.countDown()
            }
        }
        // Fails unless both replies arrive within 5 seconds.
        assertTrue(signed.await(5, TimeUnit.SECONDS))
        return cm
    }

    @Test
    fun opensAndLoadsTheChannelsEvents() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        val cm = signIn("15550177")
        val channel = TLRPC.TL_channel().apply { id = 7100; title = "News"; broadcast = true }
        MessagesController.getInstance(0).putChat(channel, false)

        val log = ChannelAdminLogActivity(channel)
        activity.presentFragment(log)
        val end = System.currentTimeMillis() + 10000
        // Replies arrive off the main thread, so the loop idles the looper and sleeps until
        // loading ends or 10 seconds pass; the next line fails on a timeout.
        while (log.loading && System.currentTimeMillis() < end) { looper.idle(); Thread.sleep(10) }
        assertFalse(log.loading)
        // cm.received records the requests sent; one must be getAdminLog for channel 7100.
        assertTrue(cm.received.any { it is TLRPC.TL_channels_getAdminLog && (it.channel as TLRPC.TL_inputChannel).channel_id == 7100L })
        val texts = AppScreen.save(activity, "adminlog")
        // The collected texts are the failure message, so a missing title or empty-state line
        // shows what was actually on screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("News", "Recent actions", "No recent actions in the last 48 hours.")))
        assertEquals(View.VISIBLE, log.emptyView!!.visibility)
        // The glass header is tinted with the action bar's colour, so its title reads over the grey list.
        val decor = activity.window.decorView
        // Draws the whole window into an ARGB bitmap so pixels of the action bar can be read.
        val screen = android.graphics.Bitmap.createBitmap(decor.width, decor.height, android.graphics.Bitmap.Config.ARGB_8888).also { decor.draw(android.graphics.Canvas(it)) }
        val bar = log.actionBar!!
        val at = IntArray(2).also { bar.getLocationInWindow(it) }
        // Samples 4 px in from the bar's top-right corner, away from the title text.
        val header = screen.getPixel(at[0] + bar.width - 4, at[1] + 4)
        // A contrast ratio of at least 3.0 between the title colour and the sampled header colour
        // is required; the hex colour is the failure message.
        assertTrue(Integer.toHexString(header), androidx.core.graphics.ColorUtils.calculateContrast(bar.titleTextView.currentTextColor, header) >= 3.0)
    }

    /** A channel post's menu offers its statistics to the channel's admin; they open with the views chart. */
    @Test
    fun postStatisticsOpenFromThePostsMenu() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        val cm = signIn("15550178")
        // creator = true makes the signed-in account the channel's creator, so the post menu
        // offers statistics.
        MessagesController.getInstance(0).putChat(TLRPC.TL_channel().apply { id = 7101; title = "Posts"; broadcast = true; creator = true }, false)
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", 7101) })
        activity.presentFragment(chat)
        looper.idle()
        // A negative dialog_id pairs with peer channel 7101 for this post.
        val post = MessageObject(0, TLRPC.TL_message().apply { id = 5; message = "Post"; dialog_id = -7101; peer_id = TLRPC.TL_peerChannel().also { it.channel_id = 7101 } }, false, false)
        // single() fails unless the post has exactly one feature option.
        val (option, _) = chat.featureOptions(post).single()
        // processSelectedOption acts on selectedObject, so the post must be set first.
        chat.selectedObject = post
        chat.processSelectedOption(option)
        val stats = activity.actionBarLayout.lastFragment as MessageStatisticActivity
        val end = System.currentTimeMillis() + 10000
        // Waits up to 10 seconds for the message stats reply to fill the views chart.
        while (stats.viewsChart == null && System.currentTimeMillis() < end) { looper.idle(); Thread.sleep(10) }
        assertTrue(cm.received.any { it is TL_stats.TL_stats_getMessageStats && it.msg_id == 5 })
        assertEquals(listOf("Views"), stats.viewsChart!!.chartData.map { it.name })
        assertTrue(AppScreen.save(activity, "poststats").containsAll(listOf("Post statistics", "Views", "Reactions")))
        // The stand-in's graph has one point: the views chart shows it as a mark in the line's colour.
        val chart = ((stats.fragmentView as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup).getChildAt(2)
        val drawn = android.graphics.Bitmap.createBitmap(chart.width, chart.height, android.graphics.Bitmap.Config.ARGB_8888).also { chart.draw(android.graphics.Canvas(it)) }
        val pixels = IntArray(chart.width * chart.height).also { drawn.getPixels(it, 0, chart.width, 0, 0, chart.width, chart.height) }
        // At least one pixel must match the views line's colour exactly.
        assertTrue(pixels.any { it == stats.viewsChart!!.chartData[0].color })
    }

    /** A channel post's menu offers a member who is not an admin neither Pin nor Delete. */
    @Test
    fun aChannelPostsMenuOffersOnlyWhatAMemberMayDo() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        signIn("15550179")
        // Neither creator nor admin is set, so the account is a plain member of channel 7102.
        MessagesController.getInstance(0).putChat(TLRPC.TL_channel().apply { id = 7102; title = "Feed"; broadcast = true }, false)
        // Stores the post in account 0's storage, so the chat can load it from there.
        org.sylelin.messenger.MessagesStorage.getInstance(0).putMessages(arrayListOf<TLRPC.Message>(TLRPC.TL_message().apply {
            id = 5; date = 105; message = "Post"; post = true; peer_id = TLRPC.TL_peerChannel().also { it.channel_id = 7102 }
        }), true)
        settleAccount(0, 5)
        val chat = ChatActivity(Bundle().apply { putLong("chat_id", 7102) })
        activity.presentFragment(chat)
        settleAccount(0, 5)
        // Advancing the looper 100 ms lets the chat list lay out its message cells.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val list = chat.chatListView!!
        // Opens the menu for the first ChatMessageCell found among the list's children.
        chat.createMenu((0 until list.childCount).map { list.getChildAt(it) }.first { it is ChatMessageCell }, true, true, 0f, 0f, false)
        // Collects the text of every TextView in the tree, depth first.
        fun texts(v: View): List<String> = (v as? android.widget.TextView)?.let { listOf(it.text.toString()) }
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }.orEmpty()
        val items = texts(chat.visibleDialog!!.window!!.decorView)
        // The menu's item texts are the failure message; Copy must be present, Pin and Delete
        // absent.
        assertTrue(items.toString(), "Copy" in items && "Pin" !in items && "Delete" !in items)
    }

    /** A graph the server could not build shows its error; one still to load keeps its token; a chart keeps only lines with values when asked. */
    @Test
    fun statsGraphErrorTokenAndEmptyLines() {
        // A graph with only an error yields view data marked as an error, carrying the server's
        // message.
        val failed = StatisticActivity.createViewData(TL_stats.StatsGraph().apply { error = "STATS_UNAVAILABLE" }, "Views", 1, false)!!
        assertTrue(failed.isError)
        assertEquals("STATS_UNAVAILABLE", failed.errorMessage)
        // A graph with only a zoom token keeps the token for a later load and is not treated as
        // empty.
        val later = StatisticActivity.createViewData(TL_stats.StatsGraph().apply { zoom_token = "t1" }, "Views", 1, false)!!
        assertEquals("t1", later.token)
        assertFalse(later.isEmpty)
        // Column x holds points 1 and 2; y0 is all zeros and y1 holds 3 and 4, named en and de.
        val json = TLRPC.TL_dataJSON().apply { data = "{\"columns\":[[\"x\",1,2],[\"y0\",0,0],[\"y1\",3,4]],\"names\":{\"y0\":\"en\",\"y1\":\"de\"}}" }
        // With the last argument true, the all-zero y0 line is dropped, so only "de" remains.
        val languages = StatisticActivity.createViewData(TL_stats.StatsGraph().apply { this.json = json }, "Languages", 1, true)!!
        assertEquals(listOf("de"), languages.chartData.map { it.name })
        // With it false, both lines are kept.
        assertEquals(2, StatisticActivity.createViewData(TL_stats.StatsGraph().apply { this.json = json }, "Languages", 1, false)!!.chartData.size)
    }
}
