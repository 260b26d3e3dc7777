/*
 * Checks that the Appearance page's switches, title dialog and corner slider change the main chat
 * list. It also checks that the list's search, floating button, message preview and unread badge
 * follow the settings. openList empties account 0, caches user 4242 with one incoming message,
 * starts LaunchActivity and returns the dialogs page of MainTabsActivity. row() forces a layout,
 * so a chat's DialogCell can be looked up by dialog id. The settings live for the whole process,
 * so reset restores them and clears contacts, fragments and the account after each test.
 */
package org.sylelin.ui.settings

import org.sylelin.ui.chat.forgetAccount
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.sylelin.appearance.AppearanceConfig
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.tweaks.TweaksConfig
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.Components.FragmentFloatingButton
import org.sylelin.ui.Components.SeekBarView
import org.sylelin.ui.ContactsActivity
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.HeliSectionActivity
import org.sylelin.ui.HeliSettingsProviders
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.MainTabsActivity
import org.sylelin.ui.chat.incomingMessage
import org.sylelin.ui.chat.settleAccount
import org.sylelin.ui.chat.signInAtStandIn

/** The Appearance page's rows as the chat list shows them; the list's message preview and unread counter. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppearanceJobsTest {

    /**
     * Kept so reset can remove the fragments of the activity this test started; it stays null if a
     * test fails before openList.
     */
    private var app: LaunchActivity? = null

    @After
    fun reset() {
        // Every setting a test may change is put back here, since AppearanceConfig and
        // TweaksConfig outlive the test.
        AppearanceConfig.setCenterTitle(false)
        AppearanceConfig.setTitleText("")
        AppearanceConfig.setAvatarCorners(2)
        AppearanceConfig.setContactsInChatList(false)
        AppearanceConfig.setHideFloatingButton(true)
        AppearanceConfig.setHideSearchBar(false)
        TweaksConfig.setFilterZalgo(false)
        ContactsController.getInstance(0).contactsDict.clear()
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(0).clearConfig()
        forgetAccount(0)
    }

    /**
     * Each idle advances 500 ms of looper time, so posts delayed within that window run as well.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * DOWN and UP at (x, y), in the view's own coordinates and 10 ms apart, make one tap; the idle
     * then lets its effects settle.
     */
    private fun touch(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Signs in with a chat of user 4242 whose last message is [text], and opens the app on the chat list. */
    private fun openList(text: String): DialogsActivity {
        // From an empty account 0: chats another test left there would be newer than Ann's and push her row down.
        forgetAccount(0)
        signInAtStandIn(0, "15550100")
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 4242; first_name = "Ann" }, false)
        // The message is stored as coming from user 4242, so Ann's chat appears with text as its
        // last message.
        MessagesStorage.getInstance(0).putMessages(arrayListOf<TLRPC.Message>(incomingMessage(1, text, TLRPC.TL_peerUser().apply { user_id = 4242 })), true)
        settleAccount(0, 5)
        // The activity is kept in app so reset can clear its fragments.
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().also { app = it }
        settleAccount(0, 5)
        // The fragment on top at start is expected to be MainTabsActivity; its dialogsActivity is
        // the chat list under test.
        return (activity.actionBarLayout.lastFragment as MainTabsActivity).dialogsActivity
    }

    private fun DialogsActivity.row(id: Long): DialogCell = viewPages!![0].listView!!.let { list ->
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<DialogCell>().first { it.dialogId == id }
    }

    @Test
    fun theAppearancePagesRowsChangeTheChatListsTitleAvatarsAndRows() {
        val list = openList("hi")
        val bar = list.actionBar!!
        assertEquals("Sylelin", bar.titleTextView.text.toString())
        val search = views(bar).filterIsInstance<ActionBarMenuItem>().first { it.isSearchField() }
        val fab = views(list.fragmentView!!).filterIsInstance<FragmentFloatingButton>().single()
        // Before any change, the search field shows and the floating button is hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(search.visibility, fab.visibility))
        // Cy is a contact with no chat, so only the Contacts in the chat list switch can give him
        // a row.
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 4343; first_name = "Cy" }, false)
        ContactsController.getInstance(0).addContact(TLRPC.TL_user().apply { id = 4343; first_name = "Cy" })

        val page = HeliSectionActivity(HeliSettingsProviders.provider("appearance")!!)
        assertTrue(app!!.actionBarLayout.presentFragment(page))
        idle()
        fun tap(text: String) {
            // The touch goes to the RecyclerView, at the centre of the direct child holding the
            // label, so the list's own item handling runs.
            val row = views(page.fragmentView!!).first { r -> r.parent is RecyclerView && views(r).any { it is TextView && it.text.toString() == text } }
            touch(row.parent as View, (row.left + row.right) / 2f, (row.top + row.bottom) / 2f)
        }
        tap("Center the title")
        tap("Contacts in the chat list")
        tap("Hide the search bar")
        tap("Hide the floating button")
        // Title text opens a dialog, and the text typed there becomes the bar's title.
        tap("Title text")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText("Hello")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)!!.performClick()
        idle()
        // The avatar corners slider's first stop (Square).
        touch(views(page.fragmentView!!).filterIsInstance<SeekBarView>().first(), 0f, 10f)
        // Closing the page without animation goes back to the chat list. Its existing views must
        // now show the changed settings.
        page.finishFragment(false)
        idle()

        assertEquals("Hello", bar.titleTextView.text.toString())
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(search.visibility, fab.visibility))
        // The bar is laid out at exactly 320dp, so the title's centre can be checked against the
        // bar's. The centre is the parent's left plus the title's left plus half its width, and it
        // must be within 2dp of half the bar's width (160dp here).
        bar.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(320f), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        bar.layout(0, 0, bar.measuredWidth, bar.measuredHeight)
        val title = bar.titleTextView
        assertEquals(bar.width / 2f, (title.parent as View).left + title.left + title.width / 2f, AndroidUtilities.dp(2f).toFloat())
        val avatar = list.row(4242).avatarImage
        // The avatar is drawn into a bitmap. Pixel (3, 3) lies in a corner that a circle leaves
        // transparent, so a non-zero alpha there means square corners.
        val shot = Bitmap.createBitmap(avatar.width, avatar.height, Bitmap.Config.ARGB_8888).also { avatar.draw(Canvas(it)) }
        assertTrue("the avatar's corner is filled", Color.alpha(shot.getPixel(3, 3)) > 0)
        assertTrue("the contact without a chat has a row", views(list.row(4343)).any { it is TextView && it.text.toString() == "Cy" })
    }

    @Test
    fun theChatListsSearchFiltersItsRowsAndItsButtonOpensTheContacts() {
        AppearanceConfig.setHideFloatingButton(false)
        AppearanceConfig.setContactsInChatList(true)
        val list = openList("hi")
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 4343; first_name = "Cy" }, false)
        ContactsController.getInstance(0).addContact(TLRPC.TL_user().apply { id = 4343; first_name = "Cy" })
        val adapter = list.viewPages!![0].dialogsAdapter!!
        // The set of dialog ids the adapter lists now, with order ignored.
        fun ids() = (0 until adapter.itemCount).map { adapter.getItem(it)!!.id }.toSet()
        val search = views(list.actionBar!!).filterIsInstance<ActionBarMenuItem>().first { it.isSearchField() }
        search.performClick()
        search.getSearchField()!!.setText("cy")
        // Typing "cy" keeps only Cy's row; a second click closes the search and brings Ann's row
        // back.
        assertEquals(setOf(4343L), ids())
        search.performClick()
        assertEquals(setOf(4242L, 4343L), ids())
        views(list.fragmentView!!).filterIsInstance<FragmentFloatingButton>().single().performClick()
        idle()
        // The floating button must have opened the contacts screen on top.
        assertTrue(app!!.actionBarLayout.lastFragment is ContactsActivity)
    }

    @Test
    fun theListsPreviewFollowsTheZalgoFilterBothWaysAndItsUnreadCounterIsReadable() {
        TweaksConfig.setFilterZalgo(true)
        // With the filter on, the row has to show the raw text as "hi Zoed", without its escaped
        // characters.
        val zalgo = "hi Z\u0337\u034coe\u0336\u0329d"
        val list = openList(zalgo)
        val adapter = list.viewPages!![0].dialogsAdapter!!
        fun texts() = views(list.row(4242)).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }
        assertTrue(texts().toString(), texts().contains("hi Zoed"))
        TweaksConfig.setFilterZalgo(false)
        // notifyDataSetChanged makes the rows bind again, and row() lays them out, so the preview
        // is read under the new filter setting.
        adapter.notifyDataSetChanged()
        assertTrue(texts().toString(), texts().contains(zalgo))
        TweaksConfig.setFilterZalgo(true)
        adapter.notifyDataSetChanged()
        assertTrue(texts().toString(), texts().contains("hi Zoed"))

        (0 until adapter.itemCount).map { adapter.getItem(it)!! }.first { it.id == 4242L }.unread_count = 3
        adapter.notifyDataSetChanged()
        val counter = views(list.row(4242)).filterIsInstance<TextView>().first { it.text.toString() == "3" }
        // The badge's text colour against its ColorDrawable fill must reach 4.5:1, the WCAG AA
        // level for normal text.
        val contrast = ColorUtils.calculateContrast(counter.currentTextColor, (counter.background as ColorDrawable).color)
        assertTrue("contrast $contrast", contrast >= 4.5)
    }
}
