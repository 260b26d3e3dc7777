/*
 * Sets or clears FLAG_SECURE on a window from two inputs: whether attach or detach was called
 * last, and the isSecured callback. isSecured is read only inside invalidate, so callers must call
 * invalidate when its answer changes.
 */
package org.sylelin.messenger

import android.view.Window
import android.view.WindowManager

/** Keeps FLAG_SECURE on [window] (no screenshots) while attached and [isSecured] says so. */
class FlagSecureReason(private var window: Window?, private val isSecured: () -> Boolean) {
    private var attached = false

    fun attach() {
        attached = true
        invalidate()
    }

    fun detach() {
        attached = false
        invalidate()
    }

    /** Re-reads [isSecured] and sets or clears the flag. */
    fun invalidate() {
        // Without a window, nothing is set or cleared.
        val w = window ?: return
        if (attached && isSecured()) w.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else w.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
