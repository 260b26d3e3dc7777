package org.sylelin.startup

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import org.sylelin.messenger.FileLog

/**
 * Дирижёр этапов запуска. Не содержит логики загрузки — только устанавливает последовательность и отложенные задачи.
 *
 * ```
 * firstDialogsPublished(N) -> firstDialogsFrame(N) -> firstInteractive -> deferred tasks
 * ```
 *
 * Каждый этап помечается через [StartupMetrics.mark].
 */
object StartupCoordinator {
    private val lock = Any()
    private val deferred = ArrayList<Pair<String, Runnable>>()
    private val started = HashSet<String>()

    /**
     * `true` после первого кадра (или явного [onInteractive]). До этого deferred-задачи
     * копятся в [deferred]; после — запускаются сразу на главном потоке.
     */
    private var interactive = false

    /** Регистрирует deferred-таск. Запустится ровно один раз (по [taskKey]). */
    @JvmStatic
    fun defer(taskKey: String, task: Runnable) {
        val shouldRunNow: Boolean
        synchronized(lock) {
            // A key is accepted once. A repeat call is ignored even if the first task already ran.
            if (!started.add(taskKey)) return
            deferred.add(taskKey to task)
            // Reading interactive under the same lock as markInteractive means a task is run
            // exactly once: either it is in the copied list or shouldRunNow is true.
            shouldRunNow = interactive
        }
        if (shouldRunNow) {
            StartupMetrics.mark("deferred_immediate", taskKey)
            // The task runs on the main thread, outside the lock.
            onMain { task.run() }
        }
    }

    /** Список диалогов опубликован первый раз. */
    @JvmStatic
    fun onFirstDialogsPublished(account: Int) {
        StartupMetrics.mark("first_dialogs_published", "account=$account")
    }

    /**
     * Первый кадр списка диалогов отрисован: после следующего кадра отмечаем interactive
     * и запускаем отложенные задачи.
     */
    @JvmStatic
    fun onFirstDialogsFrame(account: Int) {
        StartupMetrics.mark("first_dialogs_frame", "account=$account")
        scheduleInteractiveAfterFrame()
    }

    /**
     * Любой другой путь, которому нужно явно объявить «теперь можно показывать интерфейс».
     */
    @JvmStatic
    fun onInteractive(reason: String?) {
        scheduleInteractiveAfterFrame(reason)
    }

    @JvmStatic
    private fun scheduleInteractiveAfterFrame(reason: String? = null) {
        // Без главного лупера поднимаем interactive сразу, иначе deferred-задачи никогда не запустятся.
        val looper = Looper.getMainLooper() ?: run {
            markInteractive(reason ?: "no_main_looper")
            return
        }
        try {
            // The frame callback fires before the next frame is drawn. The extra post moves the
            // mark to after that frame.
            Choreographer.getInstance().postFrameCallback {
                // Откладываем ещё на одну итерацию главного цикла, чтобы отметка легла после отрисовки кадра.
                Handler(looper).post {
                    markInteractive(reason ?: "after_frame")
                }
            }
            return
        } catch (throwable: Throwable) {
            // Колбэк кадра поставить не удалось — помечаем interactive сразу,
            // отложенные задачи запустятся немедленно.
            FileLog.e(throwable)
        }
        markInteractive(reason ?: "frame_callback_failed")
    }

    private fun markInteractive(reason: String) {
        val toRun: List<Pair<String, Runnable>>
        synchronized(lock) {
            // Only the first signal from any path runs the queued tasks.
            if (interactive) return // защита от повторного сигнала
            interactive = true
            // The list is copied under the lock and run outside it, so tasks may call defer
            // without deadlocking.
            toRun = deferred.toList()
        }
        StartupMetrics.mark("first_interactive", reason)

        if (toRun.isNotEmpty()) {
            StartupMetrics.mark("deferred_start", "${toRun.size} задач")
            // Без главного лупера задачи запустить негде — только логируем.
            val looper = Looper.getMainLooper() ?: run {
                FileLog.e("StartupCoordinator.markInteractive: нет главного лупера, задач не запущено: ${toRun.size}")
                return
            }
            val deferredHandler = Handler(looper)
            for ((key, runnable) in toRun) {
                // Each task is a separate main-thread message. One throwing does not stop the
                // others, and deferred_done is recorded either way.
                deferredHandler.post {
                    try {
                        runnable.run()
                    } catch (throwable: Throwable) {
                        FileLog.e(throwable)
                    } finally {
                        StartupMetrics.mark("deferred_done", key)
                    }
                }
            }
        }
    }

    /**
     * Задаёт отложенную инициализацию аккаунта; вызывается из [onAccountSelected].
     */
    @JvmStatic
    fun setDeferredAccountBootstrap(task: ((Int) -> Unit)?) {
        deferredAccountBootstrap = task
    }

    @JvmStatic
    fun onAccountSelected(account: Int) {
        // With no bootstrap set, selecting an account does nothing here.
        deferredAccountBootstrap?.invoke(account)
        // markInteractive() здесь не вызывается: interactive отмечается только
        // после первого кадра списка диалогов ([onFirstDialogsFrame]).
    }

    @JvmStatic
    private fun onMain(block: () -> Unit) {
        val looper = Looper.getMainLooper() ?: return
        Handler(looper).post { block() }
    }

    @Volatile private var deferredAccountBootstrap: ((Int) -> Unit)? = null
}
