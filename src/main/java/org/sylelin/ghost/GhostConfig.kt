/*
 * Keeps per-account ghost-mode switches behind GhostPolicy, each in a preferences key of the form
 * ghost.<account>.<name> and mirrored in its own ConcurrentHashMap. A getter fills its map on
 * first read through flag, which first runs a once-per-account cleanup. The cleanup deletes stored
 * values that equal an older set of defaults and clears that account's cached entries. Setters
 * update the map and queue the write with apply(). setGhostPreset rewrites the five preset
 * switches except those the account pinned. reload drops every cache, so the next reads go back to
 * the file.
 */
package org.sylelin.ghost

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import org.sylelin.messenger.ApplicationLoader

object GhostConfig : GhostPolicy {
    private val prefs by lazy {
        ApplicationLoader.applicationContext
            .getSharedPreferences("sylelin_ghost", Context.MODE_PRIVATE)
    }
    /**
     * Each cache is keyed by account number. A missing entry means the value has not been read
     * since start or since the last reload.
     */
    private val enabledByAccount = ConcurrentHashMap<Int, Boolean>()
    private val sendReadByAccount = ConcurrentHashMap<Int, Boolean>()
    private val sendReadStoryByAccount = ConcurrentHashMap<Int, Boolean>()
    private val sendTypingByAccount = ConcurrentHashMap<Int, Boolean>()
    private val sendOnlineByAccount = ConcurrentHashMap<Int, Boolean>()
    private val offlineAfterOnlineByAccount = ConcurrentHashMap<Int, Boolean>()
    private val markReadByAccount = ConcurrentHashMap<Int, Boolean>()
    private val scheduleByAccount = ConcurrentHashMap<Int, Boolean>()
    private val storyAlertByAccount = ConcurrentHashMap<Int, Boolean>()
    private val pinnedByAccount = ConcurrentHashMap<Int, Set<String>>()
    private val silentModeByAccount = ConcurrentHashMap<Int, Int>()
    /**
     * Records which accounts have had the cleanup check in this process. putIfAbsent lets only the
     * first caller for an account run it.
     */
    private val migratedSlots = ConcurrentHashMap<Int, Boolean>()

    /**
     * This value is global, not per account. It is read when the object initialises, which also
     * opens prefs, so the application context must exist before GhostConfig is first touched.
     */
    @Volatile
    private var disableAdsCache: Boolean = prefs.getBoolean("disable_ads", true)

    @Volatile
    private var showStatusCache: Boolean = prefs.getBoolean("ghost.show_status", false)

    /**
     * For example, account 2 with name send_read gives ghost.2.send_read.
     */
    private fun key(account: Int, name: String) = "ghost.$account.$name"

    private fun flag(
        cache: ConcurrentHashMap<Int, Boolean>,
        account: Int,
        name: String,
        default: Boolean,
    ): Boolean {
        // A cached value skips both the cleanup and the file read.
        cache[account]?.let { return it }
        migrateSlotDefaults(account)
        // This runs after the cleanup because the cleanup clears this account's entries, so the
        // value is read fresh from the file; a missing key gives the default.
        return cache.getOrPut(account) {
            prefs.getBoolean(key(account, name), default)
        }
    }

    private fun migrateSlotDefaults(account: Int) {
        // Only the first caller per account gets null from putIfAbsent, so every later call
        // returns here.
        if (migratedSlots.putIfAbsent(account, true) != null) return
        // One-time cleanup: drop stored values that equal the old defaults. The old global marker
        // means an earlier version already cleaned an account that is not known, so none is redone.
        if (prefs.getBoolean("ghost.defaults_v2", false) || prefs.getBoolean(key(account, "defaults_v2"), false)) return
        val names = arrayOf(
            "enabled",
            "send_read",
            "send_read_stories",
            "send_typing",
            "send_online",
            "send_offline_after_online",
            "mark_read_after_action",
        )
        // Parallel to names: index i holds the value that names[i] used to default to.
        val oldDefaults = booleanArrayOf(
            false,
            true,
            true,
            true,
            true,
            false,
            false,
        )
        // The per-account marker is written in the same batch, so this account is skipped on later
        // runs, even after reload.
        val editor = prefs.edit().putBoolean(key(account, "defaults_v2"), true)
        for (i in names.indices) {
            val k = key(account, names[i])
            // A key is removed only if it exists and equals its old default. For example, stored
            // send_read true matches the old default true and is deleted, so it now reads the new
            // default false. A stored false stays. A stored enabled false is deleted and then
            // reads as true.
            if (prefs.contains(k) && prefs.getBoolean(k, oldDefaults[i]) == oldDefaults[i]) {
                editor.remove(k)
            }
        }
        editor.apply()
        // Clears this account's entries from every cache, so the next reads come from the cleaned
        // file.
        enabledByAccount.remove(account)
        sendReadByAccount.remove(account)
        sendReadStoryByAccount.remove(account)
        sendTypingByAccount.remove(account)
        sendOnlineByAccount.remove(account)
        offlineAfterOnlineByAccount.remove(account)
        markReadByAccount.remove(account)
        scheduleByAccount.remove(account)
        silentModeByAccount.remove(account)
        storyAlertByAccount.remove(account)
        pinnedByAccount.remove(account)
    }

    private fun setFlag(
        cache: ConcurrentHashMap<Int, Boolean>,
        account: Int,
        name: String,
        value: Boolean,
    ) {
        // The cache is set before the write is queued, so readers in this process see the new
        // value at once. No cleanup check runs on this path.
        cache[account] = value
        prefs.edit().putBoolean(key(account, name), value).apply()
    }

    /**
     * Ghost mode is on for an account that never stored a value.
     */
    override fun isGhostActive(account: Int) =
        flag(enabledByAccount, account, "enabled", true)

    /**
     * This and the other send switches below return false when nothing is stored, except
     * sendOfflineAfterOnline, which returns true.
     */
    override fun sendReadMessagePackets(account: Int) =
        flag(sendReadByAccount, account, "send_read", false)

    override fun sendReadStoryPackets(account: Int) =
        flag(sendReadStoryByAccount, account, "send_read_stories", false)

    override fun sendTypingPackets(account: Int) =
        flag(sendTypingByAccount, account, "send_typing", false)

    override fun sendOnlinePackets(account: Int) =
        flag(sendOnlineByAccount, account, "send_online", false)

    override fun sendOfflineAfterOnline(account: Int) =
        flag(offlineAfterOnlineByAccount, account, "send_offline_after_online", true)

    override fun markReadAfterAction(account: Int) =
        flag(markReadByAccount, account, "mark_read_after_action", true)

    /**
     * Served from the volatile field without touching the file.
     */
    override fun disableAds() = disableAdsCache

    fun setDisableAds(value: Boolean) {
        disableAdsCache = value
        prefs.edit().putBoolean("disable_ads", value).apply()
    }

    @JvmStatic
    fun scheduleMessages(account: Int) =
        flag(scheduleByAccount, account, "schedule_messages", false)

    fun showStatus() = showStatusCache

    fun setShowStatus(value: Boolean) {
        showStatusCache = value
        prefs.edit().putBoolean("ghost.show_status", value).apply()
    }

    /**
     * Delegates to the per-dialog store, which returns STATE_INHERIT when nothing is stored for
     * the dialog.
     */
    override fun readExclusion(account: Int, dialogId: Long) =
        GhostExclusions.getReadExclusion(account, dialogId)

    override fun typingExclusion(account: Int, dialogId: Long) =
        GhostExclusions.getTypingExclusion(account, dialogId)

    /**
     * Turning ghost mode on first resets the unpinned preset switches, then writes the enabled
     * flag. Turning it off leaves the switches as they are.
     */
    fun setGhostEnabled(account: Int, value: Boolean) {
        if (value) {
            setGhostPreset(account)
        }
        setFlag(enabledByAccount, account, "enabled", value)
    }

    /** Pinned switches stay as chosen; the rest are reset to the preset values. */
    fun setGhostPreset(account: Int) {
        // This must be read first because pinnedOptions may run the cleanup, which clears this
        // account's caches. Running it after the preset writes below would drop the cached values.
        val pinned = pinnedOptions(account)
        val editor = prefs.edit()
        // A local helper that shares one editor, so every preset value goes out in a single apply.
        fun preset(cache: ConcurrentHashMap<Int, Boolean>, name: String, value: Boolean) {
            if (name in pinned) return
            cache[account] = value
            editor.putBoolean(key(account, name), value)
        }
        // mark_read_after_action, schedule_messages and story_ghost_alert are not part of the
        // preset and keep their values.
        preset(sendReadByAccount, "send_read", false)
        preset(sendReadStoryByAccount, "send_read_stories", false)
        preset(sendTypingByAccount, "send_typing", false)
        preset(sendOnlineByAccount, "send_online", false)
        preset(offlineAfterOnlineByAccount, "send_offline_after_online", true)
        editor.apply()
    }

    /**
     * Only these names can be pinned. pinnedOptions drops any stored name not listed here, and
     * setOptionPinned ignores one.
     */
    @JvmField
    val PRESET_KEYS = arrayOf(
        "send_read",
        "send_read_stories",
        "send_typing",
        "send_online",
        "send_offline_after_online",
    )

    fun pinnedOptions(account: Int): Set<String> {
        pinnedByAccount[account]?.let { return it }
        migrateSlotDefaults(account)
        // A missing set reads as empty, and orEmpty covers a null result.
        val stored = prefs.getStringSet(key(account, "pinned"), emptySet()).orEmpty()
        // Filtering builds a new set, so the cached instance is not the one the preferences
        // returned.
        val set = stored.filter { it in PRESET_KEYS }.toMutableSet()
        pinnedByAccount[account] = set
        return set
    }

    fun isOptionPinned(account: Int, name: String): Boolean =
        name in pinnedOptions(account)

    fun setOptionPinned(account: Int, name: String, pinned: Boolean) {
        if (name !in PRESET_KEYS) return
        // Changes a copy and then replaces the cached set, so a set already handed to callers
        // stays unchanged. The whole set is written each time.
        val set = pinnedOptions(account).toMutableSet()
        if (pinned) set.add(name) else set.remove(name)
        pinnedByAccount[account] = set
        prefs.edit().putStringSet(key(account, "pinned"), set).apply()
    }

    fun setSendReadMessagePackets(account: Int, value: Boolean) =
        setFlag(sendReadByAccount, account, "send_read", value)

    fun setSendReadStoryPackets(account: Int, value: Boolean) =
        setFlag(sendReadStoryByAccount, account, "send_read_stories", value)

    fun setSendTypingPackets(account: Int, value: Boolean) =
        setFlag(sendTypingByAccount, account, "send_typing", value)

    fun setSendOnlinePackets(account: Int, value: Boolean) =
        setFlag(sendOnlineByAccount, account, "send_online", value)

    fun setOfflineAfterOnline(account: Int, value: Boolean) =
        setFlag(offlineAfterOnlineByAccount, account, "send_offline_after_online", value)

    fun setMarkReadAfterAction(account: Int, value: Boolean) =
        setFlag(markReadByAccount, account, "mark_read_after_action", value)

    fun setScheduleMessages(account: Int, value: Boolean) =
        setFlag(scheduleByAccount, account, "schedule_messages", value)

    /**
     * 1 = send without sound, 0 = off; any other stored value reads as 0.
     * The legacy boolean key is migrated to the int key.
     */
    override fun sendWithoutSoundMode(account: Int): Int {
        silentModeByAccount[account]?.let { return it }
        migrateSlotDefaults(account)
        val modeKey = key(account, "send_without_sound_mode")
        val legacyKey = key(account, "send_without_sound")
        // The int key wins when present. Any stored number other than 1 reads as 0; for example, 2
        // becomes 0.
        val value = if (prefs.contains(modeKey)) {
            prefs.getInt(modeKey, 0).let { if (it == 1) 1 else 0 }
        } else if (prefs.getBoolean(legacyKey, false)) {
            prefs.edit().remove(legacyKey).putInt(modeKey, 1).apply()
            1
        } else {
            0
        }
        silentModeByAccount[account] = value
        return value
    }

    fun setSendWithoutSoundMode(account: Int, mode: Int) {
        // Normalised the same way as on read; for example, mode 5 is stored as 0.
        val value = if (mode == 1) 1 else 0
        silentModeByAccount[account] = value
        prefs.edit().putInt(key(account, "send_without_sound_mode"), value).apply()
    }

    /**
     * Returns true when nothing is stored.
     */
    override fun storyGhostAlert(account: Int) =
        flag(storyAlertByAccount, account, "story_ghost_alert", true)

    fun setStoryGhostAlert(account: Int, value: Boolean) =
        setFlag(storyAlertByAccount, account, "story_ghost_alert", value)

    @JvmStatic
    fun reload() {
        enabledByAccount.clear()
        sendReadByAccount.clear()
        sendReadStoryByAccount.clear()
        sendTypingByAccount.clear()
        sendOnlineByAccount.clear()
        offlineAfterOnlineByAccount.clear()
        markReadByAccount.clear()
        scheduleByAccount.clear()
        silentModeByAccount.clear()
        storyAlertByAccount.clear()
        pinnedByAccount.clear()
        migratedSlots.clear()
        disableAdsCache = prefs.getBoolean("disable_ads", true)
        showStatusCache = prefs.getBoolean("ghost.show_status", false)
    }
}
