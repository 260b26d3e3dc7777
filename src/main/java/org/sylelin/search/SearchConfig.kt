/*
 * Per-account flags are stored under keys built from the account id and the setting name.
 * isEnabled loads an account's flag into the concurrent map once and then serves it from there,
 * while setEnabled updates the map and the file together. The case-sensitivity flag has no cache
 * and is read on every call.
 */
package org.sylelin.search

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.ConcurrentHashMap
import org.sylelin.messenger.ApplicationLoader

/**
 * Per-account search settings stored in the SharedPreferences file "sylelin_search".
 *
 * The index-enabled flag is cached in memory until [reload].
 */
object SearchConfig {

    private val prefs: SharedPreferences by lazy {
        ApplicationLoader.applicationContext
            .getSharedPreferences("sylelin_search", Context.MODE_PRIVATE)
    }

    private val enabledByAccount = ConcurrentHashMap<Int, Boolean>()

    private fun key(accountId: Int, name: String): String = "search.$accountId.$name"

    @JvmStatic
    fun isEnabled(accountId: Int): Boolean =
        enabledByAccount.getOrPut(accountId) {
            // Defaults to false when the account has no stored flag.
            prefs.getBoolean(key(accountId, "index_enabled"), false)
        }

    @JvmStatic
    fun setEnabled(accountId: Int, enabled: Boolean) {
        enabledByAccount[accountId] = enabled
        // apply writes to disk asynchronously, but the map already holds the new value for
        // readers.
        prefs.edit().putBoolean(key(accountId, "index_enabled"), enabled).apply()
    }

    fun isCaseSensitive(accountId: Int): Boolean =
        prefs.getBoolean(key(accountId, "regex_case_sensitive"), false)

    fun setCaseSensitive(accountId: Int, enabled: Boolean) {
        prefs.edit().putBoolean(key(accountId, "regex_case_sensitive"), enabled).apply()
    }

    /** Clears the in-memory cache of the index-enabled flag. */
    @JvmStatic
    fun reload() {
        enabledByAccount.clear()
    }
}
