/*
 * Stores per-account Keeper settings in a private SharedPreferences file, each under a key built
 * from the account slot and a setting name. Each setting also has its own ConcurrentHashMap cache,
 * so repeated reads skip the preferences. A read first checks its cache. On a miss it runs the
 * per-slot defaults migration once per process, reads the stored value or the default, and
 * publishes it with putIfAbsent so racing threads get the same value. Setters update the cache
 * before an asynchronous apply, so reads see the new value at once, and reload empties every cache
 * and the migration guard.
 */
package org.sylelin.keeper

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import org.sylelin.messenger.ApplicationLoader

/** Persisted Keeper settings (one value per account slot). */
object KeeperConfig {

    /**
     * Opened on first access, so ApplicationLoader.applicationContext must already be set when any
     * getter or setter first runs.
     */
    private val prefs: SharedPreferences by lazy {
        ApplicationLoader.applicationContext
            .getSharedPreferences("sylelin_keeper", Context.MODE_PRIVATE)
    }

    /** Preset marks for deleted messages (0xAARRGGBB). */
    @JvmField
    val MARK_COLORS = intArrayOf(
        0xFF8A939B.toInt(),
        0xFFE84A4A.toInt(),
        0xFFB3352B.toInt(),
        0xFFE5487A.toInt(),
        0xFF9B6BF3.toInt(),
        0xFF7C4DD8.toInt(),
        0xFF5B6EE1.toInt(),
        0xFF4A9BE8.toInt(),
    )

    /**
     * For example, key(2, "enabled") gives "keeper.2.enabled". The global marker
     * "keeper.defaults_v2" has no slot segment, so it cannot clash with a per-slot key.
     */
    private fun key(account: Int, name: String) = "keeper.$account.$name"

    /**
     * Per-setting caches keyed by account slot. A missing entry means the value has not been read
     * yet in this process or was dropped by migration or reload.
     */
    private val enabledByAccount = ConcurrentHashMap<Int, Boolean>()
    private val translucentByAccount = ConcurrentHashMap<Int, Boolean>()
    private val markColorByAccount = ConcurrentHashMap<Int, Int>()
    private val saveLastSeenByAccount = ConcurrentHashMap<Int, Boolean>()
    private val saveReadDateByAccount = ConcurrentHashMap<Int, Boolean>()
    private val replaceEditedByAccount = ConcurrentHashMap<Int, Boolean>()
    private val saveDeletedByAccount = ConcurrentHashMap<Int, Boolean>()
    private val saveEditsByAccount = ConcurrentHashMap<Int, Boolean>()
    private val saveAttachmentsByAccount = ConcurrentHashMap<Int, Boolean>()
    private val folderLimitByAccount = ConcurrentHashMap<Int, Int>()
    private val bgModeByAccount = ConcurrentHashMap<Int, Int>()
    private val mediaCompressionByAccount = ConcurrentHashMap<Int, Int>()
    private val saveBotDialogsByAccount = ConcurrentHashMap<Int, Boolean>()
    private val attachScopeByAccount = ConcurrentHashMap<Int, Int>()
    private val attachCellCapByAccount = ConcurrentHashMap<Int, Int>()
    private val attachWifiCapByAccount = ConcurrentHashMap<Int, Int>()
    private val attachFolderUriByAccount = ConcurrentHashMap<Int, String>()
    private val attachFolderNameByAccount = ConcurrentHashMap<Int, String>()
    private val markTypeByAccount = ConcurrentHashMap<Int, Int>()

    /** Folder size steps in MB; the last step is -1. */
    @JvmField
    val FOLDER_STEPS_MB = intArrayOf(300, 1024, 2048, 5120, 16384, -1)

    /**
     * Defaults to true when nothing is stored. It is read through getCached, so the first call for
     * a slot also triggers the migration.
     */
    fun isEnabled(account: Int): Boolean = getCached(enabledByAccount, account, "enabled", true)

    /**
     * The cache is written before the asynchronous apply, so a read right after this call returns
     * the new value even before the disk write finishes.
     */
    fun setEnabled(account: Int, value: Boolean) {
        enabledByAccount[account] = value
        prefs.edit().putBoolean(key(account, "enabled"), value).apply()
    }

    /**
     * Defaults to true. The migration removes a stored false for this key so that the default
     * applies again.
     */
    @JvmStatic
    fun translucentDeleted(account: Int): Boolean =
        getCached(translucentByAccount, account, "translucent_deleted", true)

    fun setTranslucentDeleted(account: Int, value: Boolean) {
        translucentByAccount[account] = value
        prefs.edit().putBoolean(key(account, "translucent_deleted"), value).apply()
    }

    /** Index into [MARK_COLORS]; 0 = no mark. */
    fun markColorIndex(account: Int): Int =
        getCached(markColorByAccount, account, "mark_color", 0)

    /**
     * Stores the index as given, with no bounds check. deletedMarkColor turns an out-of-range
     * index into 0.
     */
    fun setMarkColorIndex(account: Int, value: Int) {
        markColorByAccount[account] = value
        prefs.edit().putInt(key(account, "mark_color"), value).apply()
    }

    /** Whether to replace the "edited" icon. Default off. */
    @JvmStatic
    fun replaceEditedIcon(account: Int): Boolean =
        getCached(replaceEditedByAccount, account, "replace_edited_icon", false)

    fun setReplaceEditedIcon(account: Int, value: Boolean) {
        replaceEditedByAccount[account] = value
        prefs.edit().putBoolean(key(account, "replace_edited_icon"), value).apply()
    }

    /** Resolved mark color; 0 means "no mark". */
    @JvmStatic
    fun deletedMarkColor(account: Int): Int {
        // For example, index 3 resolves to 0xFFE5487A, while index 0, -1 or 8 all resolve to 0, so
        // MARK_COLORS[0] is never returned here.
        val index = markColorIndex(account)
        return if (index in MARK_COLORS.indices && index != 0) MARK_COLORS[index] else 0
    }

    /**
     * Defaults to true and is one of the four flags whose stored false is removed by the
     * migration.
     */
    @JvmStatic
    fun saveLastSeen(account: Int): Boolean =
        getCached(saveLastSeenByAccount, account, "save_last_seen", true)

    fun setSaveLastSeen(account: Int, value: Boolean) {
        saveLastSeenByAccount[account] = value
        prefs.edit().putBoolean(key(account, "save_last_seen"), value).apply()
    }

    /**
     * Defaults to true and is also reset by the migration when false is stored.
     */
    @JvmStatic
    fun saveReadDate(account: Int): Boolean =
        getCached(saveReadDateByAccount, account, "save_read_date", true)

    fun setSaveReadDate(account: Int, value: Boolean) {
        saveReadDateByAccount[account] = value
        prefs.edit().putBoolean(key(account, "save_read_date"), value).apply()
    }

    /**
     * Defaults to true. The migration does not touch it, so a stored false stays.
     */
    fun saveDeleted(account: Int): Boolean =
        getCached(saveDeletedByAccount, account, "save_deleted", true)

    fun setSaveDeleted(account: Int, value: Boolean) {
        saveDeletedByAccount[account] = value
        prefs.edit().putBoolean(key(account, "save_deleted"), value).apply()
    }

    fun saveEdits(account: Int): Boolean =
        getCached(saveEditsByAccount, account, "save_edits", true)

    fun setSaveEdits(account: Int, value: Boolean) {
        saveEditsByAccount[account] = value
        prefs.edit().putBoolean(key(account, "save_edits"), value).apply()
    }

    /**
     * Defaults to false, unlike most flags in this object.
     */
    fun saveAttachments(account: Int): Boolean =
        getCached(saveAttachmentsByAccount, account, "save_attachments", false)

    fun setSaveAttachments(account: Int, value: Boolean) {
        saveAttachmentsByAccount[account] = value
        prefs.edit().putBoolean(key(account, "save_attachments"), value).apply()
    }

    /**
     * Defaults to 300. A stored -1 matches the last entry of FOLDER_STEPS_MB.
     */
    fun folderLimitMb(account: Int): Int =
        getCached(folderLimitByAccount, account, "folder_limit_mb", 300)

    fun setFolderLimitMb(account: Int, value: Int) {
        folderLimitByAccount[account] = value
        prefs.edit().putInt(key(account, "folder_limit_mb"), value).apply()
    }

    /**
     * Maps the stored MB value to the index of the nearest step. For example, 1500 is 476 from
     * 1024 and 548 from 2048, so it returns 1. Because the test is strict, a tie goes to the lower
     * index.
     */
    fun folderLimitStep(account: Int): Int {
        val cur = folderLimitMb(account)
        var best = 0
        var bestDist = Int.MAX_VALUE
        for (i in FOLDER_STEPS_MB.indices) {
            // Skipped so that -1 is never picked as the nearest value to a small size; it is
            // handled after the loop.
            if (FOLDER_STEPS_MB[i] == -1) continue
            val dist = abs(cur - FOLDER_STEPS_MB[i])
            if (dist < bestDist) {
                bestDist = dist; best = i
            }
        }
        // Only an exact -1 maps to the last index, 5; any other value gets the nearest numeric
        // step.
        if (cur == -1) return FOLDER_STEPS_MB.lastIndex
        return best
    }

    fun setFolderLimitStep(account: Int, step: Int) {
        // Clamps out-of-range steps: 9 becomes 5 and stores -1, while -2 becomes 0 and stores 300.
        val safe = step.coerceIn(FOLDER_STEPS_MB.indices)
        setFolderLimitMb(account, FOLDER_STEPS_MB[safe])
    }

    /** Background download mode: 0, 1 (default) or 2; falls back to the legacy boolean key. */
    @JvmStatic
    fun bgDownloadMode(account: Int): Int {
        // Fast path: a cached mode is returned without touching the preferences.
        bgModeByAccount[account]?.let { return it }
        // Runs before the cache is checked again, so a value the migration drops is re-read below.
        migrateSlotDefaults(account)  // may drop the cached value for this slot
        val hasNew = prefs.contains(key(account, "bg_download_mode"))
        val hasLegacy = prefs.contains(key(account, "bg_download_media"))
        var v = -1
        // The new key wins whenever it exists, even if the legacy boolean is also stored.
        if (hasNew) v = prefs.getInt(key(account, "bg_download_mode"), 1)
        else if (hasLegacy) v = if (prefs.getBoolean(key(account, "bg_download_media"), true)) 1 else 0
        // The outer normalize also covers a value another thread placed in the cache.
        return normalizeBgMode(
            bgModeByAccount[account] ?: run {
                // If neither key is stored, the mode is 1. A legacy true maps to 1 and a legacy
                // false maps to 0.
                val mode = if (!hasNew && !hasLegacy) 1 else normalizeBgMode(v)
                // putIfAbsent returns the value another thread cached first, so every caller
                // agrees on one mode.
                bgModeByAccount.putIfAbsent(account, mode) ?: mode
            }
        )
    }
    fun setBgDownloadMode(account: Int, mode: Int) {
        // For example, 5 is stored as 1. The legacy key is left in place but is ignored from then
        // on, because the new key now exists.
        val v = normalizeBgMode(mode)
        bgModeByAccount[account] = v
        prefs.edit().putInt(key(account, "bg_download_mode"), v).apply()
    }

    /** Media compression level: 0 (default), 1 or 2. */
    @JvmStatic
    fun mediaCompression(account: Int): Int {
        // Same read path as bgDownloadMode, but with no legacy key.
        mediaCompressionByAccount[account]?.let { return it }
        migrateSlotDefaults(account)
        val v = prefs.getInt(key(account, "media_compression"), 0)
        return mediaCompressionByAccount[account] ?: run {
            val resolved = normalizeCompression(v)
            // If another thread cached a level first, its value is returned instead of this one.
            mediaCompressionByAccount.putIfAbsent(account, resolved) ?: resolved
        }
    }
    fun setMediaCompression(account: Int, level: Int) {
        val v = normalizeCompression(level)
        mediaCompressionByAccount[account] = v
        prefs.edit().putInt(key(account, "media_compression"), v).apply()
    }

    /**
     * Any mode other than 0 or 2 becomes 1, for example -1 or 3.
     */
    private fun normalizeBgMode(mode: Int): Int = if (mode == 0 || mode == 2) mode else 1
    /**
     * Levels outside 0..2 fall back to 0, for example 3 or -1.
     */
    private fun normalizeCompression(level: Int): Int = if (level in 0..2) level else 0

    /**
     * Defaults to true, and the migration does not reset it.
     */
    fun saveInBotDialogs(account: Int): Boolean =
        getCached(saveBotDialogsByAccount, account, "save_bot_dialogs", true)

    fun setSaveInBotDialogs(account: Int, value: Boolean) {
        saveBotDialogsByAccount[account] = value
        prefs.edit().putBoolean(key(account, "save_bot_dialogs"), value).apply()
    }

    /** Bit mask of where attachments are saved (default 7). */
    @JvmStatic
    fun attachScope(account: Int): Int =
        getCached(attachScopeByAccount, account, "attach_scope", 7)

    /**
     * The mask is stored as given, with no range check.
     */
    fun setAttachScope(account: Int, value: Int) {
        attachScopeByAccount[account] = value
        prefs.edit().putInt(key(account, "attach_scope"), value).apply()
    }

    /** Attachment size caps in MB for cellular and Wi-Fi (defaults 16 / 64, kept within 1..512). */
    @JvmStatic
    fun attachCellCapMb(account: Int): Int =
        getCached(attachCellCapByAccount, account, "attach_cell_mb", 16).coerceIn(1, 512)
    /**
     * The clamp runs on every read, so a stored 1000 reads as 512 even though the cache holds
     * 1000.
     */
    @JvmStatic
    fun attachWifiCapMb(account: Int): Int =
        getCached(attachWifiCapByAccount, account, "attach_wifi_mb", 64).coerceIn(1, 512)
    /**
     * Both caps are clamped (0 becomes 1, 1000 becomes 512) and written in one editor batch, so
     * they are persisted together.
     */
    fun setAttachCapsMb(account: Int, cellMb: Int, wifiMb: Int) {
        val cell = cellMb.coerceIn(1, 512)
        val wifi = wifiMb.coerceIn(1, 512)
        attachCellCapByAccount[account] = cell
        attachWifiCapByAccount[account] = wifi
        prefs.edit()
            .putInt(key(account, "attach_cell_mb"), cell)
            .putInt(key(account, "attach_wifi_mb"), wifi)
            .apply()
    }

    /** URI of the attachments folder ("" = not chosen). */
    @JvmStatic
    fun attachmentsFolderUri(account: Int): String =
        getCached(attachFolderUriByAccount, account, "attach_folder_uri", "")
    /**
     * The cache holds the raw stored string. The fallback name is applied on each read when it is
     * empty.
     */
    fun attachmentsFolderName(account: Int): String =
        getCached(attachFolderNameByAccount, account, "attach_folder_name", "").ifEmpty {
            "Saved Attachments"
        }
    fun setAttachmentsFolder(account: Int, uri: String, name: String) {
        attachFolderUriByAccount[account] = uri
        // The fallback is applied before caching, so the name written below is never empty, while
        // the uri is stored as given, including "".
        attachFolderNameByAccount[account] = name.ifEmpty { "Saved Attachments" }
        prefs.edit()
            .putString(key(account, "attach_folder_uri"), uri)
            .putString(key(account, "attach_folder_name"), attachFolderNameByAccount[account])
            .apply()
    }

    /** Deleted-message mark type: 0..3 (default 1). */
    @JvmStatic
    fun deletedMarkType(account: Int): Int =
        getCached(markTypeByAccount, account, "mark_type", 1).let { if (it in 0..3) it else 1 }
    /**
     * Out-of-range types become 1 before caching and storing, so the getter's check only matters
     * for values written elsewhere.
     */
    fun setDeletedMarkType(account: Int, value: Int) {
        val v = if (value in 0..3) value else 1
        markTypeByAccount[account] = v
        prefs.edit().putInt(key(account, "mark_type"), v).apply()
    }

    /** Whether to show other members' typing activity. Default on. */
    private val sharedTypingByAccount = ConcurrentHashMap<Int, Boolean>()
    /**
     * Defaults to true. Neither the migration nor its cache drop affects it.
     */
    fun showSharedTyping(account: Int): Boolean =
        getCached(sharedTypingByAccount, account, "shared_typing", true)

    fun setShowSharedTyping(account: Int, value: Boolean) {
        sharedTypingByAccount[account] = value
        prefs.edit().putBoolean(key(account, "shared_typing"), value).apply()
    }

    /** Slots already checked for migration in this process. */
    private val migratedSlots = ConcurrentHashMap<Int, Boolean>()

    /**
     * One-time migration, guarded by a per-slot "defaults_v2" marker: a stored OFF value
     * for the listed flags and a stored mark color 0 are removed so the current defaults
     * apply; the affected cached values are dropped.
     */
    private fun migrateSlotDefaults(account: Int) {
        // putIfAbsent returns null only for the first caller per slot in this process. The slot is
        // marked as done even when the marker checks below return early.
        if (migratedSlots.putIfAbsent(account, true) != null) return
        // The old global marker means an earlier version already migrated a slot that is not
        // known, so none is redone.
        if (prefs.getBoolean("keeper.defaults_v2", false) || prefs.getBoolean(key(account, "defaults_v2"), false)) return
        // The marker is set in the same editor as the removals, so both land in one apply.
        val e = prefs.edit().putBoolean(key(account, "defaults_v2"), true)
        // Only these four flags are reset; a stored true is kept as is.
        for (name in arrayOf(
            "enabled", "translucent_deleted", "save_last_seen", "save_read_date"
        )) {
            val k = key(account, name)
            // The default false passed here is never used, because contains is checked first.
            if (prefs.contains(k) && !prefs.getBoolean(k, false)) e.remove(k)   // stored OFF -> default
        }
        val ck = key(account, "mark_color")
        // The -1 default cannot equal 0, so only a color index actually stored as 0 is removed.
        if (prefs.contains(ck) && prefs.getInt(ck, -1) == 0) e.remove(ck)        // stored 0 -> default
        // apply updates the in-memory SharedPreferences at once, so the reads that follow already
        // see the removals.
        e.apply()
        // Dropping these caches makes the next read reload from preferences, including any value
        // another thread cached from pre-migration data while this ran.
        enabledByAccount.remove(account)
        translucentByAccount.remove(account)
        markColorByAccount.remove(account)
        saveLastSeenByAccount.remove(account)
        saveReadDateByAccount.remove(account)
        replaceEditedByAccount.remove(account)
        bgModeByAccount.remove(account)
        mediaCompressionByAccount.remove(account)
    }

    /** Drop all cached values. */
    @JvmStatic
    fun reload() {
        // Clearing migratedSlots lets migration run again per slot, though its marker usually
        // stops it.
        enabledByAccount.clear()
        // Only the caches are emptied; stored values stay, so the next reads return the persisted
        // settings.
        translucentByAccount.clear()
        markColorByAccount.clear()
        saveLastSeenByAccount.clear()
        saveReadDateByAccount.clear()
        replaceEditedByAccount.clear()
        saveDeletedByAccount.clear()
        saveEditsByAccount.clear()
        saveAttachmentsByAccount.clear()
        folderLimitByAccount.clear()
        bgModeByAccount.clear()
        mediaCompressionByAccount.clear()
        saveBotDialogsByAccount.clear()
        attachScopeByAccount.clear()
        attachCellCapByAccount.clear()
        attachWifiCapByAccount.clear()
        attachFolderUriByAccount.clear()
        attachFolderNameByAccount.clear()
        markTypeByAccount.clear()
        sharedTypingByAccount.clear()
        migratedSlots.clear()
    }

    /**
     * Checks the cache again after migration, because the migration may have dropped the entry or
     * another thread may have filled it. putIfAbsent then returns the first thread's value.
     */
    private fun getCached(
        cache: ConcurrentHashMap<Int, Boolean>, account: Int, name: String, default: Boolean
    ): Boolean {
        cache[account]?.let { return it }
        migrateSlotDefaults(account)
        return cache[account] ?: run {
            val v = prefs.getBoolean(key(account, name), default)
            cache.putIfAbsent(account, v) ?: v
        }
    }

    /**
     * Returns the raw stored int. Callers such as attachCellCapMb and deletedMarkType apply their
     * own range checks.
     */
    private inline fun getCached(
        cache: ConcurrentHashMap<Int, Int>, account: Int, name: String, default: Int
    ): Int {
        cache[account]?.let { return it }
        migrateSlotDefaults(account)
        return cache[account] ?: run {
            val v = prefs.getInt(key(account, name), default)
            cache.putIfAbsent(account, v) ?: v
        }
    }

    private inline fun getCached(
        cache: ConcurrentHashMap<Int, String>, account: Int, name: String, default: String
    ): String {
        cache[account]?.let { return it }
        migrateSlotDefaults(account)
        return cache[account] ?: run {
            // getString is typed as nullable, so the default is substituted for null.
            val v = prefs.getString(key(account, name), default) ?: default
            cache.putIfAbsent(account, v) ?: v
        }
    }
}
