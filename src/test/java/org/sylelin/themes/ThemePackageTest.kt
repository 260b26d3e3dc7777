/*
 * Activates theme packages written to the package directory and checks colours, the bubble corner
 * radius and the bubble tail, both while active and after rollback. offMain runs the runtime's
 * callbacks on a worker thread and then runs the main-looper work they post. bubbleCoversCorner
 * renders a real MessageDrawable, so native graphics mode is required. The second test checks that
 * activating a new package first undoes the previous one.
 */
package org.sylelin.themes

import java.io.File
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.sylelin.packages.ui.PackageKinds
import org.sylelin.ui.ActionBar.MessageDrawable
import org.sylelin.ui.ActionBar.Theme

/** A theme package held by the package store applies its colours and bubble shape, and rolls back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemePackageTest {

    /**
     * Runs the block on a new thread, waits for it to end, then idles the main looper so that
     * repaints posted by the block have run before the assertions.
     */
    private fun offMain(block: () -> Unit) {
        Thread(block).apply { start(); join() }
        ShadowLooper.idleMainLooper()
    }

    /** Draws an incoming bubble and reads a pixel 3 px into its top-left corner (inside an 8 dp corner, outside 16 dp). */
    private fun bubbleCoversCorner(): Boolean {
        // A 100×60 bitmap with alpha starts fully transparent, so only pixels the bubble paints
        // gain alpha.
        val bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)
        // Draws an incoming bubble; the two false arguments are passed to the MessageDrawable
        // constructor.
        MessageDrawable(false, false).apply { setBounds(0, 0, 100, 60); draw(Canvas(bitmap)) }
        // More than half opacity at (3, 3) counts as covered, so antialiased edge pixels do not
        // flip the answer.
        return Color.alpha(bitmap.getPixel(3, 3)) > 128
    }

    @Test
    fun themePackageAppliesItsColoursAndBubbleShapeAndRollsBack() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest sets a day base, an 8 dp radius, a curved tail and one colour, which is
        // what the assertions below check.
        File(app.filesDir, "heli-packages/theme/dusk/1.0").apply { mkdirs() }.resolve("manifest.toml").writeText(
            "[package]\nkind = \"theme\"\nid = \"dusk\"\nversion = \"1.0\"\n" +
                "[theme]\nbase = \"day\"\nbubble-radius = 8\ntail = \"curved\"\n" +
                "[colors]\nwindowBackgroundWhite = \"#202020\"\n"
        )
        val runtime = PackageKinds.runtimeFor("theme")!!
        // Activation applies the package's colour, its name and its bubble style together.
        offMain { runtime.onActivated("dusk", "1.0") }
        // "#202020" comes back as the opaque 0xff202020.
        assertEquals(0xff202020.toInt(), Theme.getColor(Theme.key_windowBackgroundWhite))
        assertEquals("pkg:dusk", Theme.getActiveTheme().name)
        // The style the package installed is read through ThemeBubbleSeam, and its radius is
        // unwrapped with 0 as the fallback.
        val style = ThemeBubbleSeam.styleFor(true, true, true, true, false)
        assertEquals(8f, ThemeBubbleSeam.singleRadiusDpOr(style, 0f))
        // With an 8 dp corner, the pixel 3 px in falls inside the rounded body.
        assertEquals("the bubble takes the theme's radius", true, bubbleCoversCorner())
        assertEquals(ThemeBubbleSeam.Tail.CURVED, style!!.tail)

        // Deactivation must undo everything activation set, as the following checks show.
        offMain { runtime.onDeactivated("dusk") }
        // No package remains applied.
        assertNull(ThemeApplier.active())
        // The tail falls back to the classic shape for the same arguments.
        assertEquals(ThemeBubbleSeam.Tail.CLASSIC, ThemeBubbleSeam.tailFor(true, true, true, true, false))
        // The colour returns to the built-in default rather than staying at the package's value.
        assertEquals(Theme.getDefaultColor(Theme.key_windowBackgroundWhite), Theme.getColor(Theme.key_windowBackgroundWhite))
        // With the wider default corner, the same pixel lies outside the bubble.
        assertEquals(false, bubbleCoversCorner())
    }

    @Test
    fun aNewThemePackageRollsThePreviousOneBackFirst() {
        val app = RuntimeEnvironment.getApplication()
        // Writes a minimal day-based manifest whose colour lines are given by the caller.
        fun install(id: String, colors: String) = File(app.filesDir, "heli-packages/theme/$id/1.0").apply { mkdirs() }.resolve("manifest.toml").writeText(
            "[package]\nkind = \"theme\"\nid = \"$id\"\nversion = \"1.0\"\n[theme]\nbase = \"day\"\n[colors]\n$colors\n"
        )
        install("first", "windowBackgroundWhite = \"#202020\"")
        install("second", "chats_name = \"#102030\"")
        val runtime = PackageKinds.runtimeFor("theme")!!
        offMain { runtime.onActivated("first", "1.0") }
        assertEquals(0xff202020.toInt(), Theme.getColor(Theme.key_windowBackgroundWhite))
        // The second package's own colour takes effect.
        offMain { runtime.onActivated("second", "1.0") }
        assertEquals(0xff102030.toInt(), Theme.getColor(Theme.key_chats_name))
        // The first package's colour is not kept, even though the second package does not set that
        // key.
        assertEquals("the first package's colour is gone", Theme.getDefaultColor(Theme.key_windowBackgroundWhite), Theme.getColor(Theme.key_windowBackgroundWhite))
        // Deactivates the second package so that no package stays applied after the test.
        offMain { runtime.onDeactivated("second") }
    }
}
