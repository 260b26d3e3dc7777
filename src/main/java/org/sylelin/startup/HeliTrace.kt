package org.sylelin.startup

import android.os.Trace

/**
 * Обёртки над [android.os.Trace]: секции видны в Perfetto/systrace.
 */
object HeliTrace {

    /**
     * Оборачивает [runnable] в секцию с именем [name]: секция покрывает время `run()`.
     */
    /** Runs [block] inside a section named [name] and returns its result. */
    @JvmStatic
    inline fun <T> span(name: String, block: () -> T): T {
        Trace.beginSection(name)
        try {
            return block()
        } finally {
            Trace.endSection()
        }
    }

    @JvmStatic
    fun wrap(name: String, runnable: Runnable): Runnable = Runnable {
        // endSection sits in finally so begin and end stay paired on this thread even if the
        // runnable throws.
        Trace.beginSection(name)
        try {
            runnable.run()
        } finally {
            Trace.endSection()
        }
    }
}
