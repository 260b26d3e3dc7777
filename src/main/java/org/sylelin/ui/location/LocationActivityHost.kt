/*
 * Declares what the layout controller and the small view and adapter subclasses built for it read
 * and write on the location screen, reached as controller.host: services, screen parameters,
 * laid-out views and per-screen state. Members declared with val can only be read through this
 * interface. Members declared with var are state these helpers may overwrite. For example, the
 * popup window subclass clears popupWindow after it is dismissed, and the live-location adapter
 * may set selectedMarkerId. The functions at the end pass actions back to the screen, so a helper
 * can ask for directions, empty-view updates, map work or closing the fragment.
 */
package org.sylelin.ui.location

import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.location.Location
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.ArrayList

import org.sylelin.messenger.IMapsProvider
import org.sylelin.messenger.LocationController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.LocationActivityAdapter
import org.sylelin.ui.Adapters.LocationActivitySearchAdapter
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.ProximitySheet
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.LocationActivity

/**
 * Everything [LocationLayoutController] needs from the location screen hosting it:
 * its layout views, shared services and per-screen mutable state.
 */
interface LocationActivityHost {
    val delegate: LocationActivity.LocationActivityDelegate?
    val parentActivity: Activity?
    val parentLayout: INavigationLayout?
    val parentFragment: ChatActivity?
    val resourceProvider: Theme.ResourcesProvider?

    // Services.
    val currentAccount: Int
    val userConfig: UserConfig?
    val messagesController: MessagesController?
    val locationController: LocationController?
    val connectionsManager: ConnectionsManager?
    val messagesStorage: MessagesStorage?
    val notificationCenter: NotificationCenter?

    // Screen parameters.
    val locationType: Int
    val mapThemeResId: Int
    val fromStories: Boolean
    val dialogId: Long
    /**
     * The live-location adapter checks this first. Only when it is non-null and is a live location
     * does the adapter count other users' markers, seed selectedMarkerId and toggle otherItem.
     */
    val messageObject: MessageObject?
    val initialLocation: TLRPC.TL_channelLocation?
    val chatLocation: TLRPC.TL_channelLocation?
    val initialMaxZoom: Boolean
    val isSharingAllowed: Boolean

    // Laid-out views and helpers.
    var listView: RecyclerListView?
    var adapter: LocationActivityAdapter?
    var layoutManager: LinearLayoutManager?
    val undoView: UndoView?
    val undoView_2: Array<UndoView?>
    var mapView: IMapsProvider.IMapView?
    var map: IMapsProvider.IMap?
    var searchItem: ActionBarMenuItem?
    val actionBar: ActionBar?

    // Screen state.
    val onResumeCalled: Boolean
    val isPaused: Boolean
    var searchListView: RecyclerListView?
    var emptyView: LinearLayout?
    var showAllMode: Boolean
    val markers: ArrayList<LocationActivity.LiveLocation>?
    val markersMap: LongSparseArray<LocationActivity.LiveLocation>?
    val placeMarkers: ArrayList<LocationActivity.VenueLocation>?
    var otherItem: ActionBarMenuItem?

    // More mutable screen state.
    val isActiveThemeDark: Boolean
    /**
     * The map clip frame calls updatePositions on this after every measure pass, so overlay items
     * follow size changes; when it is null the call is skipped.
     */
    var overlayView: MapOverlayView?
    var mapViewClip: FrameLayout?
    var showAllButton: TextView?
    var myLocation: Location?
    var shownShowAllButton: Boolean?
    var proximityCircle: IMapsProvider.ICircle?
    var lastPressedMarker: IMapsProvider.IMarker?
    var lastPressedVenue: LocationActivity.VenueLocation?
    var emptySubtitleTextView: TextView?
    var proximityAnimationInProgress: Boolean
    var overScrollHeight: Int
    var lastPressedMarkerView: FrameLayout?
    var proximityButton: ImageView?
    var askWithRadius: Int
    var searchedForCustomLocations: Boolean
    var yOffset: Float
    var mapTypeButton: ActionBarMenuItem?
    var scrolling: Boolean
    var hintView: HintView2?
    var userLocation: Location?
    var searchInProgress: Boolean
    var searchAdapter: LocationActivitySearchAdapter?
    var proximitySheet: ProximitySheet?
    var currentMapStyleDark: Boolean
    var emptyImageView: ImageView?
    var searchWas: Boolean
    var previousRadius: Double
    var locationButton: ImageView?
    var animatorSet: AnimatorSet?
    var forceUpdate: IMapsProvider.ICameraUpdate?
    var popupWindow: ActionBarPopupWindow?
    var canUndo: Boolean
    var markerTop: Int
    var searchAreaButton: SearchButton?
    var checkGpsEnabled: Boolean
    var locationDenied: Boolean
    /**
     * The live-location adapter writes this on its first setLiveLocations call, when exactly one
     * marker belongs to another user. It then holds the id of markers[0], the first entry in the
     * list.
     */
    var selectedMarkerId: Long
    var firstWas: Boolean
    var firstFocus: Boolean
    var moveToBounds: IMapsProvider.ICameraUpdate?
    var searching: Boolean
    var emptyTitleTextView: TextView?
    var checkBackgroundPermission: Boolean
    var userLocationMoved: Boolean
    var markAsReadRunnable: Runnable?
    var isFirstLocation: Boolean

    // Shared subviews.
    var fragmentView: View?
    var shadow: View?
    var markerImageView: View?
    var shadowDrawable: Drawable?

    fun setMapsInitialized(initialized: Boolean)
    fun onMapInit()
    fun removeInfoView()
    /**
     * The adapter's direction click calls this with null, so an implementation has to accept a
     * null live location.
     */
    fun openDirections(liveLocation: LocationActivity.LiveLocation?)
    fun showDialog(dialog: Dialog?)
    fun maybeShowProximityHint()
    fun openShareLiveLocation(frozen: Boolean, period: Int)
    /**
     * The search adapter calls this after super.notifyDataSetChanged, so the empty view is judged
     * against the refreshed results.
     */
    fun updateEmptyView()
    fun showResults()
    fun showSearchPlacesButton(show: Boolean)
    fun moveToBounds(padding: Int, follow: Boolean, zoom: Boolean)
    fun updatePlacesMarkers(places: ArrayList<LocationActivity.VenueLocation>?)
    fun openProximityAlert()
    fun createCircle(radius: Int)
    fun fitAllLiveLocations(full: Boolean): Boolean
    fun armMapTilesNotice()
    fun finishFragment()
    fun fixLayoutInternal(resume: Boolean)
    fun hideMapTilesNotice()
    fun checkGpsEnabled(): Boolean
    fun updateClipView(visible: Boolean)
    fun disablePermissionCheck(): Boolean
    fun updateShowAllButton()
    fun getThemedColor(key: Int): Int
}
