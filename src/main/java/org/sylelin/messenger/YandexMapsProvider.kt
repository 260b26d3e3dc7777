/*
 * Puts an interactive map behind the app's map-provider interface by running a JavaScript map page
 * in a WebView and driving it with short script calls. Marker, circle and camera state lives in
 * Kotlin objects; every change becomes a script string that YandexMapImpl either evaluates right
 * away or queues until the page reports it is ready. The page calls back through Bridge, and each
 * callback is posted to the main thread before it touches that shared state. YandexMapView owns
 * the WebView and hands out the map at once, so callers may add markers and move the camera before
 * the page has loaded.
 */
package org.sylelin.messenger

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.core.util.Consumer

import java.io.ByteArrayOutputStream

import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

import org.sylelin.messenger.IMapsProvider.CameraPosition
import org.sylelin.messenger.IMapsProvider.ICameraUpdate
import org.sylelin.messenger.IMapsProvider.ICancelableCallback
import org.sylelin.messenger.IMapsProvider.ICircle
import org.sylelin.messenger.IMapsProvider.ICircleOptions
import org.sylelin.messenger.IMapsProvider.ILatLngBounds
import org.sylelin.messenger.IMapsProvider.ILatLngBoundsBuilder
import org.sylelin.messenger.IMapsProvider.IMap
import org.sylelin.messenger.IMapsProvider.IMarker
import org.sylelin.messenger.IMapsProvider.IMarkerOptions
import org.sylelin.messenger.IMapsProvider.LatLng
import org.sylelin.messenger.IMapsProvider.PatternItem

/**
 * Yandex Maps implementation of [IMapsProvider]. The map itself is a JS page
 * (yandex_map.html) inside a [WebView]; markers, circles, camera and projection are
 * kept on the app side and forwarded to the page as small JS calls.
 */
class YandexMapsProvider : IMapsProvider {

    /**
     * Holds a centre and one span in degrees instead of corner points; only
     * newCameraUpdateLatLngBounds reads span, to derive a zoom level.
     */
    class YandexLatLngBounds(private val center: LatLng, @JvmField val span: Double) : ILatLngBounds {
        override fun getCenter() = center
    }

    class YandexLatLngBoundsBuilder : ILatLngBoundsBuilder {
        /**
         * The extremes start at opposite infinities so the first included point sets every bound.
         */
        private var minLat = Double.MAX_VALUE; private var maxLat = -Double.MAX_VALUE
        private var minLon = Double.MAX_VALUE; private var maxLon = -Double.MAX_VALUE
        override fun include(point: LatLng): ILatLngBoundsBuilder {
            minLat = min(minLat, point.latitude); maxLat = max(maxLat, point.latitude)
            minLon = min(minLon, point.longitude); maxLon = max(maxLon, point.longitude)
            return this
        }

        override fun build(): ILatLngBounds {
            // Longitude spread counts at 0.7 weight and the span never drops below 1e-3. Example:
            // latitudes 55..56 and longitudes 37..39 give max(1, 2*0.7) = 1.4 around (55.5, 38).
            // With no points the differences overflow to negative infinity, so an empty builder
            // yields span 1e-3 centred on (0, 0).
            val span = max(maxLat - minLat, max((maxLon - minLon) * 0.7, 1e-3))
            return YandexLatLngBounds(LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2), span)
        }
    }

    /**
     * Mutable marker state that YandexMarker keeps and updates; iconBitmap takes precedence over
     * iconRes when the icon is built.
     */
    class YandexMarkerOptions : IMarkerOptions {
        var lat = 0.0; var lon = 0.0; var iconBitmap: Bitmap? = null; var iconRes = 0
        var title: String? = null
            private set
        /**
         * The anchor defaults to the icon's centre, 0.5 on both axes.
         */
        var anchorU = 0.5f
            private set
        var anchorV = 0.5f
            private set
        override fun position(latLng: LatLng): IMarkerOptions { lat = latLng.latitude; lon = latLng.longitude; return this }
        override fun icon(bitmap: Bitmap?): IMarkerOptions { this.iconBitmap = bitmap; return this }
        override fun icon(resId: Int): IMarkerOptions { this.iconRes = resId; return this }
        override fun anchor(u: Float, v: Float): IMarkerOptions { anchorU = u; anchorV = v; return this }
        override fun title(title: String?): IMarkerOptions { this.title = title; return this }
        /**
         * Snippet and flat are accepted for the interface but not stored.
         */
        override fun snippet(snippet: String?): IMarkerOptions { return this }
        override fun flat(flat: Boolean): IMarkerOptions { return this }
    }

    class YandexCircleOptions : ICircleOptions {
        var lat = 0.0; var lon = 0.0; var radius = 0.0
        var strokeColor = 0; var fillColor = 0
        var strokeWidth = 4
            private set
        var dashed = false
            private set
        override fun center(latLng: LatLng): ICircleOptions { lat = latLng.latitude; lon = latLng.longitude; return this }
        override fun radius(radiusMeters: Double): ICircleOptions { radius = radiusMeters; return this }
        override fun strokeColor(color: Int): ICircleOptions { strokeColor = color; return this }
        override fun fillColor(color: Int): ICircleOptions { fillColor = color; return this }
        /**
         * Only a Dash item switches the outline to dashed; a pattern of dots and gaps alone stays
         * solid.
         */
        override fun strokePattern(pattern: List<PatternItem>): ICircleOptions {
            dashed = pattern.any { it is PatternItem.Dash }; return this
        }
        override fun strokeWidth(widthPx: Int): ICircleOptions { strokeWidth = widthPx; return this }
    }

    /**
     * A NaN zoom means keep the current zoom; see applyUpdate.
     */
    class YandexCameraUpdate(@JvmField val lat: Double, @JvmField val lon: Double, @JvmField val zoom: Float) : ICameraUpdate

    /**
     * All state here is read and written on the main thread, since the bridge posts its callbacks
     * there before changing anything.
     */
    class YandexMapImpl(private val webView: WebView) : IMap {

        /** Camera state the screen projection is computed from. */
        data class ProjectionHint(
            val cx: Double, val cy: Double, val zoom: Float, val w: Int, val h: Int
        )

        /**
         * Scripts issued before the page calls onMapReady wait in queue rather than being lost.
         */
        private var ready = false
        private val queue = ArrayList<String>()
        /**
         * These defaults hold only until the first applied camera update or page idle report
         * replaces them.
         */
        private var lat = 55.7558   // live camera centre (updated on camera idle)
        private var lon = 37.6173
        private var zoom = 12f
        /**
         * Page size in pixels as the page reports it; it stays zero until onMapReady, so the
         * projection centres on 0,0 before then.
         */
        private var viewW = 0
        private var viewH = 0

        private var mapType = "map" // map | satellite | hybrid

        /**
         * Ids start at 1 and only grow, so a removed marker or circle id is never reused for
         * another object on the page.
         */
        private var nextMarkerId = 1
        private val markers = HashMap<Int, YandexMarker>()
        private var nextCircleId = 1
        private val circles = HashMap<Int, YandexCircle>()

        private var loadedCallback: Runnable? = null
        private var idleCallback: Runnable? = null
        private var moveCallback: Runnable? = null
        private var moveListener: IMapsProvider.OnCameraMoveStartedListener? = null
        private var markerClickListener: IMapsProvider.OnMarkerClickListener? = null

        /**
         * When ready, evaluation is posted to the WebView's thread; before that the script is
         * appended in order to queue.
         */
        private fun js(script: String) {
            if (ready) {
                webView.post { webView.evaluateJavascript(script, null) }
            } else {
                queue.add(script)
            }
        }

        private fun syncType() = js("SylelinMap.setType('$mapType')")

        private fun syncCamera(smooth: Boolean) =
            js("SylelinMap.setCenter($lat, $lon, $zoom, ${if (smooth) 1 else 0})")

        /**
         * The position always moves, but the zoom changes only when one was given, clamped to
         * 1..19, so a request for 22 lands on 19.
         */
        private fun applyUpdate(update: ICameraUpdate, smooth: Boolean) {
            val u = update as YandexCameraUpdate
            lat = u.lat; lon = u.lon
            if (!u.zoom.isNaN()) zoom = u.zoom.coerceIn(1f, 19f)
            syncCamera(smooth)
        }

        /**
         * 1 maps to satellite, 2 to hybrid, and any other value to the plain map.
         */
        override fun setMapType(type: Int) {
            mapType = when (type) {
                1 -> "satellite"
                2 -> "hybrid"
                else -> "map"
            }
            if (ready) syncType() else js("SylelinMap.setType('$mapType')")
        }

        override fun moveCamera(cameraUpdate: ICameraUpdate) = applyUpdate(cameraUpdate, false)

        /**
         * The listener hears reason 2 here, while moves that start on the page report 1 through
         * the bridge.
         */
        override fun animateCamera(cameraUpdate: ICameraUpdate) {
            moveListener?.onCameraMoveStarted(2)
            applyUpdate(cameraUpdate, true)
        }

        /**
         * The duration is not passed on; onFinish is posted behind the camera script, so it runs
         * once the main loop has passed the request, not when the page animation ends.
         */
        override fun animateCamera(cameraUpdate: ICameraUpdate, durationMs: Int, callback: ICancelableCallback?) {
            animateCamera(cameraUpdate)
            // The JS side animates; completion is reported on the next main-loop pass.
            webView.post { callback?.onFinish() }
        }

        /**
         * Each call returns a fresh settings object whose setters do nothing.
         */
        override fun getUiSettings(): IMapsProvider.IUISettings = YandexUISettings()

        override fun setOnMapLoadedCallback(callback: Runnable?) { loadedCallback = callback }
        override fun setOnCameraIdleListener(callback: Runnable?) { idleCallback = callback }
        override fun setOnCameraMoveListener(callback: Runnable?) { moveCallback = callback }
        override fun setOnCameraMoveStartedListener(listener: IMapsProvider.OnCameraMoveStartedListener?) { moveListener = listener }
        override fun setOnMarkerClickListener(listener: IMapsProvider.OnMarkerClickListener?) { markerClickListener = listener }

        /**
         * Returns the last applied update or the last idle report from the page, whichever came
         * later.
         */
        override fun getCameraPosition() = CameraPosition(LatLng(lat, lon), zoom)

        /**
         * The marker is registered before its first sync, so onMapReady can resend it if the page
         * was not ready yet.
         */
        override fun addMarker(options: IMarkerOptions): IMarker {
            val opts = options as YandexMarkerOptions
            val marker = YandexMarker(nextMarkerId++, this, opts)
            markers[marker.id] = marker
            marker.sync()
            return marker
        }

        override fun addCircle(options: ICircleOptions): ICircle {
            val opts = options as YandexCircleOptions
            val circle = YandexCircle(nextCircleId++, this, opts)
            circles[circle.id] = circle
            circle.sync()
            return circle
        }

        /**
         * The projection holds this map and reads the live camera on each call, so one instance
         * stays current as the camera moves.
         */
        override fun getProjection(): IMapsProvider.IProjection = YandexProjection(this)

        /**
         * cx receives the longitude and cy the latitude, matching how YandexProjection uses them.
         */
        fun projectionHint() = ProjectionHint(lon, lat, zoom, viewW, viewH)

        /**
         * Padding, style, my-location and its listener have no effect with this map.
         */
        override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {}
        override fun setMapStyle(style: IMapsProvider.IMapStyleOptions?) {}
        override fun setMyLocationEnabled(enabled: Boolean) {}
        override fun setOnMyLocationChangeListener(listener: Consumer<Location>?) {}
        override fun getMaxZoomLevel() = 19f
        override fun getMinZoomLevel() = 1f

        /** JS → Kotlin callbacks. All callbacks hop to the main thread. */
        inner class Bridge {
            /**
             * Inside the post, ready becomes true before anything else, so the sync calls made
             * here are posted to run later, while the queued scripts are evaluated right away. The
             * page therefore runs the queued backlog first, then type, camera, markers and
             * circles.
             */
            @JavascriptInterface
            fun onMapReady(w: Int, h: Int) {
                webView.post {
                    ready = true
                    viewW = w; viewH = h
                    syncType(); syncCamera(false)
                    // (Re)create state added before the map existed.
                    markers.values.forEach { it.sync() }
                    circles.values.forEach { it.sync() }
                    // The queue is copied and emptied before replay; nothing is added to it again,
                    // because ready is already true.
                    queue.toList().also { queue.clear() }.forEach {
                        webView.evaluateJavascript(it, null)
                    }
                }
            }

            /**
             * Runs the loaded callback registered at that moment; setting one after the page has
             * loaded does not run it.
             */
            @JavascriptInterface
            fun onMapLoaded() {
                webView.post { loadedCallback?.run() }
            }

            /**
             * Size and camera are updated before the idle callback runs, so the callback sees the
             * new position and projection.
             */
            @JavascriptInterface
            fun onCameraIdle(latc: Double, lonc: Double, z: Float, w: Int, h: Int) {
                webView.post {
                    lat = latc; lon = lonc; zoom = z; viewW = w; viewH = h
                    idleCallback?.run()
                }
            }

            @JavascriptInterface
            fun onCameraMoveStarted() {
                webView.post { moveListener?.onCameraMoveStarted(1) }
            }

            /**
             * A click on an id that is no longer in markers, for example one removed meanwhile, is
             * ignored.
             */
            @JavascriptInterface
            fun onMarkerClick(id: Int) {
                webView.post {
                    markers[id]?.let { markerClickListener?.onClick(it) }
                }
            }
        }
        /**
         * Created once per map and registered on the WebView by YandexMapView.getMapAsync.
         */
        val bridge = Bridge()

        /**
         * Lets markers and circles send their scripts through the same ready check and queue.
         */
        internal fun exec(script: String) = js(script)

        /**
         * Removing from the map first keeps onMapReady from resending the object.
         */
        internal fun dropMarker(id: Int) { markers.remove(id); js("SylelinMap.removeMarker($id)") }
        internal fun dropCircle(id: Int) { circles.remove(id); js("SylelinMap.removeCircle($id)") }

        companion object {
            /** Turns a bitmap or drawable resource into a PNG data URI for the JS side. */
            fun iconDataUrl(context: Context, bitmap: Bitmap?, resId: Int): String? {
                // A supplied bitmap wins; the resource is decoded only when no bitmap was given.
                var bm = bitmap
                if (bm == null && resId != 0) {
                    try {
                        // When decodeResource cannot produce a bitmap, the drawable is painted
                        // onto a new ARGB canvas at its intrinsic size, at least 1x1 because
                        // drawables without a size report negative dimensions.
                        bm = BitmapFactory.decodeResource(context.resources, resId)
                            ?: context.getDrawable(resId)?.let { d ->
                                Bitmap.createBitmap(
                                    d.intrinsicWidth.coerceAtLeast(1),
                                    d.intrinsicHeight.coerceAtLeast(1),
                                    Bitmap.Config.ARGB_8888
                                ).also { b ->
                                    val c = Canvas(b)
                                    d.setBounds(0, 0, c.width, c.height)
                                    d.draw(c)
                                }
                            }
                    } catch (e: Exception) {
                        // A failed decode or draw is logged and yields no icon, so the marker is
                        // sent with a null URL.
                        FileLog.e(e); return null
                    }
                }
                bm ?: return null
                return try {
                    // Icons wider than 96 px are scaled to width 96, keeping the ratio with
                    // integer division: 200x100 becomes 96x48, while narrower icons pass through
                    // unchanged.
                    val scaled = if (bm.width > 96) {
                        val h = bm.height * 96 / bm.width
                        Bitmap.createScaledBitmap(bm, 96, h, true)
                    } else bm
                    val bos = ByteArrayOutputStream()
                    scaled.compress(Bitmap.CompressFormat.PNG, 100, bos)
                    "data:image/png;base64," + Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
                } catch (e: Exception) {
                    FileLog.e(e); null
                }
            }

            /**
             * Drops the alpha byte, so 0x80FF0000 becomes rgb(255,0,0); opacity carries alpha
             * separately.
             */
            fun css(color: Int): String {
                val r = (color shr 16) and 0xff; val g = (color shr 8) and 0xff; val b = color and 0xff
                return "rgb($r,$g,$b)"
            }
            /**
             * An unsigned shift reads the top byte as 0..255, so 0x80FF0000 gives 128/255, about
             * 0.502.
             */
            fun opacity(color: Int) = ((color ushr 24) and 0xff) / 255.0
        }
    }

    /**
     * The options object is shared and mutated, so each setter changes it and then resends the
     * whole marker.
     */
    class YandexMarker(@JvmField val id: Int, private val map: YandexMapImpl, private val opts: YandexMarkerOptions) : IMarker {
        private var removed = false
        private var tag: Any? = null

        /**
         * Each icon setter clears the other source, so a new resource is not hidden by an older
         * bitmap.
         */
        override fun setIcon(bitmap: Bitmap?) { opts.iconBitmap = bitmap; opts.iconRes = 0; sync() }
        override fun setIcon(resId: Int) { opts.iconRes = resId; opts.iconBitmap = null; sync() }
        /**
         * Moving sends only the coordinates instead of a full resync, so the icon is not rebuilt.
         */
        override fun setPosition(latLng: LatLng) {
            opts.lat = latLng.latitude; opts.lon = latLng.longitude
            map.exec("SylelinMap.moveMarker($id, ${opts.lat}, ${opts.lon})")
        }
        override fun setRotation(degrees: Int) {}
        override fun getTag() = tag
        override fun setTag(tag: Any?) { this.tag = tag }
        /**
         * The flag makes later setters, whose sync returns early, send nothing for this id.
         */
        override fun remove() { removed = true; map.dropMarker(id) }

        /**
         * Every sync rebuilds the icon data URI and sends the full state under the same id.
         */
        internal fun sync() {
            if (removed) return
            val url = YandexMapImpl.iconDataUrl(ApplicationLoader.applicationContext, opts.iconBitmap, opts.iconRes)
            val urlArg = if (url != null) "'$url'" else "null"
            // Quotes are stripped so the title cannot end the JS string literal.
            val titleArg = opts.title?.replace("'", "")?.let { "'$it'" } ?: "null"
            map.exec(
                "SylelinMap.addMarker($id, ${opts.lat}, ${opts.lon}, $urlArg, " +
                    "${opts.anchorU}, ${opts.anchorV}, $titleArg)"
            )
        }
    }

    /**
     * Like YandexMarker, each setter writes into the shared options and resends the full circle.
     */
    class YandexCircle(@JvmField val id: Int, private val map: YandexMapImpl, private val opts: YandexCircleOptions) : ICircle {
        private var removed = false

        override fun setStrokeColor(color: Int) { opts.strokeColor = color; sync() }
        override fun setFillColor(color: Int) { opts.fillColor = color; sync() }
        override fun setRadius(meters: Double) { opts.radius = meters; sync() }
        override fun getRadius() = opts.radius
        override fun setCenter(center: LatLng) {
            opts.lat = center.latitude; opts.lon = center.longitude; sync()
        }
        override fun remove() { removed = true; map.dropCircle(id) }

        /**
         * Colours go out as a CSS rgb string plus a separate 0..1 opacity, along with stroke width
         * and a 1/0 dash flag.
         */
        internal fun sync() {
            if (removed) return
            map.exec(
                "SylelinMap.addCircle($id, ${opts.lat}, ${opts.lon}, ${opts.radius}, " +
                    "'${YandexMapImpl.css(opts.strokeColor)}', ${YandexMapImpl.opacity(opts.strokeColor)}, " +
                    "'${YandexMapImpl.css(opts.fillColor)}', ${YandexMapImpl.opacity(opts.fillColor)}, " +
                    "${opts.strokeWidth}, ${if (opts.dashed) 1 else 0})"
            )
        }
    }

    /**
     * Computes screen points locally from the last known camera, without asking the page.
     */
    class YandexProjection(private val map: YandexMapImpl) : IMapsProvider.IProjection {
        override fun toScreenLocation(latLng: LatLng): Point {
            val h = map.projectionHint()
            // Web-Mercator approximation around the last known camera centre.
            val scale = (256 shl h.zoom.toInt()) / 360.0
            // Pixels per degree of longitude use the integer part of the zoom: zoom 12 (or 12.7)
            // gives 256*4096/360, about 2912.7. The offset from the page's centre column h.w / 2
            // then gives x.
            val x = h.w / 2 + (latLng.longitude - h.cx) * scale
            val sinLat = sin(Math.toRadians(latLng.latitude))
            val sinCy = sin(Math.toRadians(h.cy))
            // Latitude follows Mercator: the ln term is twice the difference of the two Mercator y
            // values in radians, which the code halves, turns into degrees and scales; the result
            // is subtracted because screen y grows downward.
            val y = h.h / 2 - 0.5 * scale * (180 / Math.PI) *
                ln((1 + sinLat) * (1 - sinCy) / ((1 - sinLat) * (1 + sinCy)))
            return Point(x.toInt(), y.toInt())
        }
    }

    /**
     * Accepts the settings calls and ignores them.
     */
    class YandexUISettings : IMapsProvider.IUISettings {
        override fun setZoomControlsEnabled(enabled: Boolean) {}
        override fun setMyLocationButtonEnabled(enabled: Boolean) {}
        override fun setCompassEnabled(enabled: Boolean) {}
    }

    /**
     * Wraps the WebView in a container so touch interception and layout notifications can hook in.
     */
    class YandexMapView(context: Context) : IMapsProvider.IMapView {
        /** FrameLayout that reports layouts and routes touch events to the interceptors. */
        private val container = object : FrameLayout(context) {
            private var dispatchInterceptor: IMapsProvider.ITouchInterceptor? = null
            private var interceptInterceptor: IMapsProvider.ITouchInterceptor? = null
            private var onLayoutListener: Runnable? = null

            fun setDispatchInterceptor(l: IMapsProvider.ITouchInterceptor?) { dispatchInterceptor = l }
            fun setInterceptInterceptor(l: IMapsProvider.ITouchInterceptor?) { interceptInterceptor = l }
            fun setOnLayoutListener(l: Runnable?) { onLayoutListener = l }

            // Interceptors only observe the event; the return value is always the normal dispatch
            // result.
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                dispatchInterceptor?.onTouchIntercept(ev)
                return super.dispatchTouchEvent(ev)
            }

            override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                interceptInterceptor?.onTouchIntercept(ev)
                return super.onInterceptTouchEvent(ev)
            }

            // The listener runs after children are laid out, so sizes are final when it fires.
            override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
                super.onLayout(changed, left, top, right, bottom)
                onLayoutListener?.run()
            }
        }
        private val webView = WebView(context)
        private var map: YandexMapImpl? = null

        /**
         * JavaScript is required for the map page and the bridge; DOM storage and wide viewport
         * support the page's own code.
         */
        init {
            val settings = webView.settings
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.mediaPlaybackRequiresUserGesture = false
            webView.setBackgroundColor(0xFF1E1E1E.toInt())
            container.addView(webView, FrameLayout.LayoutParams(-1, -1))
        }

        override fun onCreate(savedInstanceState: Bundle?) {}
        override fun onResume() { webView.onResume() }
        override fun onPause() { webView.onPause() }
        override fun onLowMemory() {}

        /**
         * The WebView is detached from the container before destroy.
         */
        override fun onDestroy() {
            container.removeView(webView)
            webView.destroy()
        }

        override fun getView(): View = container

        /**
         * The map is handed to the callback before the page loads; its calls are queued until the
         * page calls onMapReady through the registered bridge.
         */
        override fun getMapAsync(callback: Consumer<IMap>) {
            val impl = YandexMapImpl(webView)
            map = impl
            webView.addJavascriptInterface(impl.bridge, "YandexBridge")
            webView.loadUrl("file:///android_asset/yandex_map.html")
            callback.accept(impl)
        }

        override fun setOnDispatchTouchEventInterceptor(interceptor: IMapsProvider.ITouchInterceptor?) {
            container.setDispatchInterceptor(interceptor)
        }

        override fun setOnInterceptTouchEventInterceptor(interceptor: IMapsProvider.ITouchInterceptor?) {
            container.setInterceptInterceptor(interceptor)
        }

        override fun setOnLayoutListener(listener: Runnable?) {
            container.setOnLayoutListener(listener)
        }
    }

    /**
     * Factories give the concrete types that YandexMapImpl later casts to, so options from another
     * provider would fail those casts.
     */
    override fun onCreateMapView(context: Context): IMapsProvider.IMapView = YandexMapView(context)
    override fun onCreateMarkerOptions(): IMapsProvider.IMarkerOptions = YandexMarkerOptions()
    override fun onCreateCircleOptions(): IMapsProvider.ICircleOptions = YandexCircleOptions()
    override fun onCreateLatLngBoundsBuilder(): IMapsProvider.ILatLngBoundsBuilder = YandexLatLngBoundsBuilder()

    /**
     * Passes NaN as the zoom so applyUpdate keeps the current zoom.
     */
    override fun newCameraUpdateLatLng(latLng: LatLng): ICameraUpdate =
        YandexCameraUpdate(latLng.latitude, latLng.longitude, Float.NaN)

    override fun newCameraUpdateLatLngZoom(latLng: LatLng, zoom: Float): ICameraUpdate =
        YandexCameraUpdate(latLng.latitude, latLng.longitude, zoom)

    override fun newCameraUpdateLatLngBounds(bounds: ILatLngBounds, padding: Int): ICameraUpdate {
        val center = bounds.center
        // Bounds from another builder carry no span, so 0.5 degrees is used.
        val span = (bounds as? YandexLatLngBounds)?.span ?: 0.5
        // Rough fit: one zoom level less per doubling of the span.
        val zoom = (17.0 - ln(1 + span * 60.0) / ln(2.0)).toFloat().coerceIn(1f, 17f)
        return YandexCameraUpdate(center.latitude, center.longitude, zoom)
    }

    /**
     * Style resources are not read; an empty style object is returned.
     */
    override fun loadRawResourceStyle(context: Context, resId: Int): IMapsProvider.IMapStyleOptions =
        YandexMapStyleOptions()

    override fun initializeMaps(context: Context) { /* nothing to initialise */ }

    class YandexMapStyleOptions : IMapsProvider.IMapStyleOptions

    override fun getMapsAppPackageName(): String? = "ru.yandex.yandexmaps"
    override fun getInstallMapsString(): Int = R.string.InstallGoogleMaps
}
