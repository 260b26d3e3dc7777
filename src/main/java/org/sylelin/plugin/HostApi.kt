package org.sylelin.plugin

/**
 * Интерфейс хоста, который получает модуль плагина в [EntryPoint.onAttach]:
 * id модуля, признак активности, лог и регистрация фасада и UI-слотов.
 */
public interface HostApi {
    public val moduleId: String
    /**
     * facade is typed Any, so the host checks its actual type only at runtime.
     */
    public fun registerFacade(facade: Any)
    /**
     * The factory takes and returns Any?, so both sides agree on the types by the key alone.
     */
    public fun registerUiSlot(key: String, factory: (Any?) -> Any?)
    public fun isActive(): Boolean

    /** Записать [message] в лог модуля. */
    public fun log(message: String)
}
