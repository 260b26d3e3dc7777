package org.sylelin.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.IMapsProvider
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

/**
 * One point on the map: a message's point ([setMessageObject]) or, for [LOCATION_TYPE_SEND], the
 * device's current point, which the send button hands to [delegate]. The map comes from the chosen
 * maps provider; without one the point shows as its coordinates.
 */
open class LocationActivity(@JvmField val locationType: Int) : BaseFragment() {

    /** Takes the point chosen for sending. */
    fun interface LocationActivityDelegate {
        fun didSelectLocation(location: TLRPC.MessageMedia, live: Int, notify: Boolean, scheduleDate: Int)
    }

    @JvmField var delegate: LocationActivityDelegate? = null
    @JvmField var messageObject: MessageObject? = null
    /** The point shown, or null while the device's point is not known. */
    @JvmField var point: IMapsProvider.LatLng? = null
    @JvmField var mapView: IMapsProvider.IMapView? = null
    @JvmField var map: IMapsProvider.IMap? = null
    @JvmField var marker: IMapsProvider.IMarker? = null
    @JvmField var pointTextView: TextView? = null
    @JvmField var sendButton: TextView? = null

    /** A subclass that may show the device's point without asking for the permission returns true. */
    open fun disablePermissionCheck(): Boolean = false

    /** Shows the point of [message] (a location message). */
    fun setMessageObject(message: MessageObject?) {
        messageObject = message
        val geo = message?.messageOwner?.media?.geo
        if (geo != null && geo !is TLRPC.TL_geoPointEmpty) point = IMapsProvider.LatLng(geo.lat, geo._long)
    }

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setTitle(LocaleController.getString(if (locationType == LOCATION_TYPE_SEND) R.string.SendLocationTitle else R.string.ChatLocation))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) finishFragment()
            }
        })
        val root = FrameLayout(context)
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        ApplicationLoader.getMapsProvider()?.let { provider ->
            val view = provider.onCreateMapView(context)
            view.onCreate(null)
            mapView = view
            root.addView(view.view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0f, 0f, 0f, 96f))
            view.getMapAsync { m ->
                map = m
                showPoint()
            }
        }
        val panel = LinearLayout(context)
        panel.orientation = LinearLayout.VERTICAL
        panel.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        val text = TextView(context)
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        text.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText))
        text.gravity = Gravity.CENTER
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
            panel.addView(send, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)))
        }
        root.addView(panel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM))
        fragmentView = root
        if (point == null && locationType == LOCATION_TYPE_SEND) point = devicePoint(context)?.let { IMapsProvider.LatLng(it.latitude, it.longitude) }
        showPoint()
        return root
    }

    /** The device's newest fix, if the app may read it. */
    private fun devicePoint(context: Context): Location? {
        if (!disablePermissionCheck() && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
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
        if (p == null) return
        val provider = ApplicationLoader.getMapsProvider() ?: return
        marker?.remove()
        marker = m.addMarker(provider.onCreateMarkerOptions().position(p))
        m.moveCamera(provider.newCameraUpdateLatLngZoom(p, 15f))
    }

    private fun sendPoint() {
        val p = point ?: return
        val media = TLRPC.TL_messageMediaGeo()
        media.geo = TLRPC.TL_geoPoint().also { it.lat = p.latitude; it._long = p.longitude }
        delegate?.didSelectLocation(media, 0, true, 0)
        finishFragment()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onFragmentDestroy() {
        mapView?.onDestroy()
        super.onFragmentDestroy()
    }

    companion object {
        /** Opened from the attach sheet to send the device's point. */
        const val LOCATION_TYPE_SEND = 0
    }
}
