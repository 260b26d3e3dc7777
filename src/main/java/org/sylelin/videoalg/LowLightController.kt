/*
 * Decides whether the scene is low light by counting dark or bright samples in a row. ISO samples
 * take priority, and once one arrives lux readings stop voting until reset. Turning on needs 5
 * dark votes in a row, but turning off needs 15 bright ones.
 */
package org.sylelin.videoalg

class LowLightController {

    @Volatile var isLowLight: Boolean = false
        private set

    @Volatile private var isoSeen = false
    @Volatile private var lastIso = 0
    @Volatile private var lastLux = Float.NaN

    private var darkStreak = 0
    private var brightStreak = 0

    fun onIsoSample(iso: Int) {
        lastIso = iso
        isoSeen = true
        vote(dark = iso >= 800)
    }

    fun onLuxSample(lux: Float) {
        if (!lux.isFinite()) return
        // Exponential smoothing: a previous 100 lux and a new reading of 0 give 80.
        lastLux = if (lastLux.isNaN()) lux else lastLux * 0.8f + lux * 0.2f
        if (!isoSeen) vote(dark = lastLux < 60f)
    }

    fun reset() {
        isLowLight = false
        isoSeen = false
        darkStreak = 0
        brightStreak = 0
    }

    /**
     * Any opposite vote resets the other streak, so a single bright sample restarts the count
     * toward entering low light.
     */
    private fun vote(dark: Boolean) {
        if (dark) {
            darkStreak++
            brightStreak = 0
            if (darkStreak >= 5 && !isLowLight) isLowLight = true
        } else {
            brightStreak++
            darkStreak = 0
            if (brightStreak >= 15 && isLowLight) isLowLight = false
        }
    }

    companion object
}
