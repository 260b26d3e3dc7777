package org.sylelin.packages

import android.util.Log
import org.sylelin.messenger.FileLog

/**
 * Diagnostic breadcrumbs for the packages code: kept in an in-memory ring
 * and forwarded to logcat and FileLog.
 */
object PackageLog {

    private val buffer = PackageLogBuffer()

    /** Append one line tagged with the verb it belongs to (e.g. "store"). */
    fun append(verb: String, line: String) {
        buffer.append(verb, line)
        Log.d("HeliPkg/$verb", line)
        try {
            FileLog.d("HeliPkg/$verb: $line")
        } catch (ignore: Throwable) {
            // Best-effort: FileLog failures are ignored.
        }
    }
}
