/*
 * Runs a single daemon thread that fetches the signed kill-switch verdict and passes it to
 * revocations, the module manager, plugin settings and the catalog. start sets the running flag
 * under the lock, so only the first call spawns the thread. pollLoop then alternates poll and
 * sleep. After a success it waits the full 15 minutes, and after a failure it waits a Backoff
 * delay. The loop stops when the thread is interrupted during sleep.
 */
package org.sylelin.modules

import org.sylelin.badges.HeliDeviceAuth
import org.sylelin.diagnostics.Backoff
import org.sylelin.lua.settings.PluginSettingsStore
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog

/**
 * Фоновый опрос kill-switch (GET /v1/modules/kill-switch) на отдельном потоке: применяет
 * приостановки модулей, отзывы версий и ключей, а также запреты пакетов и авторов плагинов.
 */
object KillSwitchPoller {

    /**
     * Volatile so that the worker sees the value written under the lock.
     */
    @Volatile
    private var running = false
    private val lock = Object()

    private const val POLL_STEP_MS = 60L * 1000L
    private const val DEFAULT_POLL_MAX_MS = 15L * 60L * 1000L

    /** Идемпотентно: запускается не более одного потока опроса. */
    @JvmStatic
    fun start() {
        synchronized(lock) {
            if (running) return
            running = true
        }
        // As a daemon the thread does not keep the process alive, and minimum priority keeps
        // polling in the background.
        val worker = Thread({ pollLoop() }, "heli-modules-killswitch")
        worker.isDaemon = true
        worker.priority = Thread.MIN_PRIORITY
        // If something escapes the loop, for example from Backoff or sleep, the thread dies but
        // running stays true, so later start calls do not spawn a new one.
        worker.setUncaughtExceptionHandler { _, e ->
            FileLog.e("heli-modules: поток kill-switch умер", e)
        }
        worker.start()
    }

    private fun pollLoop() {
        var attempt = 0
        while (isRunning()) {
            val succeeded = try {
                poll()
            } catch (tr: Throwable) {
                // The log call is guarded so that a failing logger cannot end the loop.
                try {
                    FileLog.e("heli-modules: опрос kill-switch", tr)
                } catch (_: Throwable) {
                }
                false
            }
            // После успеха — полный интервал, после неудачи — растущий отступ.
            val delay: Long
            // attempt counts consecutive failures for Backoff: the first failure passes 0, the
            // next passes 1, and a success resets it to 0.
            val nextAttempt: Int
            if (succeeded) {
                delay = DEFAULT_POLL_MAX_MS
                nextAttempt = 0
            } else {
                nextAttempt = attempt + 1
                delay = Backoff.delayMs(attempt, POLL_STEP_MS, DEFAULT_POLL_MAX_MS)
            }
            if (!sleep(delay)) break
            // attempt advances only after a completed sleep, because an interrupt breaks out
            // first.
            attempt = nextAttempt
        }
    }

    /**
     * Один опрос. `true` — ответ получен и применён (или установленных модулей нет);
     * `false` — повторить позже с отступом.
     */
    private fun poll(): Boolean {
        // No installed modules counts as success, so the thread waits the full interval instead of
        // backing off.
        if (ModuleManager.installedModules().isEmpty()) return true
        if (!isOnline()) return false
        // A null body counts as a failure and is retried after a backoff delay.
        val body = HeliDeviceAuth.signedGet("/v1/modules/kill-switch") ?: return false
        val verdict = KillSwitchResponse.parse(body) ?: run {
            if (BuildVars.LOGS_ENABLED) {
                FileLog.d("heli-modules: kill-switch, ответ непонятен — состояние не тронуто")
            }
            return false
        }
        apply(verdict)
        return true
    }

    /** Применяет вердикт: отзывы, приостановки модулей, запреты пакетов плагинов, обновляет каталог. */
    private fun apply(verdict: KillSwitchResponse.KillSwitchVerdict) {
        // Revocations and suspensions are applied first and the catalog refresh runs last. A
        // plugin-kill failure is logged and counted as 0, so the refresh still happens.
        ModulesBootstrap.revocations.apply(verdict)
        ModuleManager.applyKillSwitch(verdict.suspendedModuleIds)
        val n = try {
            PluginSettingsStore.applyPackageKill(
                verdict.killedPackages, verdict.revokedPackageAuthors
            )
        } catch (tr: Throwable) {
            FileLog.e(tr)
            0
        }
        moduleCatalogInstance.refreshFromManager()
        if (BuildVars.LOGS_ENABLED) {
            val suspended = verdict.suspendedModuleIds
            FileLog.d(
                "heli-modules: kill-switch применён, подвешено " + suspended.size +
                    (if (suspended.isEmpty()) "" else ": " + suspended.sorted().joinToString(",")) +
                    "; отзывов версий " + verdict.revokedVersions.size +
                    ", ключей " + verdict.revokedKeys.size +
                    "; пакетов убито " + verdict.killedPackages.size +
                    ", авторов отозвано " + verdict.revokedPackageAuthors.size +
                    ", плагинов погашено " + n
            )
        }
    }

    /** Ждёт [ms]. `false` — поток прервали. */
    private fun sleep(ms: Long): Boolean {
        // A zero or negative delay returns at once without sleeping.
        if (ms <= 0L) return true
        return try {
            Thread.sleep(ms)
            true
        } catch (e: InterruptedException) {
            // The interrupt flag is restored so that the thread stays marked as interrupted after
            // the loop breaks.
            Thread.currentThread().interrupt()
            false
        }
    }

    private fun isOnline(): Boolean = try {
        ApplicationLoader.isNetworkOnline()
    } catch (tr: Throwable) {
        // If the network state cannot be read, poll still goes ahead with the request.
        true  // статус сети узнать не удалось — считаем, что сеть есть
    }

    private fun isRunning(): Boolean = running
}
