/*
 * Sends app logging to Android logcat under one tag and to the crash reporter. d and w do nothing
 * unless BuildVars.LOGS_ENABLED is set; every e overload always logs. A null message is written as
 * the text "null". An error that carries a throwable goes to the crash reporter as an error report
 * instead of a log line.
 */
package org.sylelin.messenger

import android.util.Log
import org.sylelin.diagnostics.CrashReporter
import org.sylelin.diagnostics.LogLevel

/**
 * The app's log: debug lines when [BuildVars.LOGS_ENABLED], errors always. Each line also goes to
 * the crash reporter's log ring; an error with an exception becomes a non-fatal report.
 */
object FileLog {
    private const val TAG = "sylelin"

    @JvmStatic
    fun d(message: String?) {
        if (BuildVars.LOGS_ENABLED) {
            Log.d(TAG, message ?: "null")
            CrashReporter.observeLog(LogLevel.INFO, TAG, message ?: "null")
        }
    }

    @JvmStatic
    fun w(message: String?) {
        if (BuildVars.LOGS_ENABLED) {
            Log.w(TAG, message ?: "null")
            CrashReporter.observeLog(LogLevel.WARN, TAG, message ?: "null")
        }
    }

    @JvmStatic
    fun e(message: String?) {
        Log.e(TAG, message ?: "null")
        CrashReporter.observeLog(LogLevel.ERROR, TAG, message ?: "null")
    }

    @JvmStatic
    fun e(message: String?, throwable: Throwable?) {
        Log.e(TAG, message ?: "null", throwable)
        // With a throwable, the message goes to observeError, with "" in place of a null message.
        // Without one, it is a plain ERROR line in the log ring.
        if (throwable != null) CrashReporter.observeError(TAG, message ?: "", throwable)
        else CrashReporter.observeLog(LogLevel.ERROR, TAG, message ?: "null")
    }

    /** Logs [throwable]; [report] false keeps it out of the crash reports' error intake. */
    @JvmStatic
    fun e(throwable: Throwable?, report: Boolean) {
        // With report false, the crash reporter is skipped entirely, not even getting a log line.
        if (report) e(throwable) else Log.e(TAG, throwable?.message ?: "error", throwable)
    }

    @JvmStatic
    fun e(throwable: Throwable?) {
        Log.e(TAG, throwable?.message ?: "error", throwable)
        // A null throwable is written to logcat as "error" and nothing reaches the crash reporter.
        if (throwable != null) CrashReporter.observeError(TAG, "", throwable)
    }
}
