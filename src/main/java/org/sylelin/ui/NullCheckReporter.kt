/*
 * Sends each message as a warning prefixed with "null check: "; reportNull is the same call under
 * a second name.
 */
package org.sylelin.ui

import org.sylelin.messenger.FileLog

/** Logs a value that was expected but missing (a late-set view or controller); never throws. */
object NullCheckReporter {
    @JvmStatic
    fun report(message: String) {
        try {
            FileLog.w("null check: $message")
        } catch (_: Throwable) {
        }
    }

    @JvmStatic
    fun reportNull(message: String) = report(message)
}
