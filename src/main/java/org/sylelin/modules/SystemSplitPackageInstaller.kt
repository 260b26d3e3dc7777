/*
 * Adds or removes split APKs of an existing package through one PackageInstaller session in
 * inherit-existing mode, then blocks until the OS reports the result. Each public method checks
 * its input, then passes commitAndAwait a lambda that fills the session, either by streaming files
 * or by removing split names. commitAndAwait creates and opens the session and registers the
 * session id with ModuleInstallStatus before committing. It then waits up to five minutes on the
 * returned queue and forgets the id in a finally block. Every Throwable is turned into a Failed
 * outcome.
 */
package org.sylelin.modules

import android.content.Context
import android.content.pm.PackageInstaller
import android.os.Build
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog

/**
 * Прикладная реализация [SplitPackageInstaller] поверх системного
 * PackageInstaller: новая сессия MODE_INHERIT_EXISTING для заданного пакета,
 * байты APK пишутся в сессию потоково, коммит, итог ждётся до 5 мин через
 * [ModuleInstallStatus]. Успех = итог принят ОС: наружу это
 * [InstallOutcome.PendingRestart].
 */
class SystemSplitPackageInstaller(context: Context) : SplitPackageInstaller {
    /**
     * Falls back to the given context when applicationContext is null.
     */
    private val appContext = context.applicationContext ?: context

    override fun installSplits(
        packageName: String,
        restartHint: String,
        apks: List<SplitApk>,
    ): InstallOutcome {
        // This check runs before any session is created, so an empty list never opens or commits a
        // session.
        if (apks.isEmpty()) {
            return InstallOutcome.Failed("пустой набор APK: нечего писать в сессию")
        }
        return commitAndAwait(packageName, restartHint, awaitRemoval = false) { session ->
            for (apk in apks) {
                // Each split is written from offset 0, declares its file length as size, and is
                // stored under its own split name.
                session.openWrite(apk.name, 0, apk.apk.length()).use { out ->
                    apk.apk.inputStream().use { input -> copy(input, out) }
                }
            }
        }
    }

    override fun removeSplits(
        packageName: String,
        restartHint: String,
        splitNames: List<String>,
    ): InstallOutcome {
        // Session.removeSplit requires API 24, so older devices get a Failed outcome without
        // touching the installer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return InstallOutcome.Failed(
                "удаление модулей доступно с Android 7.0 (Session.removeSplit, API 24)",
            )
        }
        if (splitNames.isEmpty()) {
            return InstallOutcome.Failed("пустой набор сплитов: нечего удалять")
        }
        return commitAndAwait(packageName, restartHint, awaitRemoval = true) { session ->
            for (name in splitNames) {
                session.removeSplit(name)
            }
        }
    }

    private fun commitAndAwait(
        packageName: String,
        restartHint: String,
        awaitRemoval: Boolean,
        action: (PackageInstaller.Session) -> Unit,
    ): InstallOutcome {
        val verb = if (awaitRemoval) "удаления" else "установки"
        return try {
            val installer = appContext.packageManager.packageInstaller
            val params =
                PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_INHERIT_EXISTING)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Просим ОС обойтись без подтверждения пользователя там, где она это допускает.
                params.setRequireUserAction(
                    PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED,
                )
            }
            // This applies to installs only; removals keep the default process handling.
            if (!awaitRemoval && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Попытка оставить процесс живым на время коммита установки.
                setDontKillAppBestEffort(params)
            }
            params.setAppPackageName(packageName)
            val sessionId = installer.createSession(params)
            // Registration happens before commit, so the queue for this session id exists before
            // the status sender can report anything.
            val queue = ModuleInstallStatus.expect(sessionId)
            try {
                val session = installer.openSession(sessionId)
                try {
                    action(session)
                    session.commit(ModuleInstallStatus.statusSender(appContext))
                } catch (t: Throwable) {
                    // A failure in abandon is swallowed, so the original exception is what reaches
                    // the outer catch.
                    try { session.abandon() } catch (ignored: Throwable) {}
                    throw t
                }
                // poll returns null on timeout; with INSTALL_TIMEOUT_MINUTES = 5 that is after 300
                // seconds.
                when (val outcome = queue.poll(INSTALL_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
                    ModuleInstallStatus.Outcome.Success ->
                        // Новый код подхватится только после перезапуска.
                        InstallOutcome.PendingRestart(restartHint)
                    is ModuleInstallStatus.Outcome.Failed ->
                        InstallOutcome.Failed(
                            ModuleInstallStatus.refusalText(outcome.code, outcome.message, awaitRemoval),
                        )
                    // A timeout is not final, because the commit was already sent and the OS may
                    // still apply it.
                    null -> InstallOutcome.Failed(
                        "ОС не сообщила итог $verb за $INSTALL_TIMEOUT_MINUTES мин; " +
                            "если она его подтвердит, модуль " +
                            (if (awaitRemoval) "исчезнет" else "появится") +
                            " после перезапуска",
                    )
                }
            } finally {
                // This runs on success, refusal, timeout and exception alike, so no registration
                // outlives this call.
                ModuleInstallStatus.forget(sessionId)
            }
        } catch (t: Throwable) {
            // For example: "сессия установки не удалась: SecurityException: …"; a null message
            // becomes empty.
            InstallOutcome.Failed("сессия $verb не удалась: ${t.javaClass.simpleName}: ${t.message ?: ""}")
        }
    }

    private companion object {
        const val INSTALL_TIMEOUT_MINUTES = 5L
    }

    private fun copy(input: InputStream, out: OutputStream) {
        // The buffer is 1 shl 16 = 65536 bytes.
        val buffer = ByteArray(1 shl 16)
        while (true) {
            // read returns -1 at end of stream; a zero-length read just loops again.
            val n = input.read(buffer)
            if (n < 0) break
            out.write(buffer, 0, n)
        }
        // Flushing happens before use closes the session stream.
        out.flush()
    }

    /**
     * Доводка best-effort (см. вызывающий код): если ОС отклонит вызов,
     * ошибка только логируется, а коммит идёт с параметрами по умолчанию.
     */
    private fun setDontKillAppBestEffort(params: PackageInstaller.SessionParams) {
        try {
            params.setDontKillApp(true)
        } catch (t: Throwable) {
            if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: setDontKillApp отклонён: $t")
        }
    }
}
