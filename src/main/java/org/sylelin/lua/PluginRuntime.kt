/*
 * Starts and feeds a native Lua plugin engine from one background HandlerThread. init creates that
 * thread, registers the plugin package kinds, then posts engine setup with a JSON config followed
 * by an exit check. Every later engine task, such as exit checks and command draining, is posted
 * to the same handler, so tasks run one at a time in order. The exit check builds a JSON report
 * from the OS exit reason and a binary flight record, passes it to the engine, and applies the
 * returned action by turning on safe mode or disabling one plugin.
 */
package org.sylelin.lua

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import java.io.File
import java.io.FileInputStream
import org.sylelin.lua.settings.PluginSettingsStore
import org.sylelin.lua.ui.UiEventEncoder
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog
import org.sylelin.packages.ui.PackageKindTheme
import org.sylelin.packages.ui.PackageKinds
import org.sylelin.startup.StartupMetrics

object PluginRuntime {
    /**
     * Set under the object lock before the context lookup and reset if that lookup fails, so only
     * one caller proceeds and a failed call can be retried later.
     */
    @Volatile private var inited = false
    /**
     * Null until init gets past the context lookup; checkExit and onCommandsPending silently do
     * nothing while it is null.
     */
    private var executorHandler: Handler? = null

    @JvmStatic
    fun init() {
        // Checked before taking the lock, so with the engine disabled no state changes and a later
        // call can still initialize.
        if (!PluginSettingsStore.engineEnabled) return
        synchronized(this) { if (inited) return; inited = true }
        val ctx = try { ApplicationLoader.applicationContextOrNull() } catch (t: Throwable) {
            synchronized(this) { inited = false }; return
        } ?: run { synchronized(this) { inited = false }; return }
        val thread = HandlerThread("lua-host").apply { start() }
        executorHandler = Handler(thread.looper)
        // Register the plugin package kinds and theme.
        try {
            PackageKinds.registerRuntime(PluginKindRuntime)
            PackageKinds.registerUi(PluginKindUi)
            PackageKindTheme.register()
        } catch (t: Throwable) { FileLog.e(t) }
        // Engine setup runs on the executor, not the caller's thread, and the checkExit call at
        // its end posts a further task that runs only after this one, so the exit report reaches
        // an engine that init has already run on.
        executorHandler!!.post {
            try {
                val dir = File(ctx.filesDir, "lua").also { it.mkdirs() }
                // Backslashes become forward slashes, so escapeJson only has quotes and control
                // characters left to handle in these paths.
                val dbPath = File(dir, "plugins.db").absolutePath.replace("\\", "/")
                val cacheDir = File(dir, "cache").also { it.mkdirs() }.absolutePath.replace("\\", "/")
                // The executor is a single thread, so one core is requested explicitly.
                val config = "{\"db_path\": \"${escapeJson(dbPath)}\", \"cache_dir\": \"${escapeJson(cacheDir)}\", \"cores\": 1}"
                // A missing native library maps to -1 and is only logged, like any other nonzero
                // init code.
                val code = try {
                    LuaNative.init(config.toByteArray(Charsets.UTF_8))
                } catch (e: UnsatisfiedLinkError) { -1 }
                if (code != 0 && BuildVars.LOGS_ENABLED) FileLog.d("HeliLua: init code=$code")
                checkExit()
            } catch (t: Throwable) {
                FileLog.e(t)
            }
        }
        if (BuildVars.DEBUG_VERSION) StartupMetrics.count("threads_started")
    }

    @JvmStatic
    fun checkExit() {
        val h = executorHandler ?: return
        h.post {
            // A null report means there is no usable exit information, so nothing is sent to the
            // engine.
            val info = try { buildExitInfo() } catch (t: Throwable) { FileLog.e(t); return@post }
            if (info == null) return@post
            try {
                val decision = try {
                    LuaNative.checkExit(info.toByteArray(Charsets.UTF_8))
                } catch (e: UnsatisfiedLinkError) { null }
                if (decision != null) {
                    if (BuildVars.LOGS_ENABLED) FileLog.d("HeliLua: checkExit -> ${decision.size} bytes")
                    applyExitDecision(decision)
                }
            } catch (t: Throwable) {
                FileLog.e(t)
            }
        }
    }

    /** Apply the decision blob checkExit returned. Unparseable blobs are
     *  ignored. Any throw is logged and swallowed. */
    internal fun applyExitDecision(decision: ByteArray) {
        val text = try { String(decision, Charsets.UTF_8) } catch (t: Throwable) { FileLog.e(t); return }
        // The blob is expected to be JSON such as {"action":"disable_plugin","plugin":"abc"}, read
        // with the quoted scan below rather than a full parser.
        val action = parseAction(text)
        if (action == null) {
            if (BuildVars.LOGS_ENABLED) FileLog.d("HeliLua: checkExit bad decision: $text")
            return
        }
        try {
            val store = PluginSettingsStore
            when (action) {
                "safe_mode" -> {
                    // Safe mode is recorded in the settings store first, then each plugin in its
                    // snapshot is stopped in the engine.
                    store.setSafeMode(true)
                    // Stop every known plugin in the engine.
                    for (e in store.snapshot()) disableInRuntime(e.id)
                }
                "disable_plugin" -> {
                    val pid = parsePlugin(text)
                    if (pid == null) {
                        if (BuildVars.LOGS_ENABLED) FileLog.d("HeliLua: checkExit disable without id: $text")
                    } else {
                        disableInRuntime(pid)
                        // A false result from disableBySafeMode only triggers a log, because the
                        // engine-side disable above has already been applied.
                        if (!store.disableBySafeMode(pid) && BuildVars.LOGS_ENABLED)
                            FileLog.d("HeliLua: checkExit disable unknown id: $pid")
                    }
                }
                "none" -> { /* nothing */ }
                else -> if (BuildVars.LOGS_ENABLED) FileLog.d("HeliLua: checkExit unknown action: $text")
            }
        } catch (t: Throwable) {
            FileLog.e(t)
        }
    }

    /** Stop a plugin inside the engine. A missing native library is ignored. */
    internal fun disableInRuntime(id: String) {
        if (id.isEmpty()) return
        try { LuaNative.setEnabled(id, false) } catch (e: UnsatisfiedLinkError) { /* library missing */ }
        catch (t: Throwable) { FileLog.e(t) }
    }

    private fun parseAction(json: String): String? = quoted(json, "\"action\"")

    /**
     * Accepts a quoted value or a bare run of digits and minus signs: "plugin": 42 gives "42",
     * while "plugin": true gives null.
     */
    private fun parsePlugin(json: String): String? {
        val k = json.indexOf("\"plugin\"")
        if (k < 0) return null
        val c = json.indexOf(':', k)
        if (c < 0) return null
        var i = c + 1
        while (i < json.length && json[i].isWhitespace()) i++
        if (i >= json.length) return null
        return if (json[i] == '"') quoted(json, "\"plugin\"") else {
            val j = i; while (i < json.length && (json[i].isDigit() || json[i] == '-')) i++
            if (i == j) null else json.substring(j, i)
        }
    }

    // Text between the first quote after the key's colon and the next quote.
    private fun quoted(json: String, key: String): String? {
        // Matches the first place the key text appears and ends the value at the next quote
        // character, taking it as written: {"action": "none"} gives none.
        val k = json.indexOf(key)
        if (k < 0) return null
        val c = json.indexOf(':', k)
        if (c < 0) return null
        val open = json.indexOf('"', c)
        if (open < 0) return null
        val close = json.indexOf('"', open + 1)
        if (close < 0) return null
        return json.substring(open + 1, close)
    }

    /** Forward OS memory pressure to the engine. */
    @JvmStatic
    fun onTrimMemory(level: Int) {
        try { LuaNative.onTrimMemory(level) } catch (e: UnsatisfiedLinkError) { /* library missing */ }
    }

    /** Pass the app locale to the runtime. */
    @JvmStatic
    fun setLocale(code: String) {
        try {
            val data = UiEventEncoder.encode("app", "locale", code)
            LuaNative.onUiEvent(data)
        } catch (e: UnsatisfiedLinkError) { /* library missing */ }
        catch (t: Throwable) { FileLog.e(t) }
    }

    /** Drain and dispatch pending host commands on the executor. */
    internal fun onCommandsPending() {
        if (!PluginSettingsStore.engineEnabled) return
        // Posting to the executor keeps commands in order with the other engine tasks; before init
        // there is no handler and nothing is posted.
        executorHandler?.post { drain() }
    }

    private fun drain() {
        // If fetching the batch fails, only this drain is dropped.
        val cmds = try { LuaHostBridge.takePending() } catch (t: Throwable) { FileLog.e(t); return }
        for (c in cmds) {
            // A command that throws is logged, and the rest of the batch is still dispatched.
            try { HostCommandExecutor.dispatch(c) } catch (t: Throwable) { FileLog.e(t) }
        }
    }

    /**
     * checkExit info. On API 30+ the last exit is unclean when the OS
     * recorded a crash, native crash or ANR; below API 30 it is unclean when a
     * flight record exists. The flight record supplies the plugin and hook.
     */
    private fun buildExitInfo(): String? {
        val ctx = try { ApplicationLoader.applicationContextOrNull() } catch (t: Throwable) { return null } ?: return null
        val flight = readFlight(File(ctx.filesDir, "lua/plugins.flight"))
        // On API 30+ only the most recent exit record counts, and a missing service or record
        // returns null so no report is sent; the flight record is still attached when present.
        val unclean = if (Build.VERSION.SDK_INT >= 30) {
            try {
                val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
                val rec = am.getHistoricalProcessExitReasons(ctx.packageName, 0, 1)?.firstOrNull() ?: return null
                rec.reason == ApplicationExitInfo.REASON_CRASH_NATIVE ||
                    rec.reason == ApplicationExitInfo.REASON_CRASH ||
                    rec.reason == ApplicationExitInfo.REASON_ANR
            } catch (t: Throwable) { FileLog.e(t); return null }
        } else {
            flight != null
        }
        // Uptime is this process's own lifetime, not the device's.
        val uptime = processLifetimeSecs()
        val sb = StringBuilder()
        // Produces for example {"unclean":true,"plugin":7,"hook":3,"since_start_secs":42}; plugin
        // and hook are written as bare numbers and left out when there is no flight record.
        sb.append("{\"unclean\":").append(unclean)
        if (flight != null) {
            sb.append(",\"plugin\":").append(flight.first)
            sb.append(",\"hook\":").append(flight.second)
        }
        sb.append(",\"since_start_secs\":").append(uptime).append('}')
        return sb.toString()
    }

    /** Seconds since this process started, never negative. */
    internal fun processLifetimeSecs(): Long {
        return try {
            val start = ApplicationLoader.startTime
            // Whole seconds after subtracting startTime from elapsedRealtime: 10000 and 75500 ms
            // give 65, and an unset start or negative difference gives 0.
            if (start <= 0L) 0L else ((SystemClock.elapsedRealtime() - start) / 1000L).coerceAtLeast(0L)
        } catch (t: Throwable) { 0L }
    }

    /* Reads the 24-byte flight record written by the engine; returns its
     * plugin and hook, or null if the file is missing or not a valid record. */
    internal fun readFlight(file: File): Pair<Long, Long>? {
        return try {
            // A file shorter than 24 bytes is rejected before opening, and a longer one has only
            // its first 24 bytes read.
            if (!file.exists() || file.length() < 24) return null
            val buf = ByteArray(24)
            // read may return fewer bytes than asked, so the loop repeats until 24 bytes arrive;
            // reaching end of stream first means no record.
            FileInputStream(file).use { var off = 0; while (off < 24) { val n = it.read(buf, off, 24 - off); if (n < 0) return null; off += n } }
            if (readU32le(buf, 0) != 0x544C4648L) return null // record magic
            // The 16-bit fields at offsets 4 and 6 must both equal 1; the plugin is the 32-bit
            // value at offset 8, the hook the 16-bit value at offset 12, and bytes 14 to 23 are
            // not checked.
            if (readU16le(buf, 4) != 1L) return null
            if (readU16le(buf, 6) != 1L) return null
            Pair(readU32le(buf, 8), readU16le(buf, 12))
        } catch (t: Throwable) { null }
    }
    /**
     * Masking each byte with 0xff stops sign extension, so bytes 01 02 03 FF give 0xFF030201 as a
     * positive Long.
     */
    private fun readU32le(b: ByteArray, off: Int): Long =
        (b[off].toLong() and 0xff) or ((b[off+1].toLong() and 0xff) shl 8) or
        ((b[off+2].toLong() and 0xff) shl 16) or ((b[off+3].toLong() and 0xff) shl 24)
    private fun readU16le(b: ByteArray, off: Int): Long =
        (b[off].toLong() and 0xff) or ((b[off+1].toLong() and 0xff) shl 8)
    private fun escapeJson(s: String): String {
        val sb = StringBuilder(s.length + 8)
        // Escapes backslash, quote, newline, carriage return and tab; every other character is
        // copied unchanged.
        for (ch in s) when (ch) {
            '\\' -> sb.append("\\\\"); '"' -> sb.append("\\\""); '\n' -> sb.append("\\n")
            '\r' -> sb.append("\\r"); '\t' -> sb.append("\\t"); else -> sb.append(ch)
        }
        return sb.toString()
    }
}
