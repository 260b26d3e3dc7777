package org.sylelin

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.ui.LaunchActivity

/** Starts the app as Android would (Application and launcher from the manifest) and keeps what it shows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun appStartsAndShowsItsFirstScreen() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertTrue(RuntimeEnvironment.getApplication() is ApplicationLoader)
        assertTrue("native library loaded", ApplicationLoader.nativeLoaded)
        val texts = AppScreen.save(activity, "screen")
        assertTrue(texts.toString(), texts.isNotEmpty())
    }
}
