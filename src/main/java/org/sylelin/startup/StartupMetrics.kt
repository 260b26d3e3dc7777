package org.sylelin.startup

import android.app.Activity
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog

/**
 * Дешёвые метки этапов запуска. Время каждой вехи отсчитывается в шкале
 * `SystemClock.uptimeMillis()` от старта процесса (API 24+); на API < 24 —
 * от первого вызова [anchor] или [mark].
 */
object StartupMetrics {
    /**
     * Момент старта процесса в шкале `SystemClock.uptimeMillis()`; `-1L`, пока не вычислен.
     */
    @Volatile
    private var cachedOrigin: Long = -1L

    private fun origin(): Long {
        var o = cachedOrigin
        if (o < 0L) {
            // Process.getStartUptimeMillis exists from API 24. On older versions the first
            // caller's time becomes zero.
            o = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    android.os.Process.getStartUptimeMillis()
                } catch (throwable: Throwable) {
                    // Если недоступно — fallback на SystemClock.
                    SystemClock.uptimeMillis()
                }
            } else {
                SystemClock.uptimeMillis()
            }
            cachedOrigin = o
        }
        return o
    }

    private val marks = LinkedHashMap<String, Long>()
    private val fullyDrawnReported = AtomicBoolean(false)
    private val counters = LinkedHashMap<String, Any>()

    /** Фиксирует «момент 0», если он ещё не вычислен. */
    @JvmStatic
    fun anchor() {
        origin()
    }

    /**
     * Отмечает этап и пишет `[startup] name +Нms (extra)` в logcat.
     * Повторные вызовы с тем же именем игнорируются.
     */
    @JvmStatic
    fun mark(name: String, extra: String? = null) {
        val now = SystemClock.uptimeMillis()
        val startUp = origin()
        // Example: process start at uptime 1000 and a call at 1350 record 350, logged as "+350ms".
        val delta = now - startUp
        synchronized(marks) {
            // The first mark of a name wins, and repeats do not move its time.
            if (marks.containsKey(name)) return
            marks[name] = delta
        }
        // Marks are stored even when logging is off, so elapsedOf and dump still see them.
        if (!enabled()) return
        val line = buildString {
            append("[startup] ")
            append(name)
            append(" +")
            append(delta)
            append("ms")
            if (extra != null) {
                append(" (")
                append(extra)
                append(')')
            }
        }
        log(line)
        // Каждая веха — краткая секция в Trace (видно в Perfetto/systrace).
        emitAsyncSection(name, delta)
    }

    /** Пишет сообщение в logcat. */
    private fun log(message: String) {
        Log.i(TAG, message)
    }

    /**
     * Пишет строку в FileLog; если FileLog недоступен — предупреждение в logcat.
     */
    private fun logToFile(message: String) {
        try {
            FileLog.d(message)
        } catch (e: Throwable) {
            Log.w(TAG, "[startup] FileLog недоступен: $e")
        }
    }

    /** Время метки [name] от старта процесса, или `null`, если её не было. */
    @JvmStatic
    fun elapsedOf(name: String): Long? = synchronized(marks) { marks[name] }

    /** Лёгкий счётчик. */
    @JvmStatic
    fun count(name: String, by: Int = 1) {
        synchronized(counters) {
            // A non-Int value stored by set is treated as 0 and replaced by a count.
            val cur = counters[name] as? Int ?: 0
            counters[name] = cur + by
        }
    }

    @JvmStatic
    fun set(name: String, value: Any) {
        synchronized(counters) {
            counters[name] = value
        }
    }

    /**
     * На API 29+ отмечает веху короткой async-секцией Trace (видна в Perfetto/systrace).
     */
    private fun emitAsyncSection(name: String, deltaMs: Long) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        try {
            // Секция закрывается сразу; begin и end должны совпадать по имени и cookie.
            val cookie = deltaMs.coerceAtLeast(0L).toInt()
            Trace.beginAsyncSection("startup:$name", cookie)
            Trace.endAsyncSection("startup:$name", cookie)
        } catch (_: Throwable) {
            // Trace недоступен — игнорируем.
        }
    }

    /**
     * Сообщает системе о полной отрисовке через [Activity.reportFullyDrawn].
     * Метка и дамп всех вех в FileLog пишутся только при первом вызове.
     */
    @JvmStatic
    fun reportFullyDrawn(activity: Activity?, marker: String) {
        if (activity != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    activity.reportFullyDrawn()
                } else {
                    activity.reportFullyDrawn()
                }
            } catch (throwable: Throwable) {
                // Ошибка отчёта не должна ронять вызывающего.
            }
        }
        // Метка и дамп — только при первом вызове.
        if (!fullyDrawnReported.compareAndSet(false, true)) return
        mark("report_fully_drawn", marker)
        // The dump lists marks as name@Nms, then counters as name=value, in insertion order.
        logToFile("[startup] dump " + dump())
    }

    @JvmStatic
    fun dump(): String = buildString {
        synchronized(marks) {
            for ((n, t) in marks) append(n).append('@').append(t).append("ms ")
        }
        synchronized(counters) {
            for ((n, v) in counters) append(n).append('=').append(v).append(' ')
        }
    }

    private const val TAG = "HeliStartup"

    @JvmStatic
    fun enabled(): Boolean {
        // До появления контекста приложения метки пишутся всегда, дальше — по BuildVars.LOGS_ENABLED.
        if (ApplicationLoader.applicationContextOrNull() == null) return true
        return BuildVars.LOGS_ENABLED
    }
}
