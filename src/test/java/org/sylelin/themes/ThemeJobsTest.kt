/*
 * Drives theme changes through the real screens of a launched app under Robolectric and checks
 * that the open screens repaint. Helpers walk the view tree, tap a row by its label and run
 * main-looper work. Theme state lives in static tables and in the "themeconfig" preferences. Each
 * test therefore ends by re-applying Blue, clearing ThemeApplier and signing account 0 out.
 * restartThemes imitates a process restart by resetting those tables while keeping the stored
 * settings. The package tests write a manifest under filesDir and activate it through the theme
 * runtime. Alternatively, they shadow the package list so that a listed package can be refused.
 */
package org.sylelin.themes

import org.sylelin.ui.chat.forgetAccount
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.MainTabsActivity
import org.sylelin.ui.SettingsActivity
import org.sylelin.ui.ThemeActivity
import android.os.Bundle
import org.robolectric.Robolectric
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.chat.incomingMessage
import org.sylelin.ui.chat.settleAccount
import org.sylelin.ui.chat.signInAtStandIn
import java.io.File
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.sylelin.packages.ListedPackage
import org.sylelin.packages.ui.NativePackageOps
import org.sylelin.packages.ui.PackageKinds
import org.sylelin.ui.Components.Bulletin

/** Themes chosen from the theme list in Chat settings repaint the open screens. */
@RunWith(RobolectricTestRunner::class)
class ThemeJobsTest {

    /**
     * Runs after every test so that the next one starts on the day theme, with no applied package
     * and no signed-in account.
     */
    @After
    fun dayAndSignedOut() {
        // Applies Blue without the two boolean options used elsewhere, undoing any night or
        // package theme a test chose.
        Theme.applyTheme(Theme.getTheme("Blue")!!, false, false)
        // Forgets the applied theme package so that its colours do not carry over to the next
        // test.
        ThemeApplier.clear()
        UserConfig.getInstance(0).clearConfig()
        // Also drops what account 0 stored, so users and messages put in by one test do not appear
        // in another.
        forgetAccount(0)
    }

    /**
     * Runs every task queued on the paused main looper, which is where clicks and repaints finish.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Flattens the tree depth-first with the root first, so "first" matches the topmost matching
     * view in traversal order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Finds the first TextView whose text equals the label and climbs to its nearest clickable
     * ancestor, because the row rather than the label holds the click listener. The label must sit
     * under a clickable view.
     */
    private fun tapText(root: View, text: String) {
        var view: View = views(root).first { it is TextView && it.text.toString() == text }
        while (!view.isClickable) view = view.parent as View
        assertTrue(view.performClick())
        idle()
    }

    /**
     * Luminance runs from 0 for black to 1 for white; below 0.3 counts as dark, so a mid grey such
     * as 0xff808080 at about 0.22 counts as dark.
     */
    private fun isDark(color: Int) = Color.luminance(color) < 0.3f

    @Test
    fun theNightThemeFromTheThemeListDarkensTheOpenChatListAndChat() {
        // Signs in and stores one user and one incoming message from that user, so that both the
        // chat list and the chat have something to show.
        signInAtStandIn(0, "15550194")
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 6001; first_name = "Ada" }, false)
        MessagesStorage.getInstance(0).putMessages(arrayListOf<TLRPC.Message>(incomingMessage(1, "a post", TLRPC.TL_peerUser().apply { user_id = 6001 })), true)
        // Settles the account before and after launch so that stored dialogs are loaded into the
        // list the activity builds.
        settleAccount(0, 5)
        val app = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        settleAccount(0, 5)
        val chat = ChatActivity(Bundle().apply { putLong("user_id", 6001) })
        assertTrue(app.presentFragment(chat))
        settleAccount(0, 5)
        // Before any change, the chat's input panel background is light.
        assertTrue(!isDark((chat.chatActivityEnterView!!.background as ColorDrawable).color))
        val settings = SettingsActivity()
        app.presentFragment(settings)
        idle()
        // Goes from Settings through "Chat settings" to the theme list, then picks the night theme
        // there.
        tapText(settings.fragmentView!!, "Chat settings")
        val themes = app.lastFragment as ThemeActivity
        tapText(themes.fragmentView!!, "night")
        assertTrue(Theme.isCurrentThemeDark())
        // The theme list itself is built again: the night theme is the checked one.
        assertTrue(views(app.lastFragment!!.fragmentView!!).any { it is TextView && it.text.toString() == "\u2713" })

        // Closing the theme list and Settings leaves the open chat on top, and its input panel
        // must now be dark without being rebuilt.
        themes.finishFragment(false)
        settings.finishFragment(false)
        idle()
        assertTrue(app.lastFragment === chat)
        assertTrue(isDark((chat.chatActivityEnterView!!.background as ColorDrawable).color))
        // Back on the chat list, the list is measured and laid out by hand so that its rows are
        // created and bound before they are inspected.
        chat.finishFragment(false)
        settleAccount(0, 3)
        val list = (app.lastFragment as MainTabsActivity).dialogsActivity.viewPages!![0].listView!!
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        // When no row is found, the failure message reports the child count, the adapter count and
        // attachment, which shows which of these went missing.
        val row = views(list).filterIsInstance<DialogCell>().firstOrNull() ?: throw AssertionError("rows ${list.childCount} items ${list.adapter?.itemCount} attached ${list.isAttachedToWindow}")
        assertTrue(isDark((row.background as ColorDrawable).color))
        assertTrue("the list's ground", isDark(((app.lastFragment as MainTabsActivity).dialogsActivity.fragmentView!!.background as ColorDrawable).color))

        // The chat list's theme toggle goes to the day theme and back to the dark theme last chosen.
        for (toggle in listOf("Switch to day theme", "Switch to night theme")) {
            (app.lastFragment as MainTabsActivity).dialogsActivity.optionsItem!!.performClick()
            // The first pass picks the day entry, and the second picks the night entry, which must
            // restore the dark theme chosen earlier.
            idle()
            tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, toggle)
        }
        // The toggle returns to the theme named Night, the dark theme last chosen from the theme
        // list.
        assertEquals("Night", Theme.getCurrentTheme().name)
    }

    /** What a process restart resets: Theme's tables and the applied package; the stored settings stay. */
    private fun restartThemes() {
        // Snapshots the stored theme settings before the reset, because applying Blue may write
        // its own choice to them.
        val prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("themeconfig", 0)
        val kept = prefs.all
        // Clears the in-memory theme state that a new process would not have.
        Theme.applyTheme(Theme.getTheme("Blue")!!, false, false)
        ThemeApplier.clear()
        // Puts the snapshot back with a synchronous commit, so the next launch reads the choice
        // the test made. Every stored value must be a string for the cast.
        prefs.edit().clear().also { edit -> kept.forEach { (k, v) -> edit.putString(k, v as String) } }.commit()
    }

    /**
     * Checks that a chosen theme and an applied theme package both come back after restartThemes
     * and a fresh launch.
     */
    @Test
    fun theChosenThemeAndAThemePackagesColoursComeBackAtTheNextStart() {
        // The first launch only serves to pick the night theme through the UI; the later launches
        // read it back.
        val app = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val settings = SettingsActivity()
        app.presentFragment(settings)
        idle()
        tapText(settings.fragmentView!!, "Chat settings")
        tapText(app.lastFragment!!.fragmentView!!, "night")
        restartThemes()
        // A new LaunchActivity after the reset must restore Night from preferences alone.
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertEquals("Night", Theme.getCurrentTheme().name)
        assertTrue(isDark(Theme.getColor(Theme.key_windowBackgroundWhite)))

        // A day-based theme package applied over Night: its ground, with the day theme's dark names on it.
        File(app.filesDir, "heli-packages/theme/leaf/1.0").apply { mkdirs() }.resolve("manifest.toml").writeText(
            "[package]\nkind = \"theme\"\nid = \"leaf\"\nversion = \"1.0\"\n[theme]\nbase = \"day\"\nbubble-radius = 8\n[colors]\nwindowBackgroundWhite = \"#e8f5e0\"\n")
        // Activation runs on another thread and is joined before the main looper is idled, so any
        // work it posts to the main thread runs next.
        Thread { PackageKinds.runtimeFor("theme")!!.onActivated("leaf", "1.0") }.apply { start(); join() }
        idle()
        restartThemes()
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        // After the restart, the package's theme is active under the "pkg:" prefix and its id.
        assertEquals("pkg:leaf", Theme.getActiveTheme().name)
        // "#e8f5e0" has no alpha, so it reads back fully opaque as 0xffe8f5e0.
        assertEquals(0xffe8f5e0.toInt(), Theme.getColor(Theme.key_windowBackgroundWhite))
        // The package names only the ground colour, so the chat names must come from its day base
        // and read dark on that light ground.
        assertTrue("names readable on the light ground", isDark(Theme.getColor(Theme.key_chats_name)))
        // The bubble radius also survives the restart; with the arguments used here,
        // singleRadiusDpOr gives 8 rather than the fallback 0.
        assertEquals("its bubble shape too", 8f, ThemeBubbleSeam.singleRadiusDpOr(ThemeBubbleSeam.styleFor(true, true, true, true, false), 0f))
    }

    /** The package store's list as it reads once its report parses (PackageReport's blank separators leave it empty). */
    @Implements(NativePackageOps::class)
    class ListsLeafPackage {
        /**
         * Stands in for the store's list call with a single theme package entry, whose last two
         * fields are empty.
         */
        @Implementation fun list(): List<ListedPackage> = listOf(ListedPackage("theme", "leaf", "1.0", "", ""))
    }

    @Test
    @Config(shadows = [ListsLeafPackage::class], instrumentedPackages = ["org.sylelin.packages.ui.NativePackageOps"])
    fun aThemePackageWithoutTheThemesModuleIsRefusedAndSaysWhy() {
        val app = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Opens the basic theme list directly, where the listed package appears as a row.
        app.presentFragment(ThemeActivity(ThemeActivity.THEME_TYPE_BASIC))
        idle()
        // Tapping the package row tries to apply it, but no theme manifest was written for it in
        // this test.
        tapText(app.lastFragment!!.fragmentView!!, "leaf")
        // The refusal leaves the day theme active.
        assertEquals("Blue", Theme.getActiveTheme().name)
        // The visible bulletin explains the refusal with the reason text shown here.
        assertTrue(views(Bulletin.getVisibleBulletin()!!.layout).any { it is TextView && it.text.toString() == "Theme not applied: no_split" })
    }
}
