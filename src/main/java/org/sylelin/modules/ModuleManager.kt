package org.sylelin.modules

import android.content.pm.PackageManager
import java.util.concurrent.ConcurrentHashMap
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog
import org.sylelin.modules.privacy.Privacy

/**
 * Общий индекс модулей: состояние установки, kill-switch, локальное отключение,
 * ожидание перезапуска и зарегистрированные фасады.
 */
object ModuleManager {
    /**
     * Concurrent set: marks and clears can come from any thread, and pendingRestartModules returns
     * a copy.
     */
    private val pendingRestart = ConcurrentHashMap.newKeySet<String>()

    /**
     * Keyed by module name; a later registerFacade for the same name replaces the earlier facade.
     */
    private val facades = ConcurrentHashMap<String, Any>()

    // Читатели не берут блокировку: запись публикует новую копию набора (copy-on-write),
    // поэтому читатель всегда видит согласованный снимок.
    @Volatile private var installedSplits: Set<String> = emptySet()

    // Kill-switch и локальное отключение — по имени модуля.
    @Volatile private var killSwitch: Set<String> = emptySet()

    /**
     * Only reset writes this set in this object, always emptying it.
     */
    @Volatile private var localDisabled: Set<String> = emptySet()

    /** Коды ревизий установленных модулей по имени. */
    @Volatile private var installedRevisions: Map<String, Long> = emptyMap()

    /**
     * Граф зависимостей как данные: модуль активен только если включены он сам и все его
     * зависимости.
     */
    private val REQUIRES: Map<String, Set<String>> =
        mapOf(
            "calls" to setOf("rtc"),
            "stories" to setOf("rtc"),
            "browser" to setOf("mini_apps"),
            "gifts" to setOf("stars"),
        )

    /** Модуль в установленных. */
    fun isInstalled(name: String): Boolean = name in installedSplits

    /** Модуль принудительно отключён kill-switch-ем. */
    fun isSuspended(name: String): Boolean = name in killSwitch

    /**
     * Модуль активен: сам установлен, не выключен глобально, не выключен локально,
     * и то же верно для всех его зависимостей из [REQUIRES].
     */
    fun isActive(name: String): Boolean =
        isSelfActive(name) &&
            requires(name).all { isSelfActive(it) }

    /**
     * A module's own state only: installed, not suspended and not locally disabled.
     */
    private fun isSelfActive(name: String): Boolean =
        isInstalled(name) &&
            !isSuspended(name) &&
            !isLocallyDisabled(name)

    // Кэш транзитивного замыкания зависимостей: карта REQUIRES неизменна, поэтому ответ для
    // имени не меняется; reset() его не трогает.
    private val requiresCache = ConcurrentHashMap<String, Set<String>>()

    /** Транзитивные зависимости модуля (пустой набор, если модуль ни от чего не зависит). */
    fun requires(name: String): Set<String> = requiresCache.getOrPut(name) { requiresIn(REQUIRES, name) }

    /**
     * Транзитивное замыкание рёбер [graph] из [name]. Visited-set защищает от цикла.
     * Сам [name] в результат не входит — только то, что он требует.
     */
    internal fun requiresIn(
        graph: Map<String, Set<String>>,
        name: String,
    ): Set<String> {
        // Example: for "calls", direct is {rtc}; rtc has no edges, so the result is {rtc}.
        val direct = graph[name]
        // Modules absent from the graph, or with no edges, get an empty set without a search.
        if (direct.isNullOrEmpty()) return emptySet()

        val visited = mutableSetOf<String>()
        val queue = ArrayDeque<String>().apply { add(name) }
        while (queue.isNotEmpty()) {
            val cur = queue.removeLast()
            for (dep in graph[cur].orEmpty()) {
                // Skipping name keeps a cycle back to the start out of the result; visited.add
                // stops any node being queued twice.
                if (dep != name && visited.add(dep)) queue.add(dep)
            }
        }
        return visited
    }

    /**
     * Фасад активного модуля [name], приведённый к [iface], или null
     * (модуль не активен или не зарегистрировал фасад). При несовпадении реализации с
     * интерфейсом — [ClassCastException] с обоими именами класса.
     */
    fun <T : Any> facade(
        name: String,
        iface: Class<T>,
    ): T? {
        // Activity is checked before registration, so a facade still in the map gives null once
        // its module is suspended or disabled.
        if (!isActive(name)) return null
        return facades[name]?.let {
            if (iface.isInstance(it)) {
                @Suppress("UNCHECKED_CAST")
                it as T
            } else {
                // A wrong facade type is a wiring error, so it throws rather than return null,
                // which would look the same as an inactive module.
                throw ClassCastException("модуль $name: ${it.javaClass.name} не ${iface.name}")
            }
        }
    }

    /** Снапшот установленных модулей. */
    fun installedModules(): Set<String> = installedSplits

    /** Модули, ждущие перезапуска приложения (снапшот). */
    fun pendingRestartModules(): Set<String> = pendingRestart.toSet()

    /** Модуль ждёт перезапуска приложения. */
    fun isPendingRestart(name: String): Boolean = name in pendingRestart

    /** Модуль выключен локально. */
    fun isLocallyDisabled(name: String): Boolean = name in localDisabled

    /** Код установленной ревизии модуля либо null, если он неизвестен. */
    fun installedRevisionCode(name: String): Long? = installedRevisions[name]

    /** Перечитывает набор установленных split-ов (через кэш имён). */
    fun refreshInstalledSplits() {
        // Without invalidateSplitNamesCache first, this reuses the cached names and does not
        // reread the package.
        applyInstalledSplits(readSplitNamesCached())
    }

    /** Сброс кэша имён split-ов: набор мог измениться после установки или удаления. */
    fun invalidateSplitNamesCache() {
        // Only nulls the cache; installedSplits keeps its value until refreshInstalledSplits is
        // called.
        splitNamesCache = null
    }

    /** Возвращает копию, чтобы кэш не делился с вызывающим. */
    private fun readSplitNamesCached(): Set<String> {
        splitNamesCache?.let { return LinkedHashSet(it) }
        val fresh = readSplitNames()
        // The cache keeps its own copy, so the caller may change fresh without touching the cache.
        splitNamesCache = LinkedHashSet(fresh)
        return fresh
    }

    /** Заменяет набор установленных модулей копией [names]. */
    internal fun applyInstalledSplits(names: Set<String>) {
        installedSplits = LinkedHashSet(names)
    }

    /** Конфигурационные split-ы (`config.<arch>`, `<module>.config.<dpi>`) — не модули. */
    internal fun isConfigSplit(name: String): Boolean = name.startsWith("config.") || name.contains(".config.")

    /** Модули, вшитые в base: список через запятую из метаданных, без пустых имён и `base`. */
    internal fun fusedModules(merged: String?): Set<String> =
        merged
            ?.split(',')
            ?.map { it.trim() }
            ?.filterTo(LinkedHashSet()) { it.isNotEmpty() && it != "base" }
            ?: emptySet()

    /** Кэш имён split-ов; сбрасывается [invalidateSplitNamesCache]. */
    @Volatile private var splitNamesCache: Set<String>? = null

    private fun readSplitNames(): Set<String> {
        val ctx = ApplicationLoader.applicationContext
        // If the read fails, the result is an empty set, so every module then reads as not
        // installed.
        return try {
            val info =
                ctx.packageManager.getApplicationInfo(
                    ctx.packageName,
                    PackageManager.GET_META_DATA,
                )
            val split = LinkedHashSet<String>()
            info.splitNames?.let { names ->
                for (name in names) {
                    if (!isConfigSplit(name)) split += name
                }
            }
            // Модули, вшитые в base, перечислены в метаданных приложения.
            split += fusedModules(info.metaData?.getString("com.android.dynamic.apk.fused.modules"))
            split
        } catch (e: Exception) {
            if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: splitNames не прочитаны: $e")
            emptySet()
        }
    }

    // --- Мутация состояния. ---

    fun applyKillSwitch(names: Set<String>) {
        // Copy-on-write: readers keep a consistent snapshot, and a later change to the caller's
        // set does not leak in.
        killSwitch = LinkedHashSet(names)
        Privacy.invalidate()
    }

    fun markPendingRestart(name: String) {
        pendingRestart.add(name)
    }

    fun clearPendingRestart(name: String) {
        pendingRestart.remove(name)
    }

    fun noteInstalledRevision(
        name: String,
        revisionCode: Long,
    ) {
        // The map is copied, changed and published, so readers never see a map part-way through a
        // change. Two writers at once can lose one update.
        val revisions = LinkedHashMap(installedRevisions)
        revisions[name] = revisionCode
        installedRevisions = revisions
    }

    fun registerFacade(
        name: String,
        facade: Any,
    ) {
        facades[name] = facade
        Privacy.invalidate()
    }

    /** Сбрасывает фасады, ожидание перезапуска, локальное отключение и ревизии. */
    fun reset() {
        // reset leaves installedSplits, killSwitch and requiresCache as they are.
        facades.clear()
        pendingRestart.clear()
        localDisabled = emptySet()
        installedRevisions = emptyMap()
        Privacy.invalidate()
    }
}
