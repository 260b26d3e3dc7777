/*
 * Switches the map provider through GeneralConfig and checks what ApplicationLoader hands out.
 * Choice 1 yields YandexMapsProvider, whose view loads a bundled HTML page into a WebView and
 * projects points from the camera that page reports. Choice 0 yields no provider.
 * resetMapsProvider is called after each change so that the next get reflects the new choice.
 */
package org.sylelin.messenger

import android.app.Activity
import android.webkit.WebView
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.sylelin.general.GeneralConfig

@RunWith(RobolectricTestRunner::class)
class MapsProviderTest {

    @Test
    fun mapScreensGetTheProviderTheGeneralPageChose() {
        GeneralConfig.setMapProvider(1)
        ApplicationLoader.resetMapsProvider()
        val provider = ApplicationLoader.getMapsProvider()
        assertTrue(provider is YandexMapsProvider)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = provider!!.onCreateMapView(activity)
        activity.setContentView(view.view)
        var map: IMapsProvider.IMap? = null
        // The callback stores the map handed out by the view, which the camera and projection
        // steps below use.
        view.getMapAsync { map = it }
        val webView = (view.view as FrameLayout).getChildAt(0) as WebView
        assertEquals("file:///android_asset/yandex_map.html", shadowOf(webView).lastLoadedUrl)
        ApplicationLoader.applicationContext.assets.open("yandex_map.html").use { assertTrue(it.read() > 0) }
        // The page reports its camera; points project as Web-Mercator does (zoom 2: 1024 px around the world).
        (map as YandexMapsProvider.YandexMapImpl).bridge.onCameraIdle(40.0, 0.0, 2f, 1000, 1000)
        ShadowLooper.idleMainLooper()
        val p = map!!.projection.toScreenLocation(IMapsProvider.LatLng(50.0, 10.0))
        assertEquals(528, p.x)
        assertEquals(459, p.y)

        GeneralConfig.setMapProvider(0)
        ApplicationLoader.resetMapsProvider()
        assertNull(ApplicationLoader.getMapsProvider())
    }
}
