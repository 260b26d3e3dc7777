/*
 * Reads the power-saving threshold from the app's mainconfig preferences, which is 15 when unset
 * or when there is no context. It also reads the current battery charge from the sticky
 * ACTION_BATTERY_CHANGED broadcast, so callers can compare the two.
 */
package org.sylelin.messenger

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/** Power saving: the battery level and the level below which the app saves power. */
object LiteMode {
    /** Battery percent at or below which heavy animations stop; 0 never, 100 always. */
    @JvmStatic
    fun getPowerSaverLevel(): Int = ApplicationLoader.applicationContextOrNull()
        ?.getSharedPreferences("mainconfig", Context.MODE_PRIVATE)?.getInt("lite_mode_battery_level", 15) ?: 15

    /** The battery charge in percent; 100 when it cannot be read. */
    @JvmStatic
    fun getBatteryLevel(): Int {
        val ctx = ApplicationLoader.applicationContextOrNull() ?: return 100
        // Registering a null receiver registers nothing and returns the last sticky battery
        // broadcast, or null when there is none.
        val status = ctx.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return 100
        val level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Scales the raw level to percent, e.g. level 45 of scale 50 gives 90; missing or invalid
        // extras give 100.
        return if (level < 0 || scale <= 0) 100 else level * 100 / scale
    }
}
