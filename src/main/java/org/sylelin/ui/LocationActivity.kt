/*
 * Shows one map point in a fragment: either the coordinates of a location message or, on the send
 * screen, the device's current fix, which the send button passes to the delegate as geo media
 * before closing. createView builds the map view from the maps provider and hands the root to a
 * LocationLayoutController through the Host adapter. It then adds a bottom panel with a
 * coordinates label and, when sending, a button. The point field is the shared state:
 * setMessageObject, devicePoint, the location listener and the async map callback all fill it, and
 * showPoint redraws the label, button, marker and camera from it. Updates requested from onResume
 * are removed in onPause, and Host forwards most controller queries to the fragment while keeping
 * the rest as its own fields.
 */
package org.sylelin.ui

import android.Manifest
import android.annotation.SuppressLint
import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.LinearLayoutManager
import org.sylelin.messenger.LocationController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.Adapters.LocationActivityAdapter
import org.sylelin.ui.Adapters.LocationActivitySearchAdapter
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.ProximitySheet
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.location.LocationActivityHost
import org.sylelin.ui.location.LocationLayoutController
import org.sylelin.ui.location.MapOverlayView
import org.sylelin.ui.location.SearchButton
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.IMapsProvider
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.PermissionRequest

/**
 * One point on the map: a message's point ([setMessageObject]) or, for [LOCATION_TYPE_SEND], the
 * device's current point, which the send button hands to [delegate]. The map comes from the chosen
 * maps provider; without one the point shows as its coordinates.
 */
open class LocationActivity(@JvmField val locationType: Int) : BaseFragment() {

    /** A live location shared in the chat: its message, sender and marker on the map. */
    class LiveLocation {
        @JvmField var id = 0L
        /**
         * Backticked because object is a Kotlin keyword; Host.openDirections reads the geo point
         * of this message's media.
         */
        @JvmField var `object`: TLRPC.Message? = null
        @JvmField var user: TLRPC.User? = null
        @JvmField var chat: TLRPC.Chat? = null
        @JvmField var marker: IMapsProvider.IMarker? = null
    }

    /** A place found by the search, with its marker. */
    class VenueLocation {
        @JvmField var num = 0
        @JvmField var marker: IMapsProvider.IMarker? = null
        @JvmField var venue: TLRPC.TL_messageMediaVenue? = null
    }

    /** Takes the point chosen for sending. */
    fun interface LocationActivityDelegate {
        /**
         * live is 0 for a plain point from sendPoint and the share period from
         * Host.openShareLiveLocation; both callers pass notify true and scheduleDate 0.
         */
        fun didSelectLocation(location: TLRPC.MessageMedia, live: Int, notify: Boolean, scheduleDate: Int)
    }

    /**
     * With no delegate, sendPoint and openShareLiveLocation still close the screen but hand the
     * point to nobody.
     */
    @JvmField var delegate: LocationActivityDelegate? = null
    /**
     * Set through setMessageObject; Host reports it and derives dialogId from its message.
     */
    @JvmField var messageObject: MessageObject? = null
    /** The point shown, or null while the device's point is not known. */
    @JvmField var point: IMapsProvider.LatLng? = null
    /**
     * Null when no maps provider is available; its lifecycle is forwarded in onResume, onPause and
     * onFragmentDestroy.
     */
    @JvmField var mapView: IMapsProvider.IMapView? = null
    /**
     * Stays null until getMapAsync delivers the map, so showPoint only updates the label and
     * button before then.
     */
    @JvmField var map: IMapsProvider.IMap? = null
    /**
     * The single marker for point; showPoint removes the old one before adding a new one, so
     * repeated calls never stack markers.
     */
    @JvmField var marker: IMapsProvider.IMarker? = null
    @JvmField var pointTextView: TextView? = null
    /**
     * Exists only on the send screen; showPoint keeps it disabled while point is null.
     */
    @JvmField var sendButton: TextView? = null

    /** The screen as its layout controller sees it. */
    @JvmField val host: LocationActivityHost = Host()
    /**
     * Declared after host because Kotlin runs property initializers in declaration order; if the
     * two were swapped, the controller would receive null at construction.
     */
    @JvmField val layoutController = LocationLayoutController(host)

    /** A subclass that may show the device's point without asking for the permission returns true. */
    open fun disablePermissionCheck(): Boolean = false

    /** Shows the point of [message] (a location message). */
    fun setMessageObject(message: MessageObject?) {
        messageObject = message
        // A null message, missing media or a TL_geoPointEmpty leaves point as it was, so a device
        // fix or an earlier point survives; _long holds the longitude.
        val geo = message?.messageOwner?.media?.geo
        if (geo != null && geo !is TLRPC.TL_geoPointEmpty) point = IMapsProvider.LatLng(geo.lat, geo._long)
    }

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setTitle(LocaleController.getString(if (locationType == LOCATION_TYPE_SEND) R.string.SendLocationTitle else R.string.ChatLocation))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only id -1 (the back button) closes the screen; the search item added below has
                // id 0 and gets no action here.
                if (id == -1) finishFragment()
            }
        })
        val root = FrameLayout(context)
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        ApplicationLoader.getMapsProvider()?.let { provider ->
            val view = provider.onCreateMapView(context)
            // The map view gets onCreate before getMapAsync; the callback stores the map and calls
            // showPoint, which is the first moment a marker and camera move can happen.
            view.onCreate(null)
            mapView = view
            view.getMapAsync { m ->
                map = m
                showPoint()
            }
        }
        // The controller builds its views into root before the search item exists, so
        // Host.searchItem is still null while it runs.
        layoutController.createView(context, root)
        if (locationType == LOCATION_TYPE_SEND) {
            host.searchItem = actionBar?.createMenu()?.addItem(0, R.drawable.msg_search)?.setIsSearchField(true)
                ?.setActionBarMenuItemSearchListener(object : ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                    override fun onTextChanged(editText: android.widget.EditText?) {
                        // Each text change sets searchWas from whether the query is non-empty,
                        // asks the search adapter for places, and lets showResults show or hide
                        // the search list; with no search adapter, only the visibility changes.
                        val query = editText?.text?.toString().orEmpty()
                        host.searchWas = query.isNotEmpty()
                        host.searchAdapter?.searchPlaces(query)
                        host.showResults()
                    }
                    override fun onSearchCollapse() {
                        host.searchWas = false
                        // Collapsing passes null rather than an empty query and hides the results
                        // by clearing searchWas.
                        host.searchAdapter?.searchPlaces(null)
                        host.showResults()
                    }
                })
        }
        val panel = LinearLayout(context)
        panel.orientation = LinearLayout.VERTICAL
        panel.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        val text = TextView(context)
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        text.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText))
        text.gravity = Gravity.CENTER
        // 12 dp above and below gives the coordinates label room; its text comes only from
        // showPoint.
        text.setPadding(0, AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12))
        pointTextView = text
        panel.addView(text)
        if (locationType == LOCATION_TYPE_SEND) {
            val send = TextView(context)
            send.text = LocaleController.getString(R.string.SendThisLocation)
            send.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            send.setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText))
            send.setBackgroundColor(getThemedColor(Theme.key_featuredStickers_addButton))
            send.gravity = Gravity.CENTER
            send.setOnClickListener { sendPoint() }
            sendButton = send
            // Full width and 48 dp high; clicking it runs sendPoint, which does nothing while
            // point is null.
            panel.addView(send, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)))
        }
        root.addView(panel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM))
        fragmentView = root
        // Only on the send screen and only when no message supplied a point, the newest last-known
        // fix becomes the point at once, before any listener is registered.
        if (point == null && locationType == LOCATION_TYPE_SEND) point = devicePoint(context)?.let { IMapsProvider.LatLng(it.latitude, it.longitude) }
        // Without the permission it is asked for once, here; granted, the device's point is awaited.
        if (point == null && locationType == LOCATION_TYPE_SEND && !mayReadPoint(context)) {
            // The callback calls listenForPoint, which re-checks the permission itself, so a
            // refusal simply leaves the point unknown.
            PermissionRequest.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) { listenForPoint() }
        }
        // Runs even before the map exists, so the label shows the unknown-location text or the
        // coordinates, and the button state is correct from the start.
        showPoint()
        return root
    }

    /** Whether the app may read the device's point. */
    private fun mayReadPoint(context: Context): Boolean = disablePermissionCheck() ||
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** Takes the device's first fix as the point while the send screen has none. */
    private val pointListener = object : LocationListener {
        // removeUpdates drops the listener from every provider it was registered with, so the
        // first fix from any provider ends listening; the null check keeps a point that already
        // exists.
        override fun onLocationChanged(location: Location) {
            (parentActivity?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.removeUpdates(this)
            if (point != null) return
            point = IMapsProvider.LatLng(location.latitude, location.longitude)
            showPoint()
        }
    }

    /** While the send screen has no point and may read the device's, its newest fix or the next one becomes the point. */
    @SuppressLint("MissingPermission")
    private fun listenForPoint() {
        val context = parentActivity ?: return
        // Returns early when detached, when a point exists, when not sending, or without
        // permission; onResume and the permission callback can both call it safely.
        if (point != null || locationType != LOCATION_TYPE_SEND || !mayReadPoint(context)) return
        // A last-known fix is fed straight through the listener, which also sets the point and
        // redraws, so no updates are requested.
        devicePoint(context)?.let { return pointListener.onLocationChanged(it) }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        try {
            // Registers on every enabled provider with 0 ms and 0 m minimums so the first fix
            // comes as soon as possible; the main looper keeps the callback on the UI thread.
            manager.getProviders(true).forEach { manager.requestLocationUpdates(it, 0L, 0f, pointListener, Looper.getMainLooper()) }
        } catch (e: SecurityException) {
            // A revoked permission between the check and the request is logged, and the point
            // stays unknown.
            FileLog.e(e)
        }
    }

    /** The device's newest fix, if the app may read it. */
    private fun devicePoint(context: Context): Location? {
        if (!mayReadPoint(context)) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            // Picks the most recent fix by time across enabled providers: with gps at time 1000
            // and network at 5000, network wins; no providers or only null fixes give null.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    /** Puts the marker on the point and the map's camera over it, and writes its coordinates. */
    private fun showPoint() {
        val p = point
        pointTextView?.text = if (p == null) LocaleController.getString(R.string.LocationUnknown)
            else String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude)
        sendButton?.isEnabled = p != null
        val m = map ?: return
        // The marker and camera need the map, a point and a provider; without any of them, only
        // the label and button above change.
        if (p == null) return
        val provider = ApplicationLoader.getMapsProvider() ?: return
        marker?.remove()
        marker = m.addMarker(provider.onCreateMarkerOptions().position(p))
        // Zoom 15 is fixed, whatever the camera showed before.
        m.moveCamera(provider.newCameraUpdateLatLngZoom(p, 15f))
    }

    private fun sendPoint() {
        val p = point ?: return
        val media = TLRPC.TL_messageMediaGeo()
        // A plain geo media with the point's coordinates, passed with live 0, and the screen
        // closes afterwards.
        media.geo = TLRPC.TL_geoPoint().also { it.lat = p.latitude; it._long = p.longitude }
        delegate?.didSelectLocation(media, 0, true, 0)
        finishFragment()
    }

    /**
     * Backs Host.onResumeCalled and Host.isPaused, which are always opposites.
     */
    private var resumed = false

    override fun onResume() {
        super.onResume()
        resumed = true
        mapView?.onResume()
        // Called on every resume, so a send screen still without a fix starts listening again
        // after coming back, for example once the permission was granted elsewhere.
        listenForPoint()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        // The point listener is also removed here, so no fix arrives while paused; onResume
        // registers it again if still needed.
        mapView?.onPause()
        (parentActivity?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.removeUpdates(pointListener)
    }

    override fun onFragmentDestroy() {
        // The map view is destroyed before the base class tears the fragment down.
        mapView?.onDestroy()
        super.onFragmentDestroy()
    }

    /**
     * Getters read fragment state live on each access; the plain var and val members are the
     * host's own storage, starting at the defaults shown.
     */
    private inner class Host : LocationActivityHost {
        override val delegate: LocationActivityDelegate? get() = this@LocationActivity.delegate
        override val parentActivity: Activity? get() = this@LocationActivity.parentActivity
        override val parentLayout: INavigationLayout? get() = this@LocationActivity.parentLayout
        override val parentFragment: ChatActivity? get() = null
        override val resourceProvider: Theme.ResourcesProvider? get() = this@LocationActivity.resourceProvider
        override val currentAccount: Int get() = this@LocationActivity.currentAccount
        override val userConfig: UserConfig get() = UserConfig.getInstance(currentAccount)
        override val messagesController: MessagesController get() = MessagesController.getInstance(currentAccount)
        override val locationController: LocationController? get() = LocationController.getInstance(currentAccount)
        override val connectionsManager: ConnectionsManager get() = ConnectionsManager.getInstance(currentAccount)
        override val messagesStorage: MessagesStorage get() = MessagesStorage.getInstance(currentAccount)
        override val notificationCenter: NotificationCenter get() = NotificationCenter.getInstance(currentAccount)
        override val locationType: Int get() = this@LocationActivity.locationType
        override val mapThemeResId: Int get() = 0
        override val fromStories: Boolean get() = false
        /**
         * 0 when no message has been set.
         */
        override val dialogId: Long get() = messageObject?.messageOwner?.let { MessageObject.getDialogId(it) } ?: 0L
        override val messageObject: MessageObject? get() = this@LocationActivity.messageObject
        override val initialLocation: TLRPC.TL_channelLocation? get() = null
        override val chatLocation: TLRPC.TL_channelLocation? get() = null
        override val initialMaxZoom: Boolean get() = false
        /**
         * Only the send screen allows sharing.
         */
        override val isSharingAllowed: Boolean get() = locationType == LOCATION_TYPE_SEND
        override var listView: RecyclerListView? = null
        override var adapter: LocationActivityAdapter? = null
        override var layoutManager: LinearLayoutManager? = null
        override val undoView: UndoView? get() = null
        /**
         * Two slots, both null until something stores an UndoView in them.
         */
        override val undoView_2: Array<UndoView?> = arrayOfNulls(2)
        override var mapView: IMapsProvider.IMapView?
            get() = this@LocationActivity.mapView
            set(value) { this@LocationActivity.mapView = value }
        override var map: IMapsProvider.IMap?
            get() = this@LocationActivity.map
            set(value) { this@LocationActivity.map = value }
        override var searchItem: ActionBarMenuItem? = null
        override val actionBar: ActionBar? get() = this@LocationActivity.actionBar
        override val onResumeCalled: Boolean get() = resumed
        override val isPaused: Boolean get() = !resumed
        override var searchListView: RecyclerListView? = null
        override var emptyView: LinearLayout? = null
        override var showAllMode = false
        override val markers = ArrayList<LiveLocation>()
        override val markersMap = LongSparseArray<LiveLocation>()
        override val placeMarkers = ArrayList<VenueLocation>()
        override var otherItem: ActionBarMenuItem? = null
        override val isActiveThemeDark: Boolean get() = Theme.isCurrentThemeDark()
        override var overlayView: MapOverlayView? = null
        override var mapViewClip: FrameLayout? = null
        override var showAllButton: TextView? = null
        override var myLocation: Location? = null
        override var shownShowAllButton: Boolean? = null
        override var proximityCircle: IMapsProvider.ICircle? = null
        override var lastPressedMarker: IMapsProvider.IMarker? = null
        override var lastPressedVenue: VenueLocation? = null
        override var emptySubtitleTextView: TextView? = null
        override var proximityAnimationInProgress = false
        override var overScrollHeight = 0
        override var lastPressedMarkerView: FrameLayout? = null
        override var proximityButton: ImageView? = null
        override var askWithRadius = 0
        override var searchedForCustomLocations = false
        override var yOffset = 0f
        override var mapTypeButton: ActionBarMenuItem? = null
        override var scrolling = false
        override var hintView: HintView2? = null
        override var userLocation: Location? = null
        override var searchInProgress = false
        override var searchAdapter: LocationActivitySearchAdapter? = null
        override var proximitySheet: ProximitySheet? = null
        override var currentMapStyleDark = false
        override var emptyImageView: ImageView? = null
        override var searchWas = false
        override var previousRadius = 0.0
        override var locationButton: ImageView? = null
        override var animatorSet: AnimatorSet? = null
        override var forceUpdate: IMapsProvider.ICameraUpdate? = null
        override var popupWindow: ActionBarPopupWindow? = null
        override var canUndo = false
        override var markerTop = 0
        override var searchAreaButton: SearchButton? = null
        override var checkGpsEnabled = true
        override var locationDenied = false
        override var selectedMarkerId = -1L
        override var firstWas = false
        override var firstFocus = true
        override var moveToBounds: IMapsProvider.ICameraUpdate? = null
        override var searching = false
        override var emptyTitleTextView: TextView? = null
        override var checkBackgroundPermission = true
        override var userLocationMoved = false
        override var markAsReadRunnable: Runnable? = null
        override var isFirstLocation = true
        override var fragmentView: View?
            get() = this@LocationActivity.fragmentView
            set(value) { this@LocationActivity.fragmentView = value }
        override var shadow: View? = null
        override var markerImageView: View? = null
        override var shadowDrawable: Drawable? = null

        override fun setMapsInitialized(initialized: Boolean) {}
        /**
         * Map setup from the controller ends in the same redraw as the async callback in
         * createView.
         */
        override fun onMapInit() = showPoint()
        override fun removeInfoView() {
            // Removes the open info view from the overlay, if any, and forgets the pressed marker
            // as well.
            lastPressedMarkerView?.let { overlayView?.removeInfoView(it) }
            lastPressedMarkerView = null
            lastPressedMarker = null
        }
        override fun openDirections(liveLocation: LiveLocation?) {
            // Prefers the live location's geo point, falls back to the shown point, and does
            // nothing when neither exists.
            val p = liveLocation?.`object`?.media?.geo?.let { IMapsProvider.LatLng(it.lat, it._long) } ?: point ?: return
            // The geo URI repeats the coordinates as the query so map apps place a pin; a failure
            // such as no app handling it is swallowed.
            val uri = android.net.Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f", p.latitude, p.longitude, p.latitude, p.longitude))
            try { parentActivity?.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, uri)) } catch (_: Exception) {}
        }
        override fun showDialog(dialog: Dialog?) { this@LocationActivity.showDialog(dialog) }
        override fun maybeShowProximityHint() {}
        override fun openShareLiveLocation(frozen: Boolean, period: Int) {
            // Shares the current point as live media for period; the same period also goes to the
            // delegate as the live argument.
            val p = point ?: return
            val media = TLRPC.TL_messageMediaGeoLive()
            media.geo = TLRPC.TL_geoPoint().also { it.lat = p.latitude; it._long = p.longitude }
            media.period = period
            delegate?.didSelectLocation(media, period, true, 0)
            finishFragment()
        }
        override fun updateEmptyView() {
            val searchAdapter = searchAdapter ?: return
            // The empty view shows only after a real query that has finished with no places.
            emptyView?.visibility = if (searchAdapter.places.isEmpty() && !searchAdapter.isSearching() && searchWas) View.VISIBLE else View.GONE
        }
        override fun showResults() {
            searchListView?.visibility = if (searchWas) View.VISIBLE else View.GONE
        }
        override fun showSearchPlacesButton(show: Boolean) { searchAreaButton?.visibility = if (show) View.VISIBLE else View.GONE }
        /**
         * Ignores padding, follow and zoom, and just recenters on the single point.
         */
        override fun moveToBounds(padding: Int, follow: Boolean, zoom: Boolean) { showPoint() }
        override fun updatePlacesMarkers(places: ArrayList<VenueLocation>?) {
            // Old venue markers leave the map before the list is replaced; the new entries'
            // markers are not drawn here.
            placeMarkers.forEach { it.marker?.remove() }
            placeMarkers.clear()
            places?.let { placeMarkers.addAll(it) }
        }
        override fun openProximityAlert() {
            val context = parentActivity ?: return
            // The sheet opens at the last chosen radius; its callback stores the new radius and
            // redraws the circle around the point.
            val sheet = ProximitySheet(context, askWithRadius, { r -> askWithRadius = r; createCircle(r) }, resourceProvider)
            proximitySheet = sheet
            showDialog(sheet)
        }
        override fun createCircle(radius: Int) {
            val m = map ?: return
            val p = point ?: return
            val provider = ApplicationLoader.getMapsProvider() ?: return
            // Only one circle exists at a time, and previousRadius records the radius last drawn.
            proximityCircle?.remove()
            proximityCircle = m.addCircle(provider.onCreateCircleOptions().center(p).radius(radius.toDouble()))
            previousRadius = radius.toDouble()
        }
        /**
         * Reports whether any live markers exist; the camera is not moved.
         */
        override fun fitAllLiveLocations(full: Boolean): Boolean = markers.isNotEmpty()
        override fun armMapTilesNotice() {}
        override fun finishFragment() { this@LocationActivity.finishFragment() }
        override fun fixLayoutInternal(resume: Boolean) { fragmentView?.requestLayout() }
        override fun hideMapTilesNotice() {}
        override fun checkGpsEnabled(): Boolean {
            // Without a location manager, GPS counts as enabled; otherwise the answer is the GPS
            // provider's own state.
            val manager = parentActivity?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return true
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        /**
         * INVISIBLE rather than GONE keeps the map clip's space in the layout.
         */
        override fun updateClipView(visible: Boolean) { mapViewClip?.visibility = if (visible) View.VISIBLE else View.INVISIBLE }
        override fun disablePermissionCheck(): Boolean = this@LocationActivity.disablePermissionCheck()
        /**
         * The show-all button appears only with more than one live marker.
         */
        override fun updateShowAllButton() { showAllButton?.visibility = if (markers.size > 1) View.VISIBLE else View.GONE }
        override fun getThemedColor(key: Int): Int = this@LocationActivity.getThemedColor(key)
    }

    companion object {
        /** Opened from the attach sheet to send the device's point. */
        const val LOCATION_TYPE_SEND = 0
    }
}
