/*
 * Reads and writes the app's tweak switches in one private SharedPreferences file, which is opened
 * on first use. The boolean getters and setters share two helpers keyed by fixed strings, so a key
 * must be spelled the same in its getter and its setter. The ID/DC level and the two double-tap
 * actions are stored as ints under their own keys.
 */
package org.sylelin.tweaks

import android.content.Context
import org.sylelin.messenger.ApplicationLoader

/**
 * App-wide tweaks (formatting, privacy, archive, double tap, sending), kept in the "sylelin_tweaks" file.
 * Every value reads as off (0) until it is set.
 */
object TweaksConfig {
    /**
     * Opened lazily, so the first getter or setter call must come after ApplicationLoader's
     * application context is set.
     */
    private val prefs by lazy {
        ApplicationLoader.applicationContext.getSharedPreferences("sylelin_tweaks", Context.MODE_PRIVATE)
    }

    /**
     * A missing key reads as false.
     */
    private fun flag(key: String) = prefs.getBoolean(key, false)

    /**
     * apply() updates the in-memory values at once and writes the file in the background, so a
     * getter called right after sees the new value.
     */
    private fun setFlag(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    @JvmStatic fun disableNumberRounding() = flag("disable_number_rounding")
    @JvmStatic fun setDisableNumberRounding(value: Boolean) = setFlag("disable_number_rounding", value)

    @JvmStatic fun formatTimeSeconds() = flag("format_time_seconds")
    @JvmStatic fun setFormatTimeSeconds(value: Boolean) = setFlag("format_time_seconds", value)

    /** Whether stacked combining marks are stripped from shown text (see [ZalgoFilter]). */
    @JvmStatic fun filterZalgo() = flag("filter_zalgo")
    @JvmStatic fun setFilterZalgo(value: Boolean) = setFlag("filter_zalgo", value)

    @JvmStatic fun relativeLastSeen() = flag("relative_last_seen")
    @JvmStatic fun setRelativeLastSeen(value: Boolean) = setFlag("relative_last_seen", value)

    @JvmStatic fun hidePhoneNumber() = flag("hide_phone_number")
    @JvmStatic fun setHidePhoneNumber(value: Boolean) = setFlag("hide_phone_number", value)

    /** 0 = none, 1 = ID, 2 = ID and DC. */
    @JvmStatic fun showIdAndDc(): Int = prefs.getInt("show_id_and_dc", 0)
    /**
     * Stored as given; the levels mean what the comment above says.
     */
    @JvmStatic fun setShowIdAndDc(value: Int) {
        prefs.edit().putInt("show_id_and_dc", value).apply()
    }

    @JvmStatic fun hideArchiveFolder() = flag("hide_archive_folder")
    @JvmStatic fun setHideArchiveFolder(value: Boolean) = setFlag("hide_archive_folder", value)

    @JvmStatic fun hidePremiumSettings() = flag("hide_premium_settings")
    @JvmStatic fun setHidePremiumSettings(value: Boolean) = setFlag("hide_premium_settings", value)

    @JvmStatic fun hideBlockedMessages() = flag("hide_blocked_messages")
    @JvmStatic fun setHideBlockedMessages(value: Boolean) = setFlag("hide_blocked_messages", value)

    /** The double-tap action on outgoing or incoming messages: 0 = reaction, 1 = reply, 2 = edit, 3 = none. */
    @JvmStatic fun doubleTapAction(outgoing: Boolean): Int =
        prefs.getInt(if (outgoing) "double_tap_action_out" else "double_tap_action", 0)

    @JvmStatic fun alwaysSendHd() = flag("always_send_hd")

    /** Whether the send-as picker offers the other signed-in accounts. */
    @JvmStatic fun sendAsAccounts() = flag("send_as_accounts")
}
