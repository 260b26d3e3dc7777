/*
 * Offers two rows: one opens the location screen, and the other sends the newest known point at
 * once as a live location. sendLocation builds the geo media from lastLocation and hands it to the
 * sheet's delegate with the period. A period above zero chooses the live kind. Both paths close
 * the sheet.
 */
package org.sylelin.ui.Components

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.LinearLayout
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.LocationActivity
import org.sylelin.ui.Cells.TextDetailSettingsCell

/** The location page: send the device's current point, or share it live for a while. */
class ChatAttachAlertLocationLayout(alert: ChatAttachAlert, context: Context) : ChatAttachAlert.AttachAlertLayout(alert, context) {

    private val content = LinearLayout(context)

    init {
        content.orientation = LinearLayout.VERTICAL
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        content.addView(TextDetailSettingsCell(context, alert.attachResourcesProvider).also { cell ->
            cell.setTextAndValue(LocaleController.getString(R.string.SendLocation), LocaleController.getString(R.string.SendLocationInfo), true)
            cell.setOnClickListener { openLocationScreen() }
        })
        content.addView(TextDetailSettingsCell(context, alert.attachResourcesProvider).also { cell ->
            cell.setTextAndValue(LocaleController.getString(R.string.SendLiveLocation), LocaleController.getString(R.string.SendLiveLocationInfo), false)
            cell.setOnClickListener { openShareLiveLocation() }
        })
    }

    /** The newest fix any provider of the device has. */
    @SuppressLint("MissingPermission")
    fun lastLocation(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            // Only enabled providers are asked, and the fix with the largest time wins. No
            // service, no fix or a refused permission all give null.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    private fun sendLocation(period: Int) {
        // Without a fix the sheet stays open and nothing is sent.
        val location = lastLocation() ?: return
        // A positive period gives live media carrying that period; zero gives a plain point.
        val media = if (period > 0) TLRPC.TL_messageMediaGeoLive().also { it.period = period } else TLRPC.TL_messageMediaGeo()
        media.geo = TLRPC.TL_geoPoint().also { it.lat = location.latitude; it._long = location.longitude }
        parentAlert.delegate?.didSelectLocation(media, period, true, 0)
        parentAlert.dismiss()
    }

    /** Shows the device's point on the location screen, whose send button hands it to the chat. */
    fun openLocationScreen() {
        val fragment = parentAlert.baseFragment ?: return
        val screen = LocationActivity(LocationActivity.LOCATION_TYPE_SEND)
        // The screen's results are forwarded unchanged to the sheet's delegate.
        screen.delegate = LocationActivity.LocationActivityDelegate { location, live, notify, scheduleDate ->
            parentAlert.delegate?.didSelectLocation(location, live, notify, scheduleDate)
        }
        // The sheet closes before the screen is pushed on the fragment. Without a fragment,
        // nothing happens.
        parentAlert.dismiss()
        fragment.presentFragment(screen)
    }

    /** Shares the device's point live for [LIVE_PERIOD] seconds. */
    fun openShareLiveLocation() = sendLocation(LIVE_PERIOD)

    companion object {
        // 15 × 60 = 900 seconds, that is, fifteen minutes.
        const val LIVE_PERIOD = 15 * 60
    }
}
