package org.sylelin.modules

import android.content.Context
import android.content.SharedPreferences
import org.sylelin.messenger.ApplicationLoader

/**
 * Флаг «выбор модулей сделан хоть раз» — один prefs-флаг на устройство, в отдельном файле настроек.
 */
object ModuleSetup {
    /** true, пока не вызван [markChosen]. */
    val neverChosen: Boolean
        get() =
            try {
                // With no application context, the flag counts as not set.
                val prefs = prefs() ?: return true
                !prefs.getBoolean(KEY_CHOSEN, false)
            } catch (_: Throwable) {
                // нечитаемый флаг считаем невыставленным
                true
            }

    /** Отмечает, что выбор сделан. Идемпотентно. */
    fun markChosen() {
        try {
            // Failures are ignored; if the write is lost, neverChosen stays true and the choice
            // will be asked for again.
            prefs()?.edit()?.putBoolean(KEY_CHOSEN, true)?.apply()
        } catch (_: Throwable) {
        }
    }

    private fun prefs(): SharedPreferences? =
        try {
            ApplicationLoader.applicationContextOrNull()
                ?.getSharedPreferences("sylelin_module_setup", Context.MODE_PRIVATE)
        } catch (_: Throwable) {
            null
        }

    private const val KEY_CHOSEN = "modules_chosen"
}
