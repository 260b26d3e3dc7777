package org.sylelin.lua

import android.os.Looper
import org.sylelin.messenger.BuildVars

/**
 * JNI-мост к нативному ядру плагинной среды. Обёртки управления проверяют поток
 * вызова и возвращают null, если нативная библиотека недоступна; списки имён
 * передаются строкой с разделителем U+001F.
 */
object LuaNative {

    private val nativeNames = listOf(
        "Java_org_sylelin_lua_LuaNative_init",
        "Java_org_sylelin_lua_LuaNative_interest", "Java_org_sylelin_lua_LuaNative_submitEvents",
        "Java_org_sylelin_lua_LuaNative_decorate", "Java_org_sylelin_lua_LuaNative_filterSend",
        "Java_org_sylelin_lua_LuaNative_filterNotice", "Java_org_sylelin_lua_LuaNative_onUiEvent",
        "Java_org_sylelin_lua_LuaNative_onHostResult", "Java_org_sylelin_lua_LuaNative_onTrimMemory",
        "Java_org_sylelin_lua_LuaNative_checkExit", "Java_org_sylelin_lua_LuaNative_isPublicAddress",
        "Java_org_sylelin_lua_LuaNative_uiRules", "Java_org_sylelin_lua_LuaNative_screensWithRules",
        "Java_org_sylelin_lua_LuaNative_install", "Java_org_sylelin_lua_LuaNative_uninstall",
        "Java_org_sylelin_lua_LuaNative_setEnabled", "Java_org_sylelin_lua_LuaNative_setGrants",
        "Java_org_sylelin_lua_LuaNative_setFilterOrder", "Java_org_sylelin_lua_LuaNative_drainLogs",
    )

    /** В отладочной сборке бросает исключение при вызове из главного потока. */
    fun checkNotMainThread(who: String) {
        // The check runs only in debug builds, and release builds never throw from here.
        if (!BuildVars.DEBUG_VERSION) return
        // If Looper cannot be reached, the check is skipped rather than failing.
        val main = try {
            Looper.getMainLooper()
        } catch (_: Throwable) {
            // Looper недоступен — проверять не о чем
            null
        } ?: return
        val here = try {
            Looper.myLooper()
        } catch (_: Throwable) {
            // Looper недоступен — проверять не о чем
            return
        }
        // The message has the form "LuaNative.<who> on main thread (П-34)".
        if (here == main) LuaNativeFailures.fail("LuaNative.", who, " on main thread (П-34)")
    }

    /** Склеивает имена через U+001F и кодирует в UTF-8. */
    fun encodeManageList(names: List<String>): ByteArray =
        names.joinToString("\u001F").toByteArray()

    /** Разрешения пользователя при установке. */
    fun setGrants(plugin: String, grantedSections: List<String>): ByteArray? {
        // The thread check runs before the native call. Its IllegalStateException is not caught
        // here, but passes to the caller.
        checkNotMainThread("setGrants")
        // The same grants decide what the app's contribution points (input suggestions) ask the plugin.
        org.sylelin.lua.contrib.UiContributions.setGrants(plugin, grantedSections)
        return try {
            // An empty list encodes to zero bytes and is still passed to the native side, not as
            // null. For example, ["a","b"] encodes to the bytes a, 0x1F, b.
            setGrants(plugin, encodeManageList(grantedSections))
        } catch (_: UnsatisfiedLinkError) {
            // нативная библиотека не загружена
            null
        }
    }

    /** Порядок фильтров. */
    fun setFilterOrder(names: List<String>): ByteArray? {
        checkNotMainThread("setFilterOrder")
        return try {
            setFilterOrder(encodeManageList(names))
        } catch (_: UnsatisfiedLinkError) {
            // нативная библиотека не загружена
            null
        }
    }

    /** Установка плагина. */
    fun installGated(plugin: String, bytes: ByteArray): ByteArray? {
        // The label here is "install", not the wrapper's name, so it matches the native function
        // it guards.
        checkNotMainThread("install")
        return try {
            install(plugin, bytes)
        } catch (_: UnsatisfiedLinkError) {
            // нативная библиотека не загружена
            null
        }
    }
    fun uninstallGated(plugin: String): ByteArray? {
        checkNotMainThread("uninstall")
        return try {
            uninstall(plugin)
        } catch (_: UnsatisfiedLinkError) {
            // нативная библиотека не загружена
            null
        }
    }
    /**
     * Like the other managed wrappers, this returns null only when the native library is missing.
     * Other native errors propagate.
     */
    fun setEnabledGated(plugin: String, on: Boolean): ByteArray? {
        checkNotMainThread("setEnabled")
        return try {
            setEnabled(plugin, on)
        } catch (_: UnsatisfiedLinkError) {
            // нативная библиотека не загружена
            null
        }
    }

    /**
     * The external functions below have no thread check and no guard for UnsatisfiedLinkError, so
     * callers handle both.
     */
    external fun init(caps: ByteArray): Int
    external fun interest(): ByteArray?
    external fun submitEvents(name: String, events: ByteArray)
    /**
     * generation is passed through unchanged to the native side.
     */
    external fun decorate(command: ByteArray, generation: Int): ByteArray?
    external fun filterSend(command: ByteArray, generation: Int): ByteArray?
    external fun filterNotice(notice: ByteArray, generation: Int): ByteArray?
    external fun onUiEvent(frame: ByteArray)
    external fun onHostResult(taskId: Long, result: ByteArray)
    external fun onTrimMemory(level: Int)
    external fun checkExit(interactionId: ByteArray): ByteArray?
    /** Проверяет, является ли адрес публичным. */
    external fun isPublicAddress(address: String): Boolean
    external fun uiRules(plugin: String): ByteArray?
    external fun screensWithRules(): ByteArray?
    external fun install(name: String, archive: ByteArray): ByteArray?
    external fun uninstall(name: String): ByteArray?
    external fun setEnabled(name: String, on: Boolean): ByteArray?
    external fun setGrants(name: String, encodedSections: ByteArray?): ByteArray?
    external fun setFilterOrder(encodedNames: ByteArray?): ByteArray?
    external fun drainLogs(): ByteArray?
}
