package org.sylelin.modules

import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog
import org.sylelin.plugin.EntryPoint
import org.sylelin.plugin.HostApi

/**
 * Фасад системы модулей для приложения-хозяина.
 */
object ModuleApi {

    private val uiSlots = HashMap<Any, Any>()

    /**
     * Инициализация одного модуля по имени-конвенции: если модуль установлен,
     * не размонтирован и все его носители установлены, создаётся его
     * `ModuleEntry` и регистрируется как фасад.
     */
    fun initializeModule(moduleId: String): Boolean {
        if (!ModuleManager.isInstalled(moduleId)) return false
        if (ModuleManager.isSuspended(moduleId)) return false
        // Any required module that is not installed blocks initialization; an empty requires list
        // passes.
        val missing = ModuleManager.requires(moduleId).filterNot { ModuleManager.isInstalled(it) }
        if (missing.isNotEmpty()) {
            if (BuildVars.LOGS_ENABLED)
                FileLog.d("heli-modules: $moduleId пропущен — не установлен носитель $missing")
            return false
        }
        val entryClass = "org.sylelin.modules.$moduleId.ModuleEntry"
        return try {
            // The entry class is looked up by convention in the package named after moduleId and
            // is loaded with static initialization, so errors in its initializers land in the
            // Throwable branch.
            val entry = Class.forName(entryClass, true, ModuleApi::class.java.classLoader)
                .getDeclaredConstructor().newInstance()
            ModuleManager.registerFacade(moduleId, entry)
            attach(moduleId, entry)
            true
        } catch (_: ClassNotFoundException) {
            if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: у $moduleId нет ModuleEntry")
            false
        } catch (t: Throwable) {
            if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: $moduleId не инициализировался: ${t.javaClass.simpleName}: ${t.message}")
            false
        }
    }

    /**
     * Инициализация всех установленных модулей (или только тех из них, что
     * есть в [descriptorIds]). Размонтированный модуль не инициализируется.
     * Возвращает модули, упавшие при инициализации.
     */
    fun initializeInstalled(descriptorIds: Set<String>?): Set<String> {
        // When descriptorIds is null every installed module is a target; a non-null set only
        // narrows it, so ids that are not installed are never tried.
        val target = descriptorIds?.let { ids -> ModuleManager.installedModules().intersect(ids) }
            ?: ModuleManager.installedModules()
        val failed = mutableSetOf<String>()
        for (id in target) {
            // Размонтированный модуль не инициализируется.
            if (ModuleManager.isSuspended(id)) continue
            // Та же проверка носителей, что в initializeModule: фасад не
            // поднимается, если требуемый модуль не установлен.
            val missing = ModuleManager.requires(id).filterNot { ModuleManager.isInstalled(it) }
            if (missing.isNotEmpty()) {
                if (BuildVars.LOGS_ENABLED)
                    FileLog.d("heli-modules: $id пропущен — не установлен носитель $missing")
                continue
            }
            val entryClass = "org.sylelin.modules.$id.ModuleEntry"
            try {
                val entry = Class.forName(entryClass, true, ModuleApi::class.java.classLoader)
                    .getDeclaredConstructor().newInstance()
                ModuleManager.registerFacade(id, entry)
                attach(id, entry)
            } catch (_: ClassNotFoundException) {
                // нет ModuleEntry — модуль без точки входа, это нормально
                if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: у $id нет ModuleEntry")
            } catch (t: Throwable) {
                // Only exceptions from loading or constructing the entry count as failures;
                // skipped, suspended and entry-less modules are not returned.
                failed.add(id)
                if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: $id не инициализировался: ${t.javaClass.simpleName}: ${t.message}")
            }
        }
        return failed
    }

    /**
     * Locking on uiSlots itself guards the plain HashMap, so every other access must lock on the
     * same object.
     */
    fun clearUiSlots() = synchronized(uiSlots) { uiSlots.clear() }

    /** Module entries that take the plugin module API, by module id. */
    private val attached = LinkedHashMap<String, EntryPoint>()

    /** Hands a module's entry that is an [EntryPoint] its [HostApi]; an entry attached before is detached. */
    private fun attach(moduleId: String, entry: Any) {
        val point = entry as? EntryPoint ?: return
        synchronized(attached) { attached.put(moduleId, point) }?.onDetach()
        point.onAttach(ModuleHost(moduleId))
    }

    /** Detaches every attached module entry (the module system's reset). */
    fun detachAll() {
        val points = synchronized(attached) { attached.values.toList().also { attached.clear() } }
        for (point in points) {
            try {
                point.onDetach()
            } catch (t: Throwable) {
                FileLog.e(t)
            }
        }
    }

    /** The host a module's [EntryPoint] gets: its facade and UI slots go to the module system. */
    private class ModuleHost(override val moduleId: String) : HostApi {
        override fun registerFacade(facade: Any) = ModuleManager.registerFacade(moduleId, facade)
        override fun registerUiSlot(key: String, factory: (Any?) -> Any?) {
            synchronized(uiSlots) { uiSlots[key] = factory }
        }
        override fun isActive(): Boolean = ModuleManager.isActive(moduleId)
        override fun log(message: String) = FileLog.d("heli-modules: $moduleId: $message")
    }
}
