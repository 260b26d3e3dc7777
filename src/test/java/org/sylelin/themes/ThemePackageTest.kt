package org.sylelin.themes

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.sylelin.packages.ui.PackageKinds
import org.sylelin.ui.ActionBar.Theme

/** A theme package held by the package store applies its colours and bubble shape, and rolls back. */
@RunWith(RobolectricTestRunner::class)
class ThemePackageTest {

    private fun offMain(block: () -> Unit) {
        Thread(block).apply { start(); join() }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun themePackageAppliesItsColoursAndBubbleShapeAndRollsBack() {
        val app = RuntimeEnvironment.getApplication()
        File(app.filesDir, "heli-packages/theme/dusk/1.0").apply { mkdirs() }.resolve("manifest.toml").writeText(
            "[package]\nkind = \"theme\"\nid = \"dusk\"\nversion = \"1.0\"\n" +
                "[theme]\nbase = \"night\"\nbubble-radius = 12\ntail = \"curved\"\n" +
                "[colors]\nwindowBackgroundWhite = \"#202020\"\n"
        )
        val runtime = PackageKinds.runtimeFor("theme")!!
        offMain { runtime.onActivated("dusk", "1.0") }
        assertEquals(0xff202020.toInt(), Theme.getColor(Theme.key_windowBackgroundWhite))
        assertEquals("pkg:dusk", Theme.getActiveTheme().name)
        val style = ThemeBubbleSeam.styleFor(true, true, true, true, false)
        assertEquals(12f, ThemeBubbleSeam.singleRadiusDpOr(style, 0f))
        assertEquals(ThemeBubbleSeam.Tail.CURVED, style!!.tail)

        offMain { runtime.onDeactivated("dusk") }
        assertNull(ThemeApplier.active())
        assertEquals(ThemeBubbleSeam.Tail.CLASSIC, ThemeBubbleSeam.tailFor(true, true, true, true, false))
    }
}
