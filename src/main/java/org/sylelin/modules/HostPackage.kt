/*
 * Reads the app's identity: the package name from ApplicationLoader and the version code from the
 * PackageManager.
 */
package org.sylelin.modules

import android.os.Build
import org.sylelin.messenger.ApplicationLoader

/** The installed app package that module splits are added to. */
object HostPackage {
    /** The package name of the app. */
    fun packageName(): String = ApplicationLoader.applicationId

    /** versionCode of the installed app; 0 or less when it can't be read. */
    fun versionCode(): Long = try {
        val ctx = ApplicationLoader.applicationContext
        val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        // longVersionCode exists from API 28. Below that, the int versionCode is widened to a
        // long.
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
    } catch (_: Throwable) {
        -1L
    }
}
