package org.sylelin.diagnostics

import android.content.Context
import android.content.SharedPreferences
import org.sylelin.messenger.ApplicationLoader

/**
 * Per-user opt-out for diagnostics uploads.
 *
 * It defaults to `true`: opt-OUT design — uploads are ON until the user explicitly turns them off.
 *
 * The preference is persisted and the decision is cached in-process after the first read.
 */
internal object DiagnosticsConfig {

    @Volatile
    private var cachedEnabled: Boolean? = null

    /** SharedPreferences handle, or null while no app context is available yet (asked again on each use). */
    private val prefs: SharedPreferences?
        get() = try {
            ApplicationLoader.applicationContextOrNull()?.getSharedPreferences("sylelin_diagnostics", Context.MODE_PRIVATE)
        } catch (_: Throwable) {
            null
        }

    /** True until the user explicitly opts out. Opt-out model → default on. */
    fun isEnabled(): Boolean {
        // Once resolved, the cached value wins; later preference changes made elsewhere are not
        // re-read.
        cachedEnabled?.let { return it }
        // Without prefs yet the default answers uncached, so the stored choice is read once a
        // context is there.
        val store = prefs ?: return true
        val resolved = try {
            // A missing key resolves to enabled, matching the opt-out default.
            store.getBoolean("diagnostics_enabled", true)
        } catch (_: Throwable) {
            // Read errors also count as enabled.
            true
        }
        cachedEnabled = resolved
        return resolved
    }

    /** Persists the user's choice and updates the in-process cache. */
    fun setEnabled(enabled: Boolean) {
        // The cache updates first, so the choice takes effect in-process even if persisting fails.
        cachedEnabled = enabled
        try {
            prefs?.edit()?.putBoolean("diagnostics_enabled", enabled)?.apply()
        } catch (_: Throwable) {}
    }
}
