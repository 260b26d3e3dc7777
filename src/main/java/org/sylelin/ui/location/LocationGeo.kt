/*
 * Converts metre offsets into latitude and longitude deltas in degrees on a sphere; move applies
 * both to shift a point north and east.
 */
package org.sylelin.ui.location

import org.sylelin.messenger.IMapsProvider

object LocationGeo {
    fun move(location: IMapsProvider.LatLng, distanceNorth: Double, distanceEast: Double): IMapsProvider.LatLng {
        val deltaLng = LocationGeo.meterToLongitude(distanceEast, location.latitude)
        val deltaLat = LocationGeo.meterToLatitude(distanceNorth)
        return IMapsProvider.LatLng(location.latitude + deltaLat, location.longitude + deltaLng)
    }

    fun meterToLongitude(meterToEast: Double, atLatitude: Double): Double {
        // Meridians converge, so the metres per radian of longitude shrink by cos(latitude). At
        // 60°, cos is 0.5, so 1000 m east gives about 0.018°, twice the 0.009° that 1000 m north
        // gives.
        val arcLengthOfOneRadian = 6366198.0 * kotlin.math.cos(Math.toRadians(atLatitude))
        return Math.toDegrees(meterToEast / arcLengthOfOneRadian)
    }

    fun meterToLatitude(meterToNorth: Double): Double {
        val arcLengthOfOneRadian = 6366198.0
        return Math.toDegrees(meterToNorth / arcLengthOfOneRadian)
    }
}
