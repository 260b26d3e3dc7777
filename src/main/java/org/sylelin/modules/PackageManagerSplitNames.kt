/*
 * Returns the names of the split APKs installed for the app's own package, as reported by the
 * package manager. A null `splitNames` gives an empty set.
 */
package org.sylelin.modules

import android.content.Context
import android.content.pm.PackageManager

import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog

/**
 * [SplitNamesSource] поверх [PackageManager]: установленные сплиты читаются
 * из `ApplicationInfo.splitNames`.
 */
class PackageManagerSplitNames(private val context: Context) : SplitNamesSource {

    override fun names(): Set<String> {
        val appContext = context.applicationContext ?: context
        return try {
            @Suppress("DEPRECATION")
            appContext.packageManager.getApplicationInfo(
                appContext.packageName,
                PackageManager.GET_META_DATA,
            ).splitNames?.toSet().orEmpty()
        } catch (e: Exception) {
            // Any failure is logged only when logging is on and also returns an empty set, so
            // callers cannot tell a failure apart from having no splits.
            if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: splitNames не прочитаны: $e")
            emptySet()
        }
    }
}
