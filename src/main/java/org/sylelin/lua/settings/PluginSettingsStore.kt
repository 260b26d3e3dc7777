/*
 * Keeps an in-memory registry of plugin entries keyed by id, plus a separate filter order, all
 * guarded by one lock. Most mutations change entry state synchronously under the lock, then push
 * the change to the native runtime on a single background thread and report to an optional
 * callback on the UI thread. Data comes in through a HubSource: ensureHubPrimed schedules
 * refreshFromRuntime, which pulls descriptors, syncs the map to them and records metrics.
 * RuntimeHubSource builds descriptors from the package list and each plugin's manifest, but reads
 * grants, enabled status, disabled reason and fingerprint back from this store, so choices made
 * here survive a refresh.
 */
package org.sylelin.lua.settings

import android.content.Context
import org.sylelin.lua.LuaNative
import org.sylelin.lua.PluginKindUi
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.modules.KillSwitchResponse
import org.sylelin.packages.PackageLog
import org.sylelin.packages.PackageNative
import org.sylelin.packages.PackageReport
import java.io.File
import java.util.concurrent.Executors

object PluginSettingsStore {
    /**
     * Guards plugins, filterOrder, safeModeFlag and the mutable fields of the entries; every write
     * to them in this object happens inside synchronized(lock).
     */
    private val lock = Any()

    /**
     * Insertion-ordered, so snapshot lists plugins in the order they were first upserted; an entry
     * updated in place keeps its position.
     */
    private val plugins = LinkedHashMap<String, PluginEntry>()

    /**
     * Ids in the order filterChain returns them; upsert appends new ids at the end, while sync and
     * uninstall remove ids, and filterChain skips any id with no entry.
     */
    private val filterOrder = ArrayList<String>()

    /**
     * Set before the background refresh runs, so later reads don't schedule another one; reset to
     * false only when a throw escapes refreshFromRuntime, so the next read retries.
     */
    @Volatile
    private var hubPrimed = false

    /**
     * Written by setSafeMode, and cleared by setEnabled with on = true and by enableAll.
     */
    private var safeModeFlag = false

    val safeMode: Boolean get() = safeModeFlag

    /**
     * One thread runs the queued native calls one at a time in submission order, so two quick
     * moveFilter calls reach the runtime in the order their lists were built; daemon, so it does
     * not keep the process alive.
     */
    private val jniExecutor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "heli-store-jni").apply { isDaemon = true }
    }

    /**
     * onDone(true) means the bridge call returned without throwing; LuaBridge only logs a rejected
     * response and ignores a missing native library, so true does not prove the runtime accepted
     * the change.
     */
    fun interface MutationCallback { fun onDone(success: Boolean) }

    /**
     * Loaded from preferences when the object initializes; volatile so a write from one thread is
     * seen by readers on others.
     */
    @Volatile
    private var engineEnabledFlag = loadEngineEnabled()

    val engineEnabled: Boolean get() = engineEnabledFlag

    /**
     * Updates memory first, then persists; persistence errors are swallowed, so the stored value
     * can lag the in-memory one.
     */
    private fun setEngineEnabled(value: Boolean) {
        engineEnabledFlag = value
        persistEngineEnabled(value)
    }

    @JvmStatic
    fun updateEngineEnabled(value: Boolean) {
        setEngineEnabled(value)
    }

    private fun persistEngineEnabled(value: Boolean) {
        try {
            ApplicationLoader.applicationContext
                .getSharedPreferences("heli_plugins", Context.MODE_PRIVATE)
                .edit().putBoolean("engine_enabled", value).apply()
        } catch (_: Throwable) {
        }
    }

    /**
     * Defaults to true both when the key is absent and when preferences can't be reached, for
     * example before the application context exists.
     */
    private fun loadEngineEnabled(): Boolean = try {
        ApplicationLoader.applicationContext
            .getSharedPreferences("heli_plugins", Context.MODE_PRIVATE)
            .getBoolean("engine_enabled", true)
    } catch (_: Throwable) {
        true
    }

    /**
     * Any failure to post is swallowed, in which case the callback is never run.
     */
    private fun postOnUi(block: () -> Unit) {
        try {
            AndroidUtilities.runOnUIThread { block() }
        } catch (_: Throwable) {
        }
    }

    /**
     * Each wrapper calls its native function, treats a null result as no complaint and logs only
     * when a non-null result is not the ok marker. UnsatisfiedLinkError is ignored; any other
     * throwable propagates to the executor task, which turns it into onDone(false).
     */
    object LuaBridge {
        internal fun isManageOk(bytes: ByteArray?): Boolean {
            if (bytes == null) return false
            val s = try {
                String(bytes)
            } catch (_: Throwable) {
                return false
            }
            // Prefix match after leading whitespace: " {\"ok\":true}" passes, while "{\"ok\":
            // true}" with a space and "{\"ok\":true,\"x\":1}" both fail, because the character
            // after true must be the closing brace.
            return s.trimStart().startsWith("{\"ok\":true}")
        }

        fun setEnabled(id: String, enabled: Boolean) {
            try {
                val out = LuaNative.setEnabledGated(id, enabled)
                if (out != null && !isManageOk(out)) {
                    PackageLog.append(id, "setEnabled: отказ рантайма")
                }
            } catch (_: UnsatisfiedLinkError) {
            }
        }

        fun setGrants(id: String, grants: List<String>) {
            try {
                val out = LuaNative.setGrants(id, grants)
                if (out != null && !isManageOk(out)) {
                    PackageLog.append(id, "setGrants: отказ рантайма")
                }
            } catch (_: UnsatisfiedLinkError) {
            }
        }

        fun setFilterOrder(ids: List<String>) {
            try {
                val out = LuaNative.setFilterOrder(ids)
                if (out != null && !isManageOk(out)) {
                    PackageLog.append("plugins", "setFilterOrder: отказ рантайма")
                }
            } catch (_: UnsatisfiedLinkError) {
            }
        }

        fun uninstall(id: String) {
            try {
                val out = LuaNative.uninstallGated(id)
                if (out != null && !isManageOk(out)) {
                    PackageLog.append(id, "uninstall: отказ рантайма")
                }
            } catch (_: UnsatisfiedLinkError) {
            }
        }
    }

    /**
     * Triggers priming, but the refresh runs asynchronously, so the first call may return an empty
     * or stale list; the list is a copy, yet its entries are the live mutable objects.
     */
    fun snapshot(): List<PluginEntry> {
        ensureHubPrimed()
        return synchronized(lock) { plugins.values.toList() }
    }

    fun get(id: String): PluginEntry? {
        ensureHubPrimed()
        return synchronized(lock) { plugins[id] }
    }

    fun filterChain(): List<PluginEntry> {
        ensureHubPrimed()
        return synchronized(lock) { filterOrder.mapNotNull { plugins[it] } }
    }

    /**
     * Returns false for an unknown id, or when enabling is blocked by Incompatible status or a
     * required permission that isn't granted. Disabling an Incompatible entry returns true without
     * changing it or calling native code. Enabling any plugin turns safe mode off. The native call
     * and callback run after the lock is released.
     */
    fun setEnabled(id: String, on: Boolean, callback: MutationCallback?): Boolean {
        synchronized(lock) {
            val e = plugins[id] ?: return false
            if (on) {
                if (e.status is PluginStatus.Incompatible) return false
                if (e.permissions.any { it.required && !it.granted }) return false
                // The isDev flag picks Dev over Enabled; both count as running everywhere in this
                // store.
                e.status = if (e.isDev) PluginStatus.Dev else PluginStatus.Enabled
                if (safeModeFlag) safeModeFlag = false
            } else {
                if (e.status is PluginStatus.Incompatible) return true
                e.status = PluginStatus.Disabled(PluginDisabledReason.USER)
            }
        }
        jniExecutor.execute {
            try {
                LuaBridge.setEnabled(id, on)
                callback?.let { postOnUi { it.onDone(true) } }
            } catch (t: Throwable) {
                PackageLog.append(id, "setEnabled: ${t.message}")
                callback?.let { postOnUi { it.onDone(false) } }
            }
        }
        return true
    }

    /**
     * Status priority: a non-null incompatibleCause wins over enabled, and a disabled descriptor
     * without a reason falls back to USER. For example, enabled = true with a cause set yields
     * Incompatible. Permissions are copied so the entry never shares objects with the descriptor.
     * Existing entries are updated in place, which keeps their dev data and their filter position.
     */
    fun upsert(descriptor: PluginDescriptor) {
        synchronized(lock) {
            val existing = plugins[descriptor.id]
            val status = when {
                descriptor.incompatibleCause != null ->
                    PluginStatus.Incompatible(descriptor.incompatibleCause)
                descriptor.enabled ->
                    if (descriptor.isDev) PluginStatus.Dev else PluginStatus.Enabled
                else ->
                    PluginStatus.Disabled(descriptor.disabledReason ?: PluginDisabledReason.USER)
            }
            if (existing == null) {
                plugins[descriptor.id] = PluginEntry(
                    id = descriptor.id,
                    title = descriptor.title,
                    version = descriptor.version,
                    sdkMin = descriptor.sdkMin,
                    sdkMax = descriptor.sdkMax,
                    deprecatedSdk = descriptor.deprecatedSdk,
                    incompatibleCause = descriptor.incompatibleCause,
                    isDev = descriptor.isDev,
                    hasSettingsPage = descriptor.hasSettingsPage,
                    permissions = descriptor.permissions.map { it.copy() }.toMutableList(),
                    status = status,
                    authorFingerprint = descriptor.authorFingerprint,
                )
                // Only new ids join the filter chain, and they join at the end.
                if (descriptor.id !in filterOrder) filterOrder.add(descriptor.id)
            } else {
                existing.title = descriptor.title
                existing.version = descriptor.version
                existing.sdkMin = descriptor.sdkMin
                existing.sdkMax = descriptor.sdkMax
                existing.deprecatedSdk = descriptor.deprecatedSdk
                existing.incompatibleCause = descriptor.incompatibleCause
                existing.isDev = descriptor.isDev
                existing.hasSettingsPage = descriptor.hasSettingsPage
                existing.authorFingerprint = descriptor.authorFingerprint
                existing.permissions.clear()
                existing.permissions.addAll(descriptor.permissions.map { it.copy() })
                existing.status = status
            }
        }
    }

    /**
     * Returns false for an unknown id, an Incompatible entry or an undeclared permission name.
     * Revoking a required permission on a running plugin marks it Disabled(USER) in the store; the
     * background task sends only the resulting grant list. Example: a granted and b required and
     * granted; revoking b gives Disabled(USER) and grants [a].
     */
    fun setGrant(id: String, name: String, on: Boolean, callback: MutationCallback?): Boolean {
        val grants: List<String>
        synchronized(lock) {
            val e = plugins[id] ?: return false
            if (e.status is PluginStatus.Incompatible) return false
            val perm = e.permissions.firstOrNull { it.name == name } ?: return false
            perm.granted = on
            if (!on && perm.required &&
                (e.status is PluginStatus.Enabled || e.status is PluginStatus.Dev)) {
                e.status = PluginStatus.Disabled(PluginDisabledReason.USER)
            }
            // Built inside the lock so the list sent to native code matches the state just
            // written.
            grants = e.permissions.filter { it.granted }.map { it.name }
        }
        jniExecutor.execute {
            try {
                LuaBridge.setGrants(id, grants)
                callback?.let { postOnUi { it.onDone(true) } }
            } catch (t: Throwable) {
                PackageLog.append(id, "setGrant: ${t.message}")
                callback?.let { postOnUi { it.onDone(false) } }
            }
        }
        return true
    }

    /**
     * Drops entries and order ids absent from the descriptors, then upserts each descriptor; each
     * upsert takes the lock separately, so other threads can see a partly updated map in between.
     * An empty list removes every plugin. With duplicate ids, the last descriptor's values win.
     */
    fun sync(descriptors: List<PluginDescriptor>) {
        synchronized(lock) {
            val alive = descriptors.map { it.id }.toSet()
            // Collecting the keys to a list first avoids modifying the map while iterating its key
            // view, which would throw ConcurrentModificationException.
            plugins.keys.filter { it !in alive }.forEach { plugins.remove(it) }
            filterOrder.removeAll { it !in alive }
        }
        descriptors.forEach { upsert(it) }
    }

    /**
     * If no context is available it returns without setting hubPrimed, so a later call tries
     * again.
     */
    fun ensureHubPrimed() {
        if (hubPrimed) return
        val ctx = try { ApplicationLoader.applicationContextOrNull() } catch (_: Throwable) { null }
            ?: return
        hubPrimed = true
        jniExecutor.execute {
            try {
                refreshFromRuntime(RuntimeHubSource(ctx.applicationContext))
            } catch (t: Throwable) {
                hubPrimed = false
                PackageLog.append("plugins", "ensureHubPrimed: ${t.message}")
            }
        }
    }

    /**
     * If the source throws, it logs and returns without touching the store, so existing entries
     * stay. A metrics failure is logged under that plugin's id and the loop goes on; a null result
     * is skipped. With RuntimeHubSource the metrics are read from the entry's own dev counters.
     */
    fun refreshFromRuntime(source: HubSource) {
        val descriptors = try {
            source.descriptors()
        } catch (sourceDown: Throwable) {
            // If logging the source failure itself throws, it logs once more; a second throw
            // escapes to the caller, where ensureHubPrimed resets hubPrimed.
            try {
                PackageLog.append(
                    "plugins",
                    "refreshFromRuntime: источник недоступен: ${sourceDown.message}",
                )
            } catch (logDown: Throwable) {
                PackageLog.append("plugins", "refreshFromRuntime: ${logDown.message}")
            }
            return
        }
        try {
            sync(descriptors)
            for (d in descriptors) {
                try {
                    val m = source.metrics(d.id) ?: continue
                    recordMetrics(d.id, m.heapKb, m.cpuMs, m.calls)
                } catch (metricsDown: Throwable) {
                    PackageLog.append(
                        d.id,
                        "refreshFromRuntime: метрики недоступны: ${metricsDown.message}",
                    )
                }
            }
        } catch (handler: Throwable) {
            PackageLog.append("plugins", "refreshFromRuntime: ${handler.message}")
        }
    }

    /**
     * Does nothing for an unknown id.
     */
    fun recordMetrics(id: String, heapKb: Long, cpuMs: Long, calls: Long) {
        synchronized(lock) {
            plugins[id]?.dev?.recordMetrics(heapKb, cpuMs, calls)
        }
    }

    /**
     * Moves by a relative delta and sends the whole new order to the runtime. Example with [a, b,
     * c]: moveFilter("a", 2) removes index 0 and inserts at 2, giving [b, c, a]; moveFilter("c",
     * -1) gives [a, c, b]. moveFilter("a", 3) targets index 3, which is not below size 3, so it
     * returns false and changes nothing.
     */
    fun moveFilter(id: String, delta: Int, callback: MutationCallback?): Boolean {
        val order: List<String>
        synchronized(lock) {
            val index = filterOrder.indexOf(id)
            if (index < 0) return false
            val target = index + delta
            if (target < 0 || target >= filterOrder.size) return false
            filterOrder.removeAt(index)
            filterOrder.add(target, id)
            order = filterOrder.toList()
        }
        jniExecutor.execute {
            try {
                LuaBridge.setFilterOrder(order)
                callback?.let { postOnUi { it.onDone(true) } }
            } catch (t: Throwable) {
                PackageLog.append(id, "moveFilter: ${t.message}")
                callback?.let { postOnUi { it.onDone(false) } }
            }
        }
        return true
    }

    /**
     * After the reset, it appends a note to the entry's dev log so the reset itself stays visible.
     */
    fun clearStrikes(id: String) {
        synchronized(lock) {
            val e = plugins[id] ?: return
            e.dev.clearStrikes()
            e.dev.add("strikes reset by user")
        }
    }

    fun clearLog(id: String) {
        synchronized(lock) {
            plugins[id]?.dev?.clearLog()
        }
    }

    /**
     * Turning safe mode off only clears the flag and re-enables nothing. Turning it on marks every
     * Enabled or Dev entry Disabled(SAFE_MODE), then calls LuaNative.setEnabled directly on the
     * caller's thread, outside the executor and the gated bridge, with no callback.
     */
    fun setSafeMode(on: Boolean) {
        val disabled: List<String>
        synchronized(lock) {
            safeModeFlag = on
            if (!on) return
            disabled = plugins.values.mapNotNull { e ->
                if (e.status is PluginStatus.Enabled || e.status is PluginStatus.Dev) {
                    e.status = PluginStatus.Disabled(PluginDisabledReason.SAFE_MODE)
                    e.id
                } else null
            }
        }
        disabled.forEach {
            try { LuaNative.setEnabled(it, false) } catch (_: UnsatisfiedLinkError) {}
        }
    }

    /**
     * Changes only the store and makes no native call; returns true for any known entry that isn't
     * Incompatible, even one that was already disabled.
     */
    fun disableBySafeMode(id: String): Boolean = synchronized(lock) {
        val e = plugins[id] ?: return@synchronized false
        if (e.status is PluginStatus.Incompatible) return@synchronized false
        if (e.status is PluginStatus.Enabled || e.status is PluginStatus.Dev) {
            e.status = PluginStatus.Disabled(PluginDisabledReason.SAFE_MODE)
        }
        true
    }

    /**
     * Returns how many entries this call newly disabled. An entry is hit when its non-empty author
     * fingerprint is in pins or any killed package matches it. Incompatible entries and entries
     * already disabled by the kill switch are skipped, so repeat calls don't count them twice. The
     * native disable runs on the caller's thread after the lock is released.
     */
    internal fun applyPackageKill(
        killed: List<KillSwitchResponse.KilledPackage>,
        pins: Set<String>,
    ): Int {
        val disabled: List<String>
        synchronized(lock) {
            val acc = ArrayList<String>()
            for (e in plugins.values) {
                if (e.status is PluginStatus.Incompatible) continue
                // The explicit cast is needed because status is a mutable property, which Kotlin
                // will not smart-cast.
                if (e.status is PluginStatus.Disabled &&
                    (e.status as PluginStatus.Disabled).reason == PluginDisabledReason.KILL_SWITCH
                ) continue
                // JVM monitors are reentrant, so taking the lock again inside authorFingerprint
                // does not deadlock; a missing fingerprint becomes "", which can never equal a
                // pin.
                val fp = authorFingerprint(e.id).orEmpty()
                val pinned = pins.any { it == fp && fp.isNotEmpty() }
                val hit = killed.any { it.matches("plugin", e.id, e.version, fp) }
                if (!pinned && !hit) continue
                e.status = PluginStatus.Disabled(PluginDisabledReason.KILL_SWITCH)
                acc.add(e.id)
            }
            disabled = acc
        }
        disabled.forEach {
            try { LuaNative.setEnabled(it, false) } catch (_: UnsatisfiedLinkError) {}
        }
        return disabled.size
    }

    fun authorFingerprint(id: String): String? = synchronized(lock) {
        plugins[id]?.authorFingerprint
    }

    /**
     * Null or empty values are ignored, so an existing fingerprint is never cleared;
     * RuntimeHubSource reads the value back from the store, so it survives a refresh.
     */
    fun noteInstalledFingerprint(id: String, fingerprint: String?) {
        if (fingerprint.isNullOrEmpty()) return
        synchronized(lock) { plugins[id]?.authorFingerprint = fingerprint }
    }

    /**
     * Enables every entry that isn't Incompatible and has all required permissions granted,
     * whatever its disabled reason, and counts already-running entries too. Safe mode is cleared
     * even when nothing qualifies. The callback gets false if any native call threw; every id is
     * still attempted.
     */
    fun enableAll(callback: MutationCallback?): Int {
        val toSet: List<String>
        synchronized(lock) {
            val acc = ArrayList<String>()
            for (e in plugins.values) {
                if (e.status is PluginStatus.Incompatible) continue
                if (e.permissions.any { it.required && !it.granted }) continue
                e.status = if (e.isDev) PluginStatus.Dev else PluginStatus.Enabled
                acc.add(e.id)
            }
            safeModeFlag = false
            toSet = acc
        }
        if (toSet.isNotEmpty()) {
            jniExecutor.execute {
                var ok = true
                for (id in toSet) {
                    try {
                        LuaBridge.setEnabled(id, true)
                    } catch (t: Throwable) {
                        PackageLog.append(id, "enableAll: ${t.message}")
                        ok = false
                    }
                }
                callback?.let { cb -> postOnUi { cb.onDone(ok) } }
            }
        } else {
            callback?.let { postOnUi { it.onDone(true) } }
        }
        return toSet.size
    }

    /**
     * The entry leaves the store before the runtime is asked to uninstall it; if the runtime still
     * lists the plugin, a later refresh adds it back.
     */
    fun uninstall(id: String, callback: MutationCallback? = null): Boolean {
        synchronized(lock) {
            if (plugins.remove(id) == null) return false
            filterOrder.remove(id)
        }
        jniExecutor.execute {
            try {
                LuaBridge.uninstall(id)
                callback?.let { postOnUi { it.onDone(true) } }
            } catch (t: Throwable) {
                PackageLog.append(id, "uninstall: ${t.message}")
                callback?.let { postOnUi { it.onDone(false) } }
            }
        }
        return true
    }

    /**
     * The input refreshFromRuntime reads from, so another source can stand in for the runtime.
     */
    interface HubSource {
        fun descriptors(): List<PluginDescriptor>
        fun metrics(id: String): PluginMetrics?
    }

    data class PluginMetrics(val heapKb: Long, val cpuMs: Long, val calls: Long)

    class RuntimeHubSource(
        private val appContext: android.content.Context,
    ) : HubSource {
        /**
         * A null list response or an unparseable report yields an empty list, which sync then
         * treats as removing every plugin. A throw is logged and rethrown, so refreshFromRuntime
         * leaves the store unchanged. Only entries of kind "plugin" are kept. A plugin whose
         * description fails or is null is left out, and sync then drops it from the store.
         */
        override fun descriptors(): List<PluginDescriptor> {
            val list = try {
                val json = PackageNative.store("list", "") ?: return emptyList()
                PackageReport.parse(json)?.packages ?: return emptyList()
            } catch (t: Throwable) {
                PackageLog.append("plugins", "HubSource: список недоступен: ${t.message}")
                throw t
            }
            val out = ArrayList<PluginDescriptor>(list.size)
            for (entry in list) {
                if (entry.kind != "plugin") continue
                try {
                    describe(entry.id, entry.current)?.let { out.add(it) }
                } catch (t: Throwable) {
                    PackageLog.append(entry.id, "HubSource: дескриптор недоступен: ${t.message}")
                }
            }
            return out
        }

        override fun metrics(id: String): PluginMetrics? = try {
            get(id)?.let { PluginMetrics(it.dev.heapKb, it.dev.cpuMs, it.dev.calls) }
        } catch (t: Throwable) {
            PackageLog.append(id, "HubSource: метрики недоступны: ${t.message}")
            null
        }

        /**
         * Returns null when the id is empty, the version directory is missing or manifest.toml
         * can't be read. When reached through ensureHubPrimed, hubPrimed is already true, so the
         * get calls below don't schedule another refresh.
         */
        private fun describe(id: String, version: String): PluginDescriptor? {
            if (id.isEmpty()) return null
            val versionDir = pluginVersionDir(appContext.filesDir, id, version)
                ?.takeIf { it.isDirectory } ?: return null
            val toml = try {
                File(versionDir, "manifest.toml").readText()
            } catch (t: Throwable) {
                PackageLog.append(id, "HubSource: нет manifest.toml: ${t.message}")
                return null
            }
            val title = parseManifestString(toml, "name").orEmpty().ifEmpty { id }
            val sdkMin = parseSdkBound(toml, "min") ?: "1.0"
            val sdkMax = parseSdkBound(toml, "max") ?: "1.x"
            // Only the major part of sdkMax is checked: "0.9" gives 0 and cause "package-too-old
            // 0.9", which upsert turns into Incompatible; "1.x" gives 1; "x.2" gives null; neither
            // of those is deprecated.
            val major = sdkMax.trim().substringBefore('.').toIntOrNull()
            val deprecated = major != null && major < 1
            val cause = if (deprecated) "package-too-old $sdkMax" else null
            // The manifest decides which permissions a plugin DECLARES; the
            // store decides which of them are CURRENTLY GRANTED — the same
            // source `setGrant` writes to and `refreshFromRuntime` re-syncs.
            val parsed = PluginKindUi.parsePermissions(toml).map {
                PluginPermission(it.name, it.required, it.reason, "", it.required)
            }
            val grantedNames = try {
                get(id)?.permissions?.filter { it.granted }?.map { it.name }?.toSet()
            } catch (t: Throwable) {
                PackageLog.append(id, "HubSource: гранты стора недоступны: ${t.message}")
                null
            }
            // A plugin new to the store gets null grantedNames, so nothing starts granted, and a
            // required permission blocks enabling until setGrant grants it.
            val permissions = parsed.map {
                it.copy(granted = grantedNames != null && it.name in grantedNames)
            }
            // A plugin new to the store reads as not enabled, and with a null disabledReason
            // upsert gives it Disabled(USER).
            val enabled = try {
                val s = get(id)?.status
                s is PluginStatus.Enabled || s is PluginStatus.Dev
            } catch (t: Throwable) {
                PackageLog.append(id, "HubSource: статус стора недоступен: ${t.message}")
                false
            }
            val disabledReason = try {
                (get(id)?.status as? PluginStatus.Disabled)?.reason
            } catch (t: Throwable) {
                PackageLog.append(id, "HubSource: причина стора недоступна: ${t.message}")
                null
            }
            val hasSettings = try {
                // True whenever peek returns a non-null value for this id.
                PluginSettingsPage.peek(id) != null
            } catch (t: Throwable) {
                PackageLog.append(id, "HubSource: кэш настроек недоступен: ${t.message}")
                false
            }
            val fingerprint = try {
                authorFingerprint(id)
            } catch (t: Throwable) {
                PackageLog.append(id, "HubSource: отпечаток недоступен: ${t.message}")
                null
            }
            return PluginDescriptor(
                id = id,
                title = title,
                version = version,
                sdkMin = sdkMin,
                sdkMax = sdkMax,
                deprecatedSdk = deprecated,
                incompatibleCause = cause,
                isDev = false,
                hasSettingsPage = hasSettings,
                permissions = permissions,
                enabled = enabled,
                disabledReason = disabledReason,
                authorFingerprint = fingerprint,
            )
        }

        companion object {
            /**
             * Builds filesDir/heli-packages/plugin/<id>/<version>; for example, id "my.plugin" and
             * version "1.2.0" end in plugin/my.plugin/1.2.0. Returns null when either part fails
             * sanitize.
             */
            fun pluginVersionDir(filesDir: File, id: String, version: String): File? {
                val safeId = sanitize(id) ?: return null
                val safeVersion = sanitize(version) ?: return null
                return File(File(File(filesDir, "heli-packages"), "plugin"),
                    "$safeId${File.separator}$safeVersion")
            }

            /**
             * Rejects empty values, values over 128 characters, slashes of either kind, "." and
             * "..", and any character that isn't a letter, digit, '_', '-' or '.'. Each part
             * therefore names a single directory level.
             */
            internal fun sanitize(value: String): String? {
                if (value.isEmpty() || value.length > 128 || value.contains('/') ||
                    value.contains('\\') || value == "." || value == "..") return null
                if (!value.all { it.isLetterOrDigit() || it == '_' || it == '-' || it == '.' }) return null
                return value
            }

            /**
             * Line-based reader: text after '#' is cut off even inside quotes, only lines under
             * exactly [package] count, and the first matching key wins. `name = "Demo" # x` gives
             * Demo, while `name = "a#b"` gives a.
             */
            internal fun parseManifestString(toml: String, key: String): String? {
                var inPackage = false
                for (raw in toml.lines()) {
                    val line = raw.substringBefore('#').trim()
                    if (line.isEmpty()) continue
                    if (line.startsWith("[")) { inPackage = line.trim() == "[package]"; continue }
                    if (!inPackage) continue
                    val eq = line.indexOf('=')
                    if (eq < 0) continue
                    if (line.substring(0, eq).trim().trim('"') == key)
                        return line.substring(eq + 1).trim().trim('"')
                }
                return null
            }

            /**
             * Same reader for the [sdk] table; the value comes back as raw text, so `max = "0.9"`
             * yields 0.9.
             */
            internal fun parseSdkBound(toml: String, key: String): String? {
                var inSdk = false
                for (raw in toml.lines()) {
                    val line = raw.substringBefore('#').trim()
                    if (line.isEmpty()) continue
                    if (line.startsWith("[")) { inSdk = line.trim() == "[sdk]"; continue }
                    if (!inSdk) continue
                    val eq = line.indexOf('=')
                    if (eq < 0) continue
                    if (line.substring(0, eq).trim().trim('"') == key)
                        return line.substring(eq + 1).trim().trim('"')
                }
                return null
            }
        }
    }

    /**
     * Input to upsert. incompatibleCause takes precedence over enabled, and disabledReason is used
     * only when enabled is false and there is no cause.
     */
    data class PluginDescriptor(
        val id: String,
        val title: String,
        val version: String,
        val sdkMin: String,
        val sdkMax: String,
        val deprecatedSdk: Boolean,
        val incompatibleCause: String?,
        val isDev: Boolean,
        val hasSettingsPage: Boolean,
        val permissions: List<PluginPermission>,
        val enabled: Boolean,
        val disabledReason: PluginDisabledReason?,
        val authorFingerprint: String?,
    )
}
