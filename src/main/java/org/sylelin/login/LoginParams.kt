package org.sylelin.login

import android.content.Context
import android.content.SharedPreferences
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.BuildVars

/**
 * Параметры входа: собственные API ID/api_hash и флаг маскировки устройства.
 * Значения читаются из настроек при каждом обращении.
 */
object LoginParams {
    /**
     * The preferences are looked up on every access, so each getter reflects the latest stored
     * value. This requires the application context to be set first.
     */
    private fun prefs(): SharedPreferences =
        ApplicationLoader.applicationContext
            .getSharedPreferences("sylelin_login_params", Context.MODE_PRIVATE)

    /**
     * The value is trimmed both when stored and when read. A missing key reads as an empty string,
     * never null.
     */
    var apiId: String
        get() = (prefs().getString("api_id", "") ?: "").trim()
        set(value) = prefs().edit().putString("api_id", value.trim()).apply()

    var apiHash: String
        get() = (prefs().getString("api_hash", "") ?: "").trim()
        set(value) = prefs().edit().putString("api_hash", value.trim()).apply()

    /**
     * Both fields must be non-empty. A lone id or a lone hash counts as not custom.
     */
    val isApiCustom: Boolean
        get() = apiId.isNotEmpty() && apiHash.isNotEmpty()

    /** Числовой API id: собственный, если заполнен валидно, иначе встроенный. */
    val effectiveApiId: Int
        get() = if (isApiCustom) apiId.toIntOrNull() ?: BuildVars.APP_ID else BuildVars.APP_ID

    /** api_hash: собственный, если заполнен, иначе встроенный. */
    val effectiveApiHash: String
        get() = if (isApiCustom) apiHash else BuildVars.APP_HASH

    /**
     * The setting defaults to true when the key has never been written.
     */
    var deviceSpoof: Boolean
        // по умолчанию включено
        get() = prefs().getBoolean("device_spoof", true)
        set(value) = prefs().edit().putBoolean("device_spoof", value).apply()
}
