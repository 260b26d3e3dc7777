/*
 * Receives the dev reload broadcast and hands the reload to a background thread. syncRegistration
 * runs whenever the dev flag changes. Under a lock, it registers one shared receiver instance on
 * the application context while the flag is on and unregisters it when the flag is off. onReceive
 * checks the flag again and validates the optional id extra with the same rules as the folder
 * names. It then starts a daemon thread running reloadAllNow, so file and bridge work stay off the
 * main thread.
 */
package org.sylelin.packages

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import org.sylelin.messenger.FileLog

/**
 * Приёмник `org.sylelin.DEV_RELOAD`. Приём гейтится `dev_mode` (выключен по
 * умолчанию); id из extra валидируется; отсутствующий id = «перезагрузить все».
 * Тяжёлая работа (чтение фс, вызовы моста) уходит с главного потока — в фоновый
 * поток «heli-install».
 *
 * Подписка динамическая: регистрируется, пока dev-режим включён (см.
 * [DevPackages.setDevMode]).
 */
class DevReloadReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Каждый приём пишем в лог до фильтрации.
        PackageLog.append("packages", "DEV_RELOAD получен: action=${intent?.action}")
        // A null context or intent, or a different action, ends handling after the initial log
        // line.
        if (context == null || intent == null || intent.action != ACTION_DEV_RELOAD) return

        // The flag is checked again here, so a broadcast is ignored whenever the flag is off,
        // whatever the registration state.
        if (!DevPackages.isDevMode(context)) {
            PackageLog.append("packages", "DEV_RELOAD: dev-mode выключен — пропуск")
            return
        }

        // An empty id extra is treated like a missing one, meaning reload all. An invalid id drops
        // the whole request instead of falling back to all.
        val onlyId = intent.getStringExtra(EXTRA_ID)?.takeIf { it.isNotEmpty() }
        if (onlyId != null && !DevPackages.isValidDevId(onlyId)) {
            PackageLog.append("packages", "DEV_RELOAD: невалидный id — пропуск")
            return
        }
        PackageLog.append("packages", "DEV_RELOAD: reloadAll id=${onlyId ?: "<все>"} (фон heli-install)")

        // The thread gets the application context rather than the context passed to onReceive.
        val appContext = context.applicationContext
        runCatching {
            // As a daemon, the thread does not keep the JVM alive. A failure to create or start it
            // is only logged.
            Thread({ DevPackages.reloadAllNow(appContext, onlyId) }, "heli-install").apply {
                isDaemon = true
                start()
            }
        }.onFailure { FileLog.e(it) } // исключение из приёмника не пробрасываем
    }

    companion object {
        private const val ACTION_DEV_RELOAD = "org.sylelin.DEV_RELOAD"
        private const val EXTRA_ID = "id"

        /**
         * registered holds the single live instance. It is read and written inside
         * synchronized(lock), which keeps repeated syncs idempotent.
         */
        private val lock = Any()

        @Volatile
        private var registered: BroadcastReceiver? = null

        /**
         * Подписать/отписать динамический приёмник по флагу dev-mode. Идемпотентно.
         * На API 33+ регистрируется с явным RECEIVER_EXPORTED.
         */
        fun syncRegistration(context: Context) {
            val appContext = context.applicationContext
            synchronized(lock) {
                if (DevPackages.isDevMode(appContext)) {
                    // A new receiver is created only when none is registered, so enabling twice
                    // does not stack receivers. If registration throws, registered stays null and
                    // the next call retries.
                    if (registered == null) {
                        val receiver = DevReloadReceiver()
                        try {
                            val filter = IntentFilter(ACTION_DEV_RELOAD)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                // From Android 13 a runtime-registered receiver needs an explicit
                                // export flag; RECEIVER_EXPORTED lets senders outside the app
                                // reach it.
                                appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
                            } else {
                                appContext.registerReceiver(receiver, filter)
                            }
                            registered = receiver
                            PackageLog.append("packages", "dev-приёмник подписан")
                        } catch (e: Exception) {
                            FileLog.e(e)
                        }
                    }
                } else {
                    // registered is cleared before unregistering, so a failed unregister is only
                    // logged and is not retried on a later call.
                    val old = registered
                    registered = null
                    old?.let {
                        try {
                            appContext.unregisterReceiver(it)
                        } catch (e: Exception) {
                            FileLog.e(e)
                        }
                    }
                }
            }
        }
    }
}
