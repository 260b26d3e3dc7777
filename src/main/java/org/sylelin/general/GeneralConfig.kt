/*
 * Reads and writes app-wide settings in a lazily opened private preferences file. In-app vibration
 * is the one setting read through the per-account notification settings that MessagesController
 * returns. Each setter queues its write with apply(), and later reads in the same process see the
 * new value at once.
 */
package org.sylelin.general

import android.content.Context
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.MessagesController

/**
 * Settings not tied to an account, kept in the "sylelin_general" file. In-app vibration is the
 * exception: it lives in each account's notification settings.
 */
object GeneralConfig {
    /**
     * Opened on first use, so ApplicationLoader.applicationContext must be set before any getter
     * or setter other than the vibration pair runs.
     */
    private val prefs by lazy {
        ApplicationLoader.applicationContext
            .getSharedPreferences("sylelin_general", Context.MODE_PRIVATE)
    }

    /**
     * A missing key reads as true, so vibration is on until the account turns it off.
     */
    @JvmStatic
    fun inAppVibration(account: Int): Boolean =
        MessagesController.getNotificationsSettings(account)
            .getBoolean("EnableInAppVibrate", true)

    @JvmStatic
    fun setInAppVibration(account: Int, enabled: Boolean) {
        MessagesController.getNotificationsSettings(account).edit()
            .putBoolean("EnableInAppVibrate", enabled)
            .apply()
    }

    @JvmStatic
    fun mapProvider(): Int = prefs.getInt("map_provider", 0)

    @JvmStatic
    fun setMapProvider(value: Int) {
        prefs.edit().putInt("map_provider", value).apply()
    }

    @JvmStatic
    fun isYandexMaps() = mapProvider() == 1

    /**
     * Returns 1 when the stored provider is 1 and passes the caller's default through otherwise;
     * for example, stored 0 with default 3 gives 3.
     */
    @JvmStatic
    fun staticMapProvider(default: Int): Int = if (isYandexMaps()) 1 else default

    /**
     * The stored value is trimmed, and a missing or null entry becomes an empty string, which
     * dirName treats as unset.
     */
    @JvmStatic
    fun saveFolderName(): String = prefs.getString("save_folder", "")?.trim().orEmpty()

    @JvmStatic
    fun dirName(default: String = "Telegram"): String =
        saveFolderName().ifEmpty { default }

    @JvmStatic
    fun setSaveFolderName(value: String) {
        // Trimming before storing means a name of only spaces is saved as empty and reads back as
        // unset.
        prefs.edit().putString("save_folder", value.trim()).apply()
    }

    @JvmStatic
    fun disableUnarchiveSwipe(): Boolean =
        prefs.getBoolean("disable_unarchive_swipe", false)

    @JvmStatic
    fun setDisableUnarchiveSwipe(value: Boolean) {
        prefs.edit().putBoolean("disable_unarchive_swipe", value).apply()
    }
}
