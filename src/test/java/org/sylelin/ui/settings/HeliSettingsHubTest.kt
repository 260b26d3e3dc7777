/*
 * Opens the Heli settings hub through LaunchActivity's ACTION_HELI_SETTINGS intent and drives its
 * pages with synthetic touches on their UniversalRecyclerView rows. The tests check that rows
 * show, that switches survive a new activity and a config reload, and that the hub's search
 * reaches rows of other pages. They also check that texts keep their contrast in the day and night
 * themes, and that titles stay uncut and apart at 320dp. Row lookups always go through the top
 * fragment's first recycler, and each tap or search ends by advancing the looper so the next read
 * sees the result. Tests that change process-wide settings, the theme, the camera, the current
 * user or local servers undo them in a finally block.
 */
package org.sylelin.ui.settings

import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.sylelin.ui.Cells.CheckBoxCell
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.HeliSectionActivity
import org.sylelin.appearance.AppearanceConfig
import org.sylelin.ghost.GhostConfig
import org.sylelin.keeper.KeeperConfig
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.stubs.HeliApiServer
import org.sylelin.stubs.IconServer
import androidx.core.graphics.ColorUtils
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextCheckCell2
import org.sylelin.ui.Cells.TextInfoPrivacyCell
import org.sylelin.ui.Components.UniversalRecyclerView
import org.sylelin.ui.HeliSettingsActivity
import org.sylelin.ui.HeliSettingsProviders
import org.sylelin.ui.LaunchActivity

/** The Heli settings hub and its pages' rows, opened from the app's start as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class HeliSettingsHubTest {

    /**
     * Runs posted work and advances the looper clock by ms; with the default 0 it only drains what
     * is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun start(): LaunchActivity {
        // The intent's action makes the launch open straight on the hub, which the search test
        // confirms through lastFragment.
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, Intent(LaunchActivity.ACTION_HELI_SETTINGS)).setup().get()
        idle()
        return activity
    }

    /**
     * Fills one shared list depth-first instead of concatenating lists per level. The default
     * argument gives each outer call a fresh list.
     */
    private fun views(view: View, into: MutableList<View> = ArrayList()): List<View> {
        into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) views(view.getChildAt(i), into)
        return into
    }

    /**
     * The top fragment's first UniversalRecyclerView; first throws if the page has none.
     */
    private fun list(activity: LaunchActivity) =
        views(activity.lastFragment!!.fragmentView!!).filterIsInstance<UniversalRecyclerView>().first()

    private fun texts(activity: LaunchActivity) =
        views(list(activity)).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** Types [query] into the hub's search field and waits out its debounce. */
    private fun search(activity: LaunchActivity, query: String) {
        val item = views(activity.lastFragment!!.actionBar!!).filterIsInstance<ActionBarMenuItem>().first { it.isSearchField() }
        // The search field is opened before the query is set.
        item.toggleSearch(false)
        item.getSearchField()!!.setText(query)
        idle(300)
    }

    /** Taps the list row that shows [text]. */
    private fun tap(activity: LaunchActivity, text: String, long: Boolean = false) {
        val rv = list(activity)
        // Only the list's direct children are searched, so the row must be laid out on screen;
        // first throws otherwise.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { r -> views(r).any { it is TextView && it.text.toString() == text } }
        val x = (row.left + row.right) / 2f
        val y = (row.top + row.bottom) / 2f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // For a long press, DOWN is held for the system long-press timeout plus 100 ms of looper
        // time, so the long click fires before UP arrives.
        if (long) idle(android.view.ViewConfiguration.getLongPressTimeout() + 100L)
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
        // A full second of looper time lets a click that pushes a page or starts an animation
        // finish before the caller reads the list.
        idle(1000)
    }

    @Test
    fun generalAndAppearancePagesOpenFromTheHubAndKeepAToggleAcrossARestart() {
        val activity = start()
        tap(activity, "General")
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("Formatting", "Exact numbers", "Map provider", "Sticker size", "Sticker", "Double tap")))
        // Flips the switch. Finishing this activity and starting a new one shows whether the value
        // was stored, rather than kept only by the screen.
        tap(activity, "Exact numbers")
        activity.finish()
        val again = start()
        tap(again, "General")
        val row = views(list(again)).filterIsInstance<org.sylelin.ui.Cells.TextCheckCell2>().first { it.textView.text == "Exact numbers" }
        assertTrue(row.isChecked())

        // finishFragment(false) pops General without animation, back to the hub.
        again.lastFragment!!.finishFragment(false)
        idle()
        tap(again, "Appearance")
        // The avatar-corner preview cell shows on the appearance page with its three stops.
        assertTrue(texts(again).toString(), texts(again).containsAll(listOf("Chat list", "Hide the status", "Square", "Rounded", "Circle")))
        tap(again, "Hide the status")
        // The icon packs page opens from the appearance page's link.
        tap(again, "Icon packs")
        assertTrue(texts(again).toString(), texts(again).contains("Remix"))
        // Closes the icon packs page, back to Appearance.
        again.lastFragment!!.finishFragment(false)
        idle()
        // The diagnostics page, registered at start, opens from the hub too.
        again.lastFragment!!.finishFragment(false)
        idle()
        tap(again, "Diagnostics")
        assertTrue(texts(again).toString(), texts(again).contains("Send anonymous crash reports"))
        again.finish()
        // reload makes AppearanceConfig read its stored values again, so the checked switch below
        // reflects what was saved.
        AppearanceConfig.reload()
        val third = start()
        tap(third, "Appearance")
        assertTrue(views(list(third)).filterIsInstance<org.sylelin.ui.Cells.TextCheckCell2>().first { it.textView.text == "Hide the status" }.isChecked())
    }

    @Test
    fun hubOpensFromTheAppAndItsSearchFindsAndChangesARowOfAnotherPage() {
        val activity = start()
        assertTrue(activity.lastFragment is HeliSettingsActivity)
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("Categories", "General", "Appearance", "Links", "Channel", "Support the project", "TON")))

        // "Remix" stands on the icon packs page; the hub's search lists it under that page and a tap selects it.
        search(activity, "remix")
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("Icon packs", "Remix")))
        tap(activity, "Remix")
        // The tapped result must select icon pack number 2.
        assertEquals(2, AppearanceConfig.iconPack())

        // After a restart the choice is read back from storage and shown as the active pack.
        activity.finish()
        AppearanceConfig.reload()
        val again = start()
        search(again, "remix")
        // The check mark shows which pack is active in the search results.
        assertTrue(texts(again).toString(), texts(again).contains("✓"))
    }

    /** Typed text and hint of the hub's search field stand apart from its settings-coloured bar, by day and by night, as do the General page's notes and values. */
    @Test
    fun theHubsSearchFieldReadsOnItsBarByDayAndByNight() {
        // The theme is global, so the finally puts back the Blue day theme whichever pass failed.
        try {
            for (night in listOf(false, true)) {
                // getTheme(...)!! fails if the named theme is missing. Each pass starts a new
                // activity, so its views are built under the theme just applied.
                Theme.applyTheme(Theme.getTheme(if (night) "Night" else "Blue")!!, night)
                val activity = start()
                // The General page's note on the grey ground and a switch's value on its white row read as texts.
                tap(activity, "General")
                val page = views(list(activity))
                val note = page.filterIsInstance<TextInfoPrivacyCell>().first { it.textView.isShown }
                val value = page.filterIsInstance<TextCheckCell2>().first { it.valueTextView.isShown }
                for ((text, row) in listOf(note.textView to note, value.valueTextView to value)) {
                    // The row's background must be a ColorDrawable, and the text colour against it
                    // must reach 4.5:1.
                    val reads = ColorUtils.calculateContrast(text.currentTextColor, (row.background as android.graphics.drawable.ColorDrawable).color)
                    assertTrue("night $night: ${text.text}, contrast $reads", reads >= 4.5)
                }
                activity.lastFragment!!.finishFragment(false)
                idle()
                val bar = activity.lastFragment!!.actionBar!!
                val field = views(bar).filterIsInstance<ActionBarMenuItem>().first { it.isSearchField() }.getSearchField()!!
                search(activity, "remix")
                // The bar's ColorDrawable colour is the ground the field sits on: typed text must
                // exceed 4.5:1 and the hint only 2:1.
                val back = (bar.background as android.graphics.drawable.ColorDrawable).color
                // Typed text reads as the page's text does, the hint as a hint on a white page.
                assertTrue("night $night: text", ColorUtils.calculateContrast(field.currentTextColor, back) > 4.5)
                assertTrue("night $night: hint", ColorUtils.calculateContrast(field.currentHintTextColor, back) > 2)
                activity.finish()
            }
        } finally {
            Theme.applyTheme(Theme.getTheme("Blue")!!, false)
        }
    }

    @Test
    fun menuLayoutPageOpensFromAppearanceHidesAnItemAcrossARestartAndItsMenuResets() {
        val activity = start()
        tap(activity, "Appearance")
        tap(activity, "Menu layout")
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("Navigation", "Spring animations", "Menu items", "Archive", "Hidden items")))
        // An item counts as hidden when Archive is listed after the Hidden items header. indexOf
        // gives -1 for a missing Archive, which reads as not hidden.
        fun hidden(a: LaunchActivity) = texts(a).indexOf("Archive") > texts(a).indexOf("Hidden items")
        assertTrue(!hidden(activity))
        // A tap on a row of the reorder block hides the item: it moves to the hidden list.
        tap(activity, "Archive")
        assertTrue(texts(activity).toString(), hidden(activity))
        activity.finish()

        val again = start()
        tap(again, "Appearance")
        tap(again, "Menu layout")
        assertTrue(texts(again).toString(), hidden(again))
        // The section screen's menu item (reset) brings the item back.
        views(again.lastFragment!!.actionBar!!).filterIsInstance<ActionBarMenuItem>().first().performClick()
        idle()
        assertTrue(texts(again).toString(), !hidden(again))
    }

    @Test
    fun roundCameraSettingsAreOnTheGeneralPageAndTheCapabilityReportOnDiagnostics() {
        // Robolectric's CameraManager gets one front-facing camera with id "1". The capability
        // report later lists it on a line starting "id1 FRONT".
        val manager = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.hardware.camera2.CameraManager::class.java)
        val chars = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(manager).addCamera("1", chars)
        val activity = start()
        tap(activity, "General")
        tap(activity, "Seamless camera flip")
        // CameraSettings.load reads the stored value, which shows the switch was saved, not only
        // toggled on screen.
        assertTrue(org.sylelin.camera.CameraSettings.load(activity).seamlessFlip)
        activity.lastFragment!!.finishFragment(false)
        idle()
        tap(activity, "Diagnostics")
        tap(activity, "Camera capabilities")
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(views(dialog.window!!.decorView).any { it is TextView && it.text.startsWith("id1 FRONT") })
    }

    @Test
    fun pluginsAndPackagesPagesOpenFromTheHub() {
        val activity = start()
        tap(activity, "Plugins")
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("Plugin engine", "No plugins installed.")))
        activity.lastFragment!!.finishFragment(false)
        idle()
        tap(activity, "Packages")
        tap(activity, "Dev mode")
        assertTrue(org.sylelin.packages.DevPackages.isDevMode(activity))
        assertTrue(texts(activity).toString(), texts(activity).contains("Reload dev packages"))

        // Install from file: the picker's result (a package file) opens the install screen, which can't read
        // the store's report (its separators and keys are blank in the code) and shows the parse error.
        tap(activity, "Install package from file")
        // The row starts a document picker for a result. The test answers it itself, with
        // RESULT_OK and a file URI.
        val picked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT, picked.intent.action)
        // 64 bytes counting 0 to 63, written into the cache dir, make a file the install screen
        // must reject as unreadable.
        val file = java.io.File(activity.cacheDir, "demo.heliplugin").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(activity).receiveResult(picked.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
        fun shown() = views(activity.lastFragment!!.fragmentView!!).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to ten seconds, advancing 100 ms of looper time per pass, until the install
        // screen shows its error.
        while (System.currentTimeMillis() < deadline && !shown().contains("This file is not a package that can be read.")) idle(100)
        assertTrue(activity.lastFragment.toString(), activity.lastFragment is org.sylelin.packages.ui.PackageInstallActivity)
        assertTrue(shown().toString(), shown().contains("This file is not a package that can be read."))
        // The dev-reload receiver outlives this test's app: unregister it from the app that registered it.
        org.sylelin.packages.DevPackages.setDevMode(activity, false)
    }

    @Test
    fun customIconScreenPicksCropsAndUploadsAnImageAndTheStartReChecksIt() {
        // The icon server is started beside the shared API server, and the app is pointed at it.
        // The finally stops it and clears the sylelin.icons.url system property, even if the
        // upload fails.
        val icons = IconServer.start(HeliApiServer.shared().pointAppHere()).pointAppHere()
        try {
            uploadFromIconScreen(icons)
        } finally {
            icons.stop()
            System.clearProperty("sylelin.icons.url")
        }
    }

    private fun uploadFromIconScreen(icons: IconServer) {
        val activity = start()
        tap(activity, "Appearance")
        tap(activity, "App icon")
        assertTrue(activity.lastFragment is org.sylelin.ui.CustomIconActivity)
        val image = java.io.File(activity.cacheDir, "pick.png")
        // A blank 300 by 200 PNG, wider than tall, so the crop step has to cut it square.
        image.outputStream().use { android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // The picker's result goes straight to the fragment with request code 8127, as if the
        // image had been chosen; the crop screen is expected on top afterwards.
        activity.lastFragment!!.onActivityResultFragment(8127, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(image)))
        idle()
        assertTrue(activity.lastFragment is org.sylelin.ui.PhotoCropActivity)
        // The crop screen's first action-bar item confirms the crop; a second of looper time then
        // brings back the icon screen.
        views(activity.lastFragment!!.actionBar!!).filterIsInstance<ActionBarMenuItem>().first().performClick()
        idle(1000)
        // Back on the icon screen the three masked previews show the square crop.
        val screen = activity.lastFragment as org.sylelin.ui.CustomIconActivity
        val previews = views(screen.fragmentView!!).filterIsInstance<android.widget.ImageView>()
            .mapNotNull { (it.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap }
        assertEquals(3, previews.size)
        // The crop went to the icon service, whose split manifest the module check refuses (hidden strings).
        val deadline = System.currentTimeMillis() + 20_000
        while (views(screen.fragmentView!!).none { it is TextView && it.text.toString() == "The module's manifest was refused." } &&
            System.currentTimeMillis() < deadline) idle(100)
        // Exactly one icon must have reached the server, whatever the module check did; on failure
        // the server log is printed.
        assertEquals(icons.log.toString(), 1, icons.icons.size)
        assertTrue(views(screen.fragmentView!!).any { it is TextView && it.text.toString() == "The module's manifest was refused." })
        // A selected custom icon whose split is missing is asked for again at the app's start.
        val id = icons.icons.keys.first()
        // The uploaded id is selected as the CUSTOM launcher icon before onAppStart runs. The
        // start must then fetch that icon again, seen as a GET with versionCode 1 answered 200 in
        // the server log.
        org.sylelin.ui.LauncherIconController.setIcon(org.sylelin.ui.LauncherIconController.LauncherIcon.CUSTOM, id)
        org.sylelin.ui.CustomIconController.onAppStart()
        assertTrue(icons.log.toString(), icons.log.contains("GET /v1/icons/$id?versionCode=1 -> 200"))
    }

    private fun switchOf(activity: LaunchActivity, text: String) =
        views(list(activity)).filterIsInstance<TextCheckCell2>().first { it.textView.text.toString() == text }

    /**
     * A registered page's title, read from its provider's string resource, so taps match the
     * locale's text.
     */
    private fun title(id: String) = LocaleController.getString(HeliSettingsProviders.provider(id)!!.titleRes)

    /** Where [v] is drawn in the window, [w] by [h] from [dx], [dy] of its start. */
    private fun at(v: View, w: Int, h: Int, dx: Int = 0, dy: Int = 0) = IntArray(2).also { v.getLocationInWindow(it) }.let { (x, y) -> Rect(x + dx, y + dy, x + dx + w, y + dy + h) }

    /** Where a text's lines are drawn in the window. */
    private fun drawn(t: TextView) = at(t, (0 until t.layout.lineCount).maxOf { t.layout.getLineWidth(it) }.toInt(), t.layout.height, t.totalPaddingLeft, t.totalPaddingTop)

    @Test
    fun groupRowsExpandAndTheirSwitchesAct() {
        // The keeper setting's starting value is kept and put back in finally, because the test
        // flips it.
        val savesDeleted = KeeperConfig.saveDeleted(0)
        try {
            val activity = start()
            // Off once the start has set the privacy module up.
            GhostConfig.setGhostEnabled(0, false)
            tap(activity, title("ghost"))
            // Until the group is opened, its option's title is not among the shown texts.
            val readTitle = activity.getString(R.string.WriteToDMsHidesReadreadTitle)
            assertTrue(!texts(activity).contains(readTitle))
            // A tap on the row opens the group; its switch turns ghost mode on.
            tap(activity, activity.getString(R.string.GhostMode))
            assertTrue(texts(activity).toString(), texts(activity).contains(readTitle))
            // The switch's own checkbox is clicked rather than the row, since a tap on the row
            // opens or closes the group.
            switchOf(activity, activity.getString(R.string.GhostMode)).checkBox.performClick()
            idle()
            assertTrue(GhostConfig.isGhostActive(0))
            assertTrue(texts(activity).contains(readTitle))
            // The option's current value is read first, so the check below holds whichever state
            // it started in.
            val sendsReads = GhostConfig.sendReadMessagePackets(0)
            tap(activity, readTitle)
            assertEquals(!sendsReads, GhostConfig.sendReadMessagePackets(0))

            activity.lastFragment!!.finishFragment(false)
            idle()
            tap(activity, title("keeper"))
            // On the keeper page the essentials group is opened first; its save-deleted row then
            // flips the setting.
            tap(activity, activity.getString(R.string.keeper_essentials))
            tap(activity, activity.getString(R.string.keeper_save_deleted))
            assertEquals(!savesDeleted, KeeperConfig.saveDeleted(0))
        } finally {
            KeeperConfig.setSaveDeleted(0, savesDeleted)
            GhostConfig.setGhostEnabled(0, false)
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h4000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPinnedGhostSwitchShowsItsTitleNoteAndBoxWholeAt320dp() {
        try {
            val activity = start()
            // Ghost mode is turned on so the group's options are active; the finally unpins the
            // option and turns ghost mode off.
            GhostConfig.setGhostEnabled(0, true)
            tap(activity, title("ghost"))
            tap(activity, activity.getString(R.string.GhostMode))
            val story = activity.getString(R.string.IgnoreStoriesstoryTitle)
            // A long press on the story option pins it, after which its cell shows the
            // always-applied note.
            tap(activity, story, long = true)
            val cell = views(list(activity)).filterIsInstance<CheckBoxCell>().first { it.textView.text == story }
            assertEquals(activity.getString(R.string.AlwaysAppliedGlobal), cell.valueTextView.text.toString())
            // Where each is drawn in the window (a text: its lines from its start), none over another, all in the row.
            val (title, note, box) = Triple(drawn(cell.textView), drawn(cell.valueTextView), cell.getChildAt(0).let { at(it, it.width, it.height) })
            val row = at(cell, cell.width, cell.height)
            assertTrue("$title $note $box in $row", listOf(title, note, box).all { row.contains(it) } && cell.textView.layout.getEllipsisCount(0) == 0 &&
                !Rect.intersects(title, note) && !Rect.intersects(title, box) && !Rect.intersects(note, box))
        } finally {
            GhostConfig.setOptionPinned(0, "send_read_stories", false)
            GhostConfig.setGhostEnabled(0, false)
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h4000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun customizationPageOpensFromTheHubWithItsLongSwitchTitlesWholeAt320dp() {
        val activity = start()
        tap(activity, activity.getString(R.string.HeliCustomization))
        assertTrue(texts(activity).toString(), texts(activity).contains(activity.getString(R.string.HeliDeletedMark)))
        // A title too long for one line takes more, uncut, beside its switch and inside its grown row.
        for (text in listOf(R.string.HeliDeletedTranslucent, R.string.HeliReplaceEditedIcon).map { activity.getString(it) }) {
            val cell = switchOf(activity, text)
            // Rects of the title's drawn lines, the switch and the row, all in window coordinates.
            val (title, box, row) = Triple(drawn(cell.textView), at(cell.checkBox, cell.checkBox.width, cell.checkBox.height), at(cell, cell.width, cell.height))
            val lines = cell.textView.layout.lineCount
            // A title counts as whole when it takes more than one line and its last line has no
            // ellipsis. Its drawn rect must also stay inside the row and miss the switch.
            assertTrue("$text: $lines lines at $title, switch $box, row $row", lines > 1 && cell.textView.layout.getEllipsisCount(lines - 1) == 0 &&
                row.contains(title) && !Rect.intersects(title, box))
        }
    }

    @Test
    fun badgesLinkOpensThePicker() {
        // The shared API server grants user 5001 two badges, the second labelled Ember, which the
        // picker must list.
        val server = org.sylelin.stubs.HeliApiServer.shared().pointAppHere()
        server.grant(5001, "dev", 1, null)
        server.grant(5001, "ember", 2, "Ember")
        val config = org.sylelin.messenger.UserConfig.getInstance(0)
        val signedIn = config.clientUserId
        // The client user id is switched to 5001 for the badge lookups and restored in finally.
        config.clientUserId = 5001
        try {
            val badges = org.sylelin.badges.SylelinBadgesController.getInstance()
            badges.refresh()
            val end = System.currentTimeMillis() + 15_000
            // refresh fetches in the background. The loop waits up to fifteen seconds, sleeping
            // without idling the looper, until both grants are known.
            while (badges.getUserBadges(5001)?.grants?.size != 2 && System.currentTimeMillis() < end) Thread.sleep(50)
            val activity = start()
            tap(activity, title("appearance"))
            tap(activity, activity.getString(R.string.HeliBadgeSectionTitle))
            tap(activity, activity.getString(R.string.HeliBadgePickerTitle))
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
            assertTrue(views(dialog.window!!.decorView).any { it is TextView && it.text.toString().startsWith("Ember") })
        } finally {
            config.clientUserId = signedIn
            // The chat list the start loaded for that user goes with it.
            org.sylelin.messenger.MessagesController.getInstance(0).cleanup()
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h4000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aLongValueIsCutToTheRoomItsTitleLeavesAt320dp() {
        val activity = start()
        // The plugins page is pushed directly rather than reached by a tap from the hub.
        assertTrue(activity.actionBarLayout.presentFragment(HeliSectionActivity(HeliSettingsProviders.provider("plugins")!!)))
        idle(1000)
        val cell = views(list(activity)).filterIsInstance<TextCell>().first { it.textView.text == "Copy plugins folder path" }
        fun x(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[0]
        // The title's end is its window x plus the measured width of its text. The value must
        // start at or after that point and keep a non-zero width.
        val titleEnd = x(cell.textView) + cell.textView.paint.measureText(cell.textView.text.toString())
        assertTrue("${cell.valueTextView.text} from ${x(cell.valueTextView)}, title to $titleEnd", x(cell.valueTextView) >= titleEnd && cell.valueTextView.width > 0)
    }
}
