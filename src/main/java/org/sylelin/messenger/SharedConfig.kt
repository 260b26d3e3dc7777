/*
 * Holds app-wide settings as mutable static fields. loadConfig fills them once from a private
 * preferences file, and saveConfig writes all of them back. Each mutator (passcode, archive flag,
 * proxies, update offer, log cleanup time) changes fields and then calls saveConfig, so every save
 * rewrites every key from the current in-memory values. loadConfig must run before any save, or
 * saveConfig overwrites the stored settings with the defaults. Both calls do nothing while no
 * application context is available.
 */
package org.sylelin.messenger

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import java.io.File
import org.sylelin.tgnet.TLRPC

/** App-wide settings shared by all accounts, kept in the "userconfing" preferences. */
object SharedConfig {
    /** One saved proxy. */
    class ProxyInfo(
        @JvmField var address: String,
        @JvmField var port: Int,
        @JvmField var username: String,
        @JvmField var password: String,
        @JvmField var secret: String,
    )

    @JvmField var fontSize = 16
    @JvmField var bubbleRadius = 17
    @JvmField var archiveHidden = false
    @JvmField var useSystemBoldFont = false
    @JvmField var useSystemEmoji = false
    @JvmField var streamMedia = true
    @JvmField var autoplayVideo = true
    @JvmField var autoplayGifs = true
    @JvmField var lastUpdateCheckTime = 0L
    /**
     * Empty means no passcode is set; otherwise it holds a record string from PasscodeKdf.format.
     */
    @JvmField var passcodeHash = ""
    @JvmField var appLocked = false
    @JvmField var isWaitingForPasscodeEnter = false
    @JvmField var lastLogsCheckTime = 0L
    @JvmField val proxyList = ArrayList<ProxyInfo>()
    /** An update the server offered that is not installed yet. */
    @JvmField var pendingAppUpdate: TLRPC.TL_help_appUpdate? = null

    /**
     * Becomes true only once the preferences could actually be opened.
     */
    private var loaded = false

    private fun prefs(): SharedPreferences? =
        ApplicationLoader.applicationContextOrNull()?.getSharedPreferences("userconfing", Context.MODE_PRIVATE)

    /** Reads the settings once; later calls do nothing. */
    @JvmStatic
    fun loadConfig() {
        if (loaded) return
        // Returning before setting loaded lets a call made before the context exists run again
        // later and still read the stored values.
        val p = prefs() ?: return
        loaded = true
        fontSize = p.getInt("fons_size", fontSize)
        bubbleRadius = p.getInt("bubbleRadius", bubbleRadius)
        archiveHidden = p.getBoolean("archiveHidden", archiveHidden)
        useSystemBoldFont = p.getBoolean("useSystemBoldFont", useSystemBoldFont)
        useSystemEmoji = p.getBoolean("useSystemEmoji", useSystemEmoji)
        streamMedia = p.getBoolean("streamMedia", streamMedia)
        autoplayVideo = p.getBoolean("autoplay_video", autoplayVideo)
        autoplayGifs = p.getBoolean("autoplay_gif", autoplayGifs)
        lastUpdateCheckTime = p.getLong("appUpdateCheckTime", 0L)
        passcodeHash = p.getString("passcodeHash1", "") ?: ""
        // A set passcode locks the app at every start, until the right code is entered.
        appLocked = p.getBoolean("appLocked", false) || passcodeHash.isNotEmpty()
        lastLogsCheckTime = p.getLong("lastLogsCheckTime", 0L)
        proxyList.clear()
        // Each line is address, port, username, password and secret joined by tabs, as saveConfig
        // writes them. Lines without exactly five fields, or with a non-numeric port, are skipped,
        // so "h\t443\tu\tp\ts" yields one proxy on port 443.
        p.getString("proxy_list", null)?.split('\n')?.forEach { line ->
            val f = line.split('\t')
            if (f.size == 5) f[1].toIntOrNull()?.let { proxyList.add(ProxyInfo(f[0], it, f[2], f[3], f[4])) }
        }
    }

    @JvmStatic
    fun saveConfig() {
        val p = prefs() ?: return
        // apply writes in the background, but the fields are already current, so later reads in
        // this process see the new values.
        p.edit()
            .putInt("fons_size", fontSize)
            .putInt("bubbleRadius", bubbleRadius)
            .putBoolean("archiveHidden", archiveHidden)
            .putBoolean("useSystemBoldFont", useSystemBoldFont)
            .putBoolean("useSystemEmoji", useSystemEmoji)
            .putBoolean("streamMedia", streamMedia)
            .putBoolean("autoplay_video", autoplayVideo)
            .putBoolean("autoplay_gif", autoplayGifs)
            .putLong("appUpdateCheckTime", lastUpdateCheckTime)
            .putString("passcodeHash1", passcodeHash)
            .putBoolean("appLocked", appLocked)
            .putLong("lastLogsCheckTime", lastLogsCheckTime)
            .putString("proxy_list", proxyList.joinToString("\n") { "${it.address}\t${it.port}\t${it.username}\t${it.password}\t${it.secret}" })
            .apply()
    }

    /** Sets the app passcode (kept as a [PasscodeKdf] record); an empty [passcode] removes it. */
    @JvmStatic
    fun setPasscode(passcode: String) {
        // Clearing also unlocks, because loadConfig locks at start whenever a hash is stored.
        if (passcode.isEmpty()) {
            passcodeHash = ""
            appLocked = false
        } else {
            // Each newly set passcode gets a fresh random 16-byte salt.
            val salt = ByteArray(16).also { Utilities.random.nextBytes(it) }
            // If hashing yields null, the method returns here: the old passcode stays and nothing
            // is saved.
            passcodeHash = PasscodeKdf.format(PasscodeKdf.hash(passcode, salt) ?: return)
        }
        saveConfig()
    }

    /** Whether [passcode] is the app passcode; the right one unlocks the app (and renews a weak record). */
    @JvmStatic
    fun checkPasscode(passcode: String): Boolean {
        // An empty or unparsable stored record never matches, so with no passcode set this always
        // returns false.
        val record = PasscodeKdf.parse(passcodeHash) ?: return false
        if (!PasscodeKdf.verify(passcode, record)) return false
        if (PasscodeKdf.needsUpgrade(record)) {
            // The record is rehashed with its existing salt; if hashing yields null, the old
            // record is formatted back unchanged.
            passcodeHash = PasscodeKdf.format(PasscodeKdf.hash(passcode, record.salt) ?: record)
        }
        appLocked = false
        saveConfig()
        return true
    }

    /** Keeps [update] as the pending one; true when it is another version than the one pending before. */
    @JvmStatic
    fun setNewAppVersionAvailable(update: TLRPC.TL_help_appUpdate?): Boolean {
        // A null offer, or one with the same version as the pending one, changes nothing. When
        // nothing is pending, any non-null offer is accepted.
        if (update == null || update.version == pendingAppUpdate?.version) return false
        pendingAppUpdate = update
        saveConfig()
        return true
    }

    @JvmStatic
    fun isAutoplayVideo(): Boolean = autoplayVideo

    @JvmStatic
    fun isAutoplayGifs(): Boolean = autoplayGifs

    @JvmStatic
    fun toggleArchiveHidden() {
        archiveHidden = !archiveHidden
        saveConfig()
    }

    /** Saves [proxy] unless the same server and port is saved already; returns the saved entry. */
    @JvmStatic
    fun addProxy(proxy: ProxyInfo): ProxyInfo {
        // Matching uses address and port only. An entry for the same server with other credentials
        // or another secret is not added, and the existing entry is returned instead.
        val existing = proxyList.firstOrNull { it.address == proxy.address && it.port == proxy.port }
        if (existing != null) return existing
        // New proxies go to the front of the list.
        proxyList.add(0, proxy)
        saveConfig()
        return proxy
    }

    /** 0 low, 1 average, 2 high: from the core count and memory class of the device. */
    @JvmStatic
    fun getDevicePerformanceClass(): Int {
        val cores = Runtime.getRuntime().availableProcessors()
        val ctx = ApplicationLoader.applicationContextOrNull()
        // Without a context or an activity manager, a memory class of 128 is assumed.
        val memoryClass = (ctx?.getSystemService(Context.ACTIVITY_SERVICE) as? android.app.ActivityManager)?.memoryClass ?: 128
        // For example, 4 cores with 256 gives 1, and 8 cores with 192 gives 2. 8 cores with no
        // context gives 1, because the assumed 128 is at most 160.
        return when {
            cores <= 2 || memoryClass <= 100 -> 0
            cores < 8 || memoryClass <= 160 -> 1
            else -> 2
        }
    }

    /** After a read-only storage error under [path]: when the external storage is not mounted for writing, the app falls back to its own files. */
    @JvmStatic
    fun checkSdCard(path: File?) {
        if (path == null) return
        val state = Environment.getExternalStorageState()
        // Only paths under the external storage directory count, and the saved storage_path key is
        // removed whenever the state is anything other than mounted.
        if (state != Environment.MEDIA_MOUNTED && path.absolutePath.startsWith(Environment.getExternalStorageDirectory().absolutePath)) {
            prefs()?.edit()?.remove("storage_path")?.apply()
        }
    }

    /** Deletes log files older than a week, at most once a day. */
    @JvmStatic
    fun checkLogsToDelete() {
        val now = System.currentTimeMillis()
        // The limit is 24 hours in milliseconds.
        if (now - lastLogsCheckTime < 24 * 60 * 60 * 1000L) return
        // The time is saved before deletion is queued, so a cleanup that finds nothing or fails is
        // not retried for a day. It is also saved when no external files directory exists.
        lastLogsCheckTime = now
        saveConfig()
        val dir = ApplicationLoader.applicationContextOrNull()?.getExternalFilesDir(null)?.let { File(it, "logs") } ?: return
        Utilities.globalQueue.postRunnable {
            // Age is measured against now, taken before posting. Files untouched for over 7 days
            // are deleted as a task on Utilities.globalQueue.
            dir.listFiles()?.forEach { if (now - it.lastModified() > 7 * 24 * 60 * 60 * 1000L) it.delete() }
        }
    }
}
