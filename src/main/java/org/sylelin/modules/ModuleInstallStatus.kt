package org.sylelin.modules

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog

/**
 * Приём исхода сессий установки/удаления модулей.
 *
 * PackageInstaller сообщает статус сессии через PendingIntent от [statusSender]; мы принимаем
 * broadcast и доставляем итог тому, кто ждёт его на ключе сессии через [expect].
 */
object ModuleInstallStatus {
    /**
     * Ожидающие исхода сессии: ключ — sessionId, значение — одноразовая очередь (capacity 1).
     * `ArrayBlockingQueue.offer` не блокирует — это важно для вызова из broadcast-приёмника.
     */
    private val verdicts = ConcurrentHashMap<Int, ArrayBlockingQueue<Outcome>>()
    /**
     * Plain var with no lock: register is expected to be called from one thread, otherwise two
     * calls can both pass the check and register two receivers.
     */
    private var registered = false

    /** Завершённая сессия: успех или отказ с кодом PackageInstaller и сообщением ОС. */
    sealed class Outcome {
        object Success : Outcome()

        data class Failed(
            val code: Int,
            val message: String?,
        ) : Outcome()
    }

    /**
     * Регистрирует приёмник ответа ровно один раз — на весь процесс.
     * Вызывать до первой сессии, иначе её статус может прийти раньше регистрации и потеряться.
     */
    fun register(context: Context) {
        // A second call returns here, so the receiver is never registered twice and no status is
        // delivered twice.
        if (registered) return

        // applicationContext: приёмник живёт весь процесс.
        val app = context.applicationContext ?: context
        val receiver =
            object : BroadcastReceiver() {
                override fun onReceive(
                    receiverContext: Context?,
                    intent: Intent?,
                ) {
                    handle(receiverContext, intent)
                }
            }
        // Статус приходит через собственный PendingIntent приложения, поэтому приёмник не экспортируется.
        val filter = IntentFilter("org.sylelin.modules.INSTALL_STATUS")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must state whether it is exported; NOT_EXPORTED
            // lets only the app's own PendingIntent reach it.
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(app, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        registered = true
        if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: ресивер установки зарегистрирован")
    }

    /** Регистрирует ожидание исхода сессии. Очередь одноразовая — ровно один ответ. */
    fun expect(sessionId: Int): BlockingQueue<Outcome> {
        // Capacity 1 holds the single verdict, so the offer in deliver never blocks or waits.
        val box = ArrayBlockingQueue<Outcome>(1)
        // Calling expect again for the same session replaces the earlier queue, and that earlier
        // waiter never gets an answer.
        verdicts[sessionId] = box
        return box
    }

    /** Снимает ожидание сессии (таймаут или отмена), чтобы не копить записи. */
    fun forget(sessionId: Int) {
        // After this, a late status for the session finds no entry and is dropped in deliver.
        verdicts.remove(sessionId)
    }

    /** IntentSender для сессий PackageInstaller: статус сессии придёт сюда broadcast-ом. */
    fun statusSender(context: Context): IntentSender {
        val app = context.applicationContext ?: context
        val pending =
            PendingIntent.getBroadcast(
                app,
                0,
                Intent("org.sylelin.modules.INSTALL_STATUS").setPackage(app.packageName),
                // MUTABLE обязателен: система допишет в Intent статус сессии.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 0 and the same action give every session one shared
                    // PendingIntent; UPDATE_CURRENT reuses it, and the session id arrives in the
                    // extras.
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                },
            )
        return pending.intentSender
    }

    /**
     * Человекочитаемая причина отказа ОС по коду PackageInstaller; сообщение ОС, если оно есть,
     * дописывается через тире.
     *
     * [uninstalling] = true для удаления, false для установки.
     */
    fun refusalText(
        code: Int,
        message: String?,
        uninstalling: Boolean,
    ): String {
        val reason = if (uninstalling) {
            when (code) {
                PackageInstaller.STATUS_FAILURE_BLOCKED ->
                    "удаление модуля заблокировала система"

                PackageInstaller.STATUS_FAILURE_ABORTED ->
                    "удаление модуля отменено"

                else -> "ОС отклонила удаление модуля (код $code)"
            }
        } else {
            when (code) {
                PackageInstaller.STATUS_FAILURE_BLOCKED ->
                    "установку модуля заблокировала система"

                PackageInstaller.STATUS_FAILURE_ABORTED ->
                    "установка модуля отменена"

                PackageInstaller.STATUS_FAILURE_INVALID ->
                    "ОС отвергла модуль: подпись или сборка сплита не совпадает с " +
                        "установленным приложением"

                PackageInstaller.STATUS_FAILURE_CONFLICT ->
                    "ОС отвергла модуль: конфликт с установленным приложением"

                PackageInstaller.STATUS_FAILURE_STORAGE ->
                    "не хватает места для установки модуля"

                PackageInstaller.STATUS_FAILURE_INCOMPATIBLE ->
                    "модуль несовместим с этим устройством"

                else -> "ОС отклонила установку модуля (код $code)"
            }
        }
        // Example: a STORAGE failure with message "x" gives "не хватает места для установки модуля
        // — x"; a null or blank message gives the reason alone.
        return if (message.isNullOrBlank()) reason else "$reason — $message"
    }

    /**
     * Принимает статус сессии. Итоговый статус доставляется ждущему сразу; при
     * STATUS_PENDING_USER_ACTION открывается системный экран подтверждения.
     */
    internal fun handle(
        context: Context?,
        intent: Intent?,
    ) {
        if (intent == null) return

        // A missing session id gives -1, which matches no waiter, so the outcome is dropped.
        val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
        // Int.MIN_VALUE stands in for a missing status and turns into Failed, not Success.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, Int.MIN_VALUE)
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)

        if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // Every status other than pending user action is final, so the waiter is answered once
            // and its entry is removed.
            deliver(sessionId, if (status == PackageInstaller.STATUS_SUCCESS) Outcome.Success else Outcome.Failed(status, message))
            return
        }

        // Если контекста нет или экран подтверждения не открылся — отказ отдаётся сразу,
        // чтобы ждущий не висел до таймаута.
        val confirmation = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)
        val confirmationShown =
            context != null && confirmation != null && showConfirmation(context, confirmation, sessionId)
        // When the screen does open, nothing is delivered yet; the final status comes later in a
        // second broadcast.
        if (!confirmationShown) {
            deliver(
                sessionId,
                Outcome.Failed(
                    status,
                    message ?: "системный экран подтверждения недоступен",
                ),
            )
        }
    }

    /** Инвалидирует кэш имён split-ов и доставляет исход ждущему. */
    internal fun deliver(
        sessionId: Int,
        outcome: Outcome,
    ) {
        // Набор split-ов мог измениться — кэш имён сбрасывается.
        ModuleManager.invalidateSplitNamesCache()
        // The cache is reset even when no one waits on the session, because the set of installed
        // splits may still have changed.
        if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: сессия $sessionId -> $outcome")
        // offer не блокирует: метод вызывается из broadcast-приёмника.
        verdicts.remove(sessionId)?.offer(outcome)
    }

    private fun showConfirmation(
        context: Context,
        intent: Intent,
        sessionId: Int,
    ): Boolean {
        try {
            // The activity is started from a receiver context that is not an activity, so NEW_TASK
            // is required.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: сессия $sessionId ждёт подтверждения пользователя")
            return true
        } catch (e: RuntimeException) {
            // ActivityNotFoundException, SecurityException и т.п.
            if (BuildVars.LOGS_ENABLED) FileLog.d("heli-modules: экран подтверждения сессии $sessionId не открылся: $e")
            // A false result makes handle return Failed at once rather than leave the waiter
            // hanging.
            return false
        }
    }
}
