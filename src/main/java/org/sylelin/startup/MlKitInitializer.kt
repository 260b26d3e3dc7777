package org.sylelin.startup

import com.google.mlkit.common.MlKit
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog

/**
 * Явно готовит ML Kit ([MlKit.initialize]).
 */
object MlKitInitializer {
    @Volatile
    private var done = false

    /**
     * Идемпотентно: инициализация выполняется не более одного раза, ошибки только логируются.
     */
    fun ensureInitialized() {
        if (done) return
        synchronized(this) {
            if (done) return
            // done is set before the call, so a failing initialize is logged once and never
            // retried.
            done = true
            try {
                MlKit.initialize(ApplicationLoader.applicationContext)
            } catch (throwable: Throwable) {
                // Инициализация ML Kit не должна ронять общую инициализацию приложения.
                FileLog.e(throwable)
            }
        }
    }
}
