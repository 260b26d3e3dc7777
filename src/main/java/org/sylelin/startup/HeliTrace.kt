package org.sylelin.startup

import android.os.Trace

/**
 * Обёртки над [android.os.Trace]: секции видны в Perfetto/systrace.
 */
object HeliTrace {

    /**
     * Оборачивает [runnable] в секцию с именем [name]: секция покрывает время `run()`.
     */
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
