package org.sylelin.modules

/**
 * Порт состояния модулей; реализация — на стороне хоста.
 */
interface ModuleStatusSource {
    fun isInstalled(moduleId: String): Boolean

    /**
     * null means no installed revision is known for this module.
     */
    fun installedRevisionCode(moduleId: String): Long?

    fun isSuspended(moduleId: String): Boolean

    /**
     * Модуль отключён локально.
     */
    fun isLocallyDisabled(moduleId: String): Boolean

    /**
     * Модуль ждёт перезапуска приложения.
     */
    fun isPendingRestart(moduleId: String): Boolean
}
