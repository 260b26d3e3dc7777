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

    /** SharedPreferences handle, or null when no app context is available yet. */
    private val prefs: SharedPreferences? by lazy {
        try {
            ApplicationLoader.applicationContextOrNull()?.getSharedPreferences("sylelin_diagnostics", Context.MODE_PRIVATE)
        } catch (_: Throwable) {
            null
        }
    }

    /** True until the user explicitly opts out. Opt-out model → default on. */
    fun isEnabled(): Boolean {
        // Once resolved, the cached value wins; later preference changes made elsewhere are not
        // re-read.
        cachedEnabled?.let { return it }
        val resolved = try {
            // Missing prefs or a missing key both resolve to enabled, matching the opt-out
            // default.
            prefs?.getBoolean("diagnostics_enabled", true) ?: true
        } catch (_: Throwable) {
            // Read errors also count as enabled.
            true
        }
        // Cached even when prefs were unavailable, so a default true sticks for the process.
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
