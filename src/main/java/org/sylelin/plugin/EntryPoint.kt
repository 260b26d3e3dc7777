package org.sylelin.plugin

/**
 * Точка входа модуля плагина: получает свой [HostApi] при подключении и
 * уведомление об отключении.
 */
public interface EntryPoint {

    /** Вызывается при подключении модуля с его [HostApi]. */
    public fun onAttach(host: HostApi)

    /** Вызывается при отключении модуля. */
    public fun onDetach()
}
