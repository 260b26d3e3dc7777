/*
 * Starts the module system for the process. `start` refreshes the installed-split state, creates
 * the persistent revocation set, starts the kill-switch poller and initialises privacy and the
 * eager modules at once. It then defers the other installed modules to the "modules_lazy" startup
 * phase and builds the installer. The revocation and installer instances are created by the first
 * `start` and kept in volatile fields, so `start` must run before `revocations` is read. A
 * lock-guarded listener list lets callers queue work for the end of the lazy phase.
 */
package org.sylelin.modules

import android.content.Context
import android.content.SharedPreferences

import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog
import org.sylelin.modules.privacy.PrivacyGate
import org.sylelin.startup.StartupCoordinator

/**
 * Точка включения системы модулей: [start] поднимает отзывы, kill-switch,
 * установленные модули, каталог и инсталлер.
 */
object ModulesBootstrap {

    /**
     * Модули, которые поднимаются сразу при старте. Остальные установленные
     * модули поднимаются в ленивой фазе `modules_lazy`.
     */
    private val EAGER_MODULE_IDS = setOf("calls")

    /**
     * Volatile so that threads other than the one running `start` see the assigned reference.
     */
    @Volatile
    private var revocationsInstance: ModuleRevocations? = null

    @Volatile
    private var installerInstance: ModuleInstaller? = null

    /**
     * Reads the field once into a local and throws IllegalStateException until `start` has created
     * the instance.
     */
    val revocations: ModuleRevocations
        get() {
            val current = revocationsInstance
            if (current != null) return current
            error("ModulesBootstrap.start() не вызван: отзывы не собраны")
        }

    val catalog: ModuleCatalog
        get() = moduleCatalogInstance

    /**
     * Null until `start` has run, unlike `revocations`, which throws instead.
     */
    val installer: ModuleInstaller? get() = installerInstance

    @Volatile
    private var lazyReady = false
    private val lazyReadyListeners = ArrayList<() -> Unit>()

    /**
     * Вызывает [block] после завершения ленивой фазы `modules_lazy`. Если она
     * уже прошла — сразу, на вызывающем потоке.
     */
    @JvmStatic
    fun onLazyReady(block: () -> Unit) {
        // The check and the queueing happen under the same lock that `markLazyReady` uses to set
        // the flag, so each block either gets queued before the flip or sees `true` and runs here.
        // The block itself runs outside the lock.
        val runNow = synchronized(lazyReadyListeners) {
            if (lazyReady) true else {
                lazyReadyListeners.add(block)
                false
            }
        }
        if (runNow) block()
    }

    private fun markLazyReady() {
        // Copies and clears the list under the lock, then runs the listeners outside it. A
        // listener that throws is logged and does not stop the rest.
        val listeners = synchronized(lazyReadyListeners) {
            lazyReady = true
            ArrayList(lazyReadyListeners).also { lazyReadyListeners.clear() }
        }
        for (listener in listeners) {
            runCatching { listener() }.onFailure { FileLog.e(it) }
        }
    }

    /**
     * Поднимает систему модулей на старте процесса (см. [StartupCoordinator]).
     */
    @JvmStatic
    fun start(context: Context) {
        // The objects built below keep the application context when there is one, and fall back to
        // the given context otherwise.
        val appContext = context.applicationContext ?: context

        // Обновляем список установленных сплитов и снимаем «ждёт перезапуска»
        // с модулей, которые уже установлены.
        ModuleManager.refreshInstalledSplits()
        // Clears the pending-restart mark only for modules that the refreshed split list now
        // reports as installed.
        for (module in ModuleManager.pendingRestartModules()) {
            if (ModuleManager.isInstalled(module)) ModuleManager.clearPendingRestart(module)
        }

        // Created only by the first `start`, so a later call reuses the same instance that the
        // installer receives below.
        if (revocationsInstance == null) {
            revocationsInstance = ModuleRevocations(prefsRevocationStorage(appContext))
        }
        KillSwitchPoller.start()

        // Сразу поднимаются privacy и eager-модули; остальные установленные —
        // в ленивой фазе.
        ModuleApi.initializeModule("privacy")
        // The lazy phase subtracts these ids and "privacy" so that no module is initialised twice.
        // For example, installed {calls, privacy, maps} leaves only {maps} for the lazy phase.
        ModuleApi.initializeInstalled(EAGER_MODULE_IDS)
        PrivacyGate.markReady()
        StartupCoordinator.defer("modules_lazy") {
            ModuleApi.initializeInstalled(ModuleManager.installedModules() - EAGER_MODULE_IDS - "privacy")
            // The catalog is refreshed again after the lazy modules come up and before the
            // listeners fire, so listeners see the updated catalog.
            moduleCatalogInstance.refreshFromManager()
            markLazyReady()
        }

        // Каталог сразу обновляется по текущему состоянию менеджера.
        moduleCatalogInstance.refreshFromManager()

        ModuleInstallStatus.register(appContext)

        // Built only once, after the revocations field is set, so the `revocations` getter cannot
        // throw here.
        if (installerInstance == null) {
            installerInstance = ModuleInstaller(
                transport = HttpModuleTransport(),
                storage = FilesModuleStorage(appContext),
                assembler = HeliModulesNative,
                packageInstaller = SystemSplitPackageInstaller(appContext),
                catalog = moduleCatalogInstance,
                splitNames = PackageManagerSplitNames(appContext),
                hostPackage = HostPackage,
                revocations = revocations,
            )
        }

        if (BuildVars.LOGS_ENABLED) {
            FileLog.d("heli-modules: старт, сплитов ${ModuleManager.installedModules().size}")
        }
    }

    /** Сбрасывает состояние менеджера, UI-слоты и каталог. */
    @JvmStatic
    fun reset() {
        // Leaves the revocations, the installer and `lazyReady` untouched, so a later `start`
        // reuses them and new `onLazyReady` blocks run at once.
        ModuleApi.detachAll()
        ModuleManager.reset()
        ModuleApi.clearUiSlots()
        moduleCatalogInstance.clear()
    }

    /**
     * Отзывы хранятся в SharedPreferences, чтобы переживать перезапуск процесса.
     */
    private fun prefsRevocationStorage(context: Context): RevocationStorage {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return object : RevocationStorage {
            override fun readVersions() = prefs.getString(KEY_REVOKED_VERSIONS, null)
            override fun writeVersions(encoded: String?) = putOrRemove(prefs, KEY_REVOKED_VERSIONS, encoded)
            override fun readKeys() = prefs.getString(KEY_REVOKED_KEYS, null)
            override fun writeKeys(encoded: String?) = putOrRemove(prefs, KEY_REVOKED_KEYS, encoded)
        }
    }

    private fun putOrRemove(
        prefs: SharedPreferences,
        key: String,
        encoded: String?,
    ) {
        // Пустое значение удаляет ключ.
        val editor = prefs.edit()
        // A null or empty value removes the key, so the next read returns null. `apply` writes
        // asynchronously.
        if (encoded.isNullOrEmpty()) editor.remove(key) else editor.putString(key, encoded)
        editor.apply()
    }

    /**
     * Renaming the file or either key leaves earlier stored revocations unread.
     */
    private const val PREFS_NAME = "sylelin_module_revocations"
    private const val KEY_REVOKED_VERSIONS = "killed_versions"
    private const val KEY_REVOKED_KEYS = "revoked_keys"
}
