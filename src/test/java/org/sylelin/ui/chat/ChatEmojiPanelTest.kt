/*
 * Drives the input bar's emoji, sticker and GIF panel on a freshly signed-in chat. One test opens
 * the panel with the emoji button and taps an emoji into the field. It then sends a saved GIF and
 * closes the panel with the same button. The other test renders the bar and the panel to bitmaps
 * in the day and night themes. It checks that the button's glyph and the panel's own keys keep a
 * contrast ratio above 3 against their backgrounds. Views are found by walking the whole view tree
 * and matching shown text.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterViewAnimatedIconView
import org.sylelin.ui.Components.EmojiView
import org.sylelin.ui.LaunchActivity

/** The input bar's emoji, sticker and GIF panel (job C4), in a chat opened on the app's navigation layout. */
@RunWith(RobolectricTestRunner::class)
class ChatEmojiPanelTest {

    /**
     * Account index used for sign-in, the controllers, settling and the teardown.
     */
    private val account = 2
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    /** Runs the UI thread past the panel's slide. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Depth-first flattening, with the root first and then each child's subtree in order; hidden
     * views are included, so callers filter on isShown.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Taps the first shown TextView whose text matches exactly; first throws when there is none,
     * which fails the test at the missing label.
     */
    private fun tap(root: View, text: String) =
        views(root).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == text }.performClick()

    @Test
    fun theEmojiButtonOpensThePanelWhoseEmojiGoesInTheFieldAndWhoseSavedGifIsSent() {
        signInAtStandIn(account, "15550100")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        val peer = 4351L
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = peer; first_name = "Ada" }, false)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", peer) }).also { it.currentAccount = account }
        // presentFragment returns true once the chat is pushed onto the navigation stack.
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(account, 3)
        val enter = chat.chatActivityEnterView!!

        enter.emojiButton!!.performClick()
        idle()
        val panel = views(chat.contentView!!).filterIsInstance<EmojiView>().single()
        // The panel must be shown and must start at or below the bottom edge of the input bar.
        assertTrue("the panel shows under the bar", panel.isShown && panel.top >= enter.bottom)
        // While the panel is open, the button shows the keyboard state, so its next tap hands the
        // place back to the keyboard.
        assertEquals(ChatActivityEnterViewAnimatedIconView.State.KEYBOARD, enter.emojiButton!!.currentState)
        tap(panel, "\uD83D\uDE02")
        idle()
        assertEquals("\uD83D\uDE02", enter.messageEditText.text.toString())
        // The tapped emoji must also head the recent list the panel keeps.
        assertEquals("\uD83D\uDE02", panel.getRecentEmoji().first())

        // The panel shows the saved GIFs of the account in use; a tap sends one to the chat.
        val gif = TLRPC.TL_document().apply { id = 77; mime_type = "video/mp4" }
        // The GIF goes to the selected account's controller, the account the panel reads its saved
        // GIFs from.
        MediaDataController.getInstance(UserConfig.selectedAccount).addRecentGif(gif, 1, false)
        // The first tap opens the GIFs tab; the second taps the saved GIF, whose tile is labelled
        // GIF.
        tap(panel, "GIFs")
        tap(panel, "GIF")
        settleAccount(account, 3)
        // The sent message is found by its document id, 77; first throws if no message carries it.
        val sent = chat.messages.first { it.messageOwner?.media?.document?.id == 77L }
        assertTrue(sent.isOut())

        // Tapping the button again gives the place back to the keyboard.
        enter.emojiButton!!.performClick()
        idle()
        // Closed means the popup flag is off and the panel is detached from any parent.
        assertTrue(!enter.isPopupShowing && panel.parent == null)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun whileThePanelIsOpenItsButtonAndItsOwnKeysStandOutByDayAndByNight() {
        signInAtStandIn(account, "15550101")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        app = activity
        MessagesController.getInstance(account).putUser(TLRPC.TL_user().apply { id = 4352; first_name = "Bo" }, false)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", 4352L) }).also { it.currentAccount = account }
        assertTrue(activity.actionBarLayout.presentFragment(chat))
        settleAccount(account, 3)
        // Storing a recent emoji makes the recent row, and the ✕ beside it, appear when the panel
        // opens.
        MessagesController.getGlobalEmojiSettings().edit().putString("recent_emoji", "\uD83D\uDE02").apply()
        // The finally block restores the Blue day theme, so a failed night run cannot leave later
        // tests in the night theme.
        try {
            // One pass for the day theme (false) and one for the night theme (true); each pass
            // opens and then closes the panel.
            for (night in listOf(false, true)) {
                Theme.applyTheme(Theme.getTheme(if (night) "Night" else "Blue")!!, night)
                idle()
                val enter = chat.chatActivityEnterView!!
                val button = enter.emojiButton!!.apply { performClick() }
                idle()
                assertTrue("night $night: open", enter.isPopupShowing)
                // The keyboard glyph, drawn on the bar, stands apart from the bar's own colour.
                val look = Bitmap.createBitmap(enter.width, enter.height, Bitmap.Config.ARGB_8888).also { enter.draw(Canvas(it)) }
                // The bar's colour is sampled one pixel right of the button, on row 1, outside the
                // glyph.
                val bar = look.getPixel(button.right + 1, 1)
                // ColorUtils.calculateContrast gives the WCAG ratio, from 1 for equal colours to
                // 21 for black on white; the largest ratio over every button pixel must exceed 3,
                // so at least one glyph pixel stands out.
                val most = (button.left until button.right).flatMap { x -> (button.top until button.bottom).map { y -> ColorUtils.calculateContrast(look.getPixel(x, y), bar) } }.max()
                assertTrue("night $night: ${Integer.toHexString(bar)}, contrast $most", most > 3)
                // The panel's own keys (its Search tab, ⌫, and ✕ beside recent emoji) stand apart from the panel.
                val panel = views(chat.contentView!!).filterIsInstance<EmojiView>().single()
                // Pixel (0, 0) of the rendered panel is taken as the panel's background.
                val back = Bitmap.createBitmap(panel.width, panel.height, Bitmap.Config.ARGB_8888).also { panel.draw(Canvas(it)) }.getPixel(0, 0)
                for (key in listOf("Search", "\u232B", "\u2715")) {
                    val v = views(panel).filterIsInstance<TextView>().first { it.text.toString() == key }
                    // Each key is drawn over a fill of the panel background, so its transparent
                    // pixels compare to the background at ratio 1 and only drawn glyph pixels can
                    // pass.
                    val drawn = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { Canvas(it).apply { drawColor(back); v.draw(this) } }
                    val reads = (0 until v.width).flatMap { x -> (0 until v.height).map { y -> ColorUtils.calculateContrast(drawn.getPixel(x, y), back) } }.max()
                    assertTrue("night $night: $key on ${Integer.toHexString(back)}, contrast $reads", reads > 3)
                }
                // Closes the panel so the next pass reopens it under the new theme.
                button.performClick()
                idle()
            }
        } finally {
            Theme.applyTheme(Theme.getTheme("Blue")!!, false)
        }
    }
}
