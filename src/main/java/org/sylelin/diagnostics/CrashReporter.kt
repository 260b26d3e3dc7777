/*
 * Collects uncaught crashes, main-thread freezes, caught non-fatal errors and native crashes from
 * earlier runs, and turns each into a report for a persistent queue that a background uploader
 * drains. install builds the queue, uploader, single-thread publisher and watchdog, and wraps the
 * default uncaught handler. It then scans past exit reasons and fetches build details on a
 * separate thread. Later producer calls read this shared volatile state and skip work when a piece
 * they need is still null. Every report goes through buildReport, which adds cached build details
 * and a time-windowed slice of the in-memory log ring, then scrubs and clips the result.
 */
package org.sylelin.diagnostics

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.NotificationCenter

/** Сбор crash/ANR/non-fatal отчётов и постановка их в очередь на отправку. */
object CrashReporter {

    /**
     * In-memory log buffer fed by observeLog; buildReport copies a recent window of it into each
     * report's logTail.
     */
    private val ring = LogRing()
    /**
     * Consulted only by reportNonFatal, so uncaught, ANR and native reports never pass through it.
     */
    private val dedupe = DedupeRegistry(1_800_000L)
    /**
     * Read without the lock as a fast path, then rechecked inside synchronized(this); it turns
     * true only at the end of install, so an install that throws midway leaves it false.
     */
    @Volatile private var installed = false
    @Volatile private var appContext: Context? = null
    /**
     * Stays null when the queue directory cannot be created; the crash, non-fatal, ANR and native
     * paths then return early, and no watchdog is started.
     */
    @Volatile private var queue: ReportQueue? = null
    @Volatile private var uploader: Uploader? = null
    @Volatile private var watchdog: AnrWatchdog? = null
    /**
     * One worker thread used only for non-fatal reports, so building and writing them happens off
     * the caller's thread.
     */
    @Volatile private var publisher: ThreadPoolExecutor? = null
    /**
     * The wrapper this object last set as the default handler; compared with the current default
     * to see whether someone replaced it.
     */
    @Volatile private var installedHandler: Thread.UncaughtExceptionHandler? = null
    @Volatile private var processStartMs: Long = 0L
    /**
     * Filled in the background by prefetchEnv; until then buildReport falls back to Env.minimal().
     */
    @Volatile private var env: Env? = null

    /** Идемпотентно: повторный вызов ничего не делает. */
    @JvmStatic
    fun install(context: Context) {
        // Install failures are logged and never thrown to the caller.
        try {
            if (installed) return
            synchronized(this) {
                if (installed) return
                processStartMs = System.currentTimeMillis()
                // Read under a guard and used only in the log line written after install.
                val logsEnabled = try {
                    org.sylelin.messenger.BuildVars.LOGS_ENABLED
                } catch (_: Throwable) {
                    false
                }
                appContext = context.applicationContext
                val q = ReportQueue(File(context.applicationContext.filesDir, "diagnostics/queue"))
                // The queue is pruned and published to the field only when its directory exists or
                // was created.
                val ok = q.ensureDir()
                if (ok) {
                    q.prune()
                    queue = q
                }
                // Policy checks are passed as lambdas and evaluated at upload time, so toggling
                // DiagnosticsConfig or connectivity takes effect without rebuilding the uploader.
                uploader = Uploader(
                    queue = q,
                    isEnabled = { DiagnosticsConfig.isEnabled() },
                    isOnline = { isOnline() },
                    isUploadSupported = { DeviceAuthSigner.isSupported() },
                    post = { urlPath, body -> ReportsHttpClient.post(urlPath, body) },
                ).also { it.start() }
                // Core and max size 1 keeps non-fatal reports serial; the daemon, minimum-priority
                // thread does not keep the process alive; AbortPolicy rejects the 65th pending
                // task, and publish catches that rejection and drops the task.
                publisher = ThreadPoolExecutor(
                    1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    ArrayBlockingQueue(64),
                    ThreadFactory { r -> Thread(r, "heli-diagnostics-publish").apply { isDaemon = true; priority = Thread.MIN_PRIORITY } },
                    ThreadPoolExecutor.AbortPolicy(),
                )
                // Captured once and closed over by the new wrapper, which forwards to it after
                // reporting.
                val previous = try {
                    Thread.getDefaultUncaughtExceptionHandler()
                } catch (_: Throwable) {
                    null
                }
                // installedHandler is null until set here, so on a first install this branch
                // always installs the wrapper.
                if (previous != installedHandler || installedHandler == null) {
                    installedHandler = Thread.UncaughtExceptionHandler { thread, throwable ->
                        onUncaught(thread, throwable, previous)
                    }
                    Thread.setDefaultUncaughtExceptionHandler(installedHandler!!)
                }
                try {
                    // Past native crashes are drained before the watchdog starts; any failure is
                    // ignored so install continues.
                    drainNativeCrashes(context.applicationContext)
                } catch (_: Throwable) {
                }
                // The watchdog is started only when a usable queue exists, since onAnr has nowhere
                // to put reports otherwise.
                if (this.queue != null) {
                    watchdog = AnrWatchdog(
                        onAnr = { stack -> onAnr(stack) },
                        processStartMs = processStartMs,
                    ).also { it.start() }
                }
                installed = true
                observeLog(LogLevel.INFO, "HeliDiagnostics", "diagnostics installed, logsEnabled=$logsEnabled, uploadSupported=${DeviceAuthSigner.isSupported()}")
                // Собрать build-env в фоне.
                prefetchEnv(context)
            }
        } catch (t: Throwable) {
            try { FileLog.e("HeliDiagnostics: install failed", t) } catch (_: Throwable) {}
        }
    }

    /** Снова встаёт первым в цепочке, если default handler сменили после install. */
    @JvmStatic
    fun ensureLastInChain() {
        try {
            // Shares install's lock. If another component replaced the default handler, a new
            // wrapper is built around that handler, so crashes are reported first and then
            // forwarded to it. If the default is null, nothing changes.
            synchronized(this) {
                if (!installed) return
                val current = try { Thread.getDefaultUncaughtExceptionHandler() } catch (_: Throwable) { null }
                if (current == installedHandler) return
                val preserved = current
                if (preserved != null) {
                    installedHandler = Thread.UncaughtExceptionHandler { thread, throwable ->
                        onUncaught(thread, throwable, preserved)
                    }
                    Thread.setDefaultUncaughtExceptionHandler(installedHandler!!)
                }
            }
        } catch (t: Throwable) {
            try { FileLog.e("HeliDiagnostics: ensureLastInChain failed", t) } catch (_: Throwable) {}
        }
    }

    /** Принудительно послать очередь. */
    @JvmStatic
    fun flush() {
        // Does nothing before install, because uploader is still null.
        try { uploader?.kick() } catch (_: Throwable) {}
    }

    /** Kill-switch: включает/выключает сбор и ANR-watchdog. */
    @JvmStatic
    fun setEnabled(value: Boolean) {
        try {
            // The flag is written first so that checks made during the flush already see the new
            // value.
            DiagnosticsConfig.setEnabled(value)
            val wd = watchdog
            if (value) {
                // The watchdog is null before install or when the queue is missing; in that case
                // only the flag changes.
                if (wd != null && !wd.isRunning) wd.start()
                flush()
            } else {
                wd?.stop()
            }
            // Posted on both enable and disable so that UI listeners can refresh.
            postEvent(NOTIFY_ATTEST)
        } catch (_: Throwable) {}
    }

    /** Снимок для UI: число ждущих отчётов. */
    @JvmStatic
    fun pendingCount(): Int = try { queue?.count() ?: 0 } catch (_: Throwable) { 0 }

    /** Строковый статус последней upload-попытки, либо `"idle"`. */
    @JvmStatic
    fun uploadStatus(): String = try { uploader?.lastStatus ?: "idle" } catch (_: Throwable) { "idle" }

    /** Поддерживается ли подписанная отправка на этом устройстве. */
    @JvmStatic
    fun isUploadSupported(): Boolean = DeviceAuthSigner.isSupported()

    // --- Producer entry points --------------------------------------------

    @JvmStatic
    fun observeLog(level: LogLevel, tag: String, message: String) {
        // Records lines even while diagnostics are disabled, so log tails stay available when
        // reporting is turned back on.
        try {
            ring.append(System.currentTimeMillis(), level, tag, message)
        } catch (_: Throwable) {}
    }

    /**
     * Message format: an empty message with IOException logs "java.io.IOException"; the message
     * "send" logs "send: IOException". Then it files a non-fatal report.
     */
    @JvmStatic
    fun observeError(tag: String, message: String, throwable: Throwable) {
        try {
            observeLog(LogLevel.ERROR, tag, if (message.isEmpty()) throwable.javaClass.name else "$message: ${throwable.javaClass.simpleName}")
            // Ошибка с исключением уходит ещё и как non-fatal отчёт.
            reportNonFatal(tag, throwable)
        } catch (_: Throwable) {}
    }

    /** Caught-non-fatal exception — отдельный kind, с дедупликацией по сигнатуре. */
    @JvmStatic
    fun reportNonFatal(tag: String, throwable: Throwable) {
        // The order is enabled check, signature, dedupe, then hand-off. The thread name is
        // captured here on the caller's thread, because inside the task it would read
        // "heli-diagnostics-publish".
        try {
            if (!DiagnosticsConfig.isEnabled()) return
            val sig = CrashSignature.of("log_error", throwable)
            if (!dedupe.shouldReport(sig)) return
            val threadName = Thread.currentThread().name
            publish { enqueueNonFatal(tag, throwable, sig, threadName) }
        } catch (_: Throwable) {}
    }

    // --- internals --------------------------------------------------------

    private fun onUncaught(thread: Thread, throwable: Throwable, previous: Thread.UncaughtExceptionHandler?) {
        // Reporting runs synchronously on the crashing thread, not through the publisher, because
        // the process ends right after.
        try {
            if (DiagnosticsConfig.isEnabled()) {
                reportCrash(thread, throwable)
            }
        } catch (t: Throwable) {
            try { FileLog.e("HeliDiagnostics: crash report failed", t) } catch (_: Throwable) {}
        }
        // Передаём исключение предыдущему handler'у; если его нет —
        // печатаем трассу и завершаем процесс сами.
        if (previous != null) {
            // The previous handler is called even when reporting failed.
            try { previous.uncaughtException(thread, throwable) } catch (_: Throwable) {}
        } else {
            try {
                System.err.println("FATAL EXCEPTION on $thread")
                throwable.printStackTrace(System.err)
            } catch (_: Throwable) {}
            // killProcess is tried first; halt(10) then ends the JVM at once without running
            // shutdown hooks.
            try { android.os.Process.killProcess(android.os.Process.myPid()) } catch (_: Throwable) {}
            Runtime.getRuntime().halt(10)
        }
    }

    private fun reportCrash(thread: Thread, throwable: Throwable) {
        // Without a queue, the crash is not recorded at all.
        val q = queue ?: return
        val ts = System.currentTimeMillis()
        val sig = CrashSignature.of("uncaught", throwable)
        // tail is the minimum log level taken into the report's log slice: crashes, ANRs and
        // native reports take INFO and above, non-fatal reports WARN and above.
        val report = buildReport(
            kind = "uncaught",
            threadName = thread.name,
            signature = sig,
            stackTrace = CrashSignature.renderStackTrace(throwable),
            tail = LogLevel.INFO,
            timestampMs = ts,
        ) ?: return
        // No NOTIFY_QUEUE is posted on this path, unlike the non-fatal and ANR paths.
        q.enqueue(report)
        uploader?.kick()
    }

    private fun enqueueNonFatal(tag: String, throwable: Throwable, signature: String, threadName: String) {
        val q = queue ?: return
        val cls = throwable.javaClass.name
        val msg = throwable.message?.take(256) ?: ""
        val report = buildReport(
            kind = "log_error",
            threadName = threadName,
            signature = signature,
            stackTrace = CrashSignature.renderStackTrace(throwable),
            tail = LogLevel.WARN,
            timestampMs = System.currentTimeMillis(),
        ) ?: return
        // Listeners are notified only when the queue accepted the report.
        if (q.enqueue(report)) postEvent(NOTIFY_QUEUE)
        uploader?.kick()
    }

    /** Вызов от watchdog при зависании main-потока. Не бросает исключений. */
    private fun onAnr(elementsAtFreeze: Array<StackTraceElement>) {
        // Only the first 64 frames go into the text, but the signature is computed from the full
        // array. The text begins with "main thread frozen for >= 5000 ms".
        try {
            if (!DiagnosticsConfig.isEnabled()) return
            val q = queue ?: return
            val sb = StringBuilder(1024)
            sb.append("main thread frozen for >= ").append(ANR_THRESHOLD_MS).append(" ms\n")
            for (el in elementsAtFreeze.take(64)) {
                sb.append("\tat ").append(el).append('\n')
            }
            val report = buildReport(
                kind = "anr",
                threadName = "main",
                signature = CrashSignature.ofAnr(elementsAtFreeze),
                stackTrace = sb.toString(),
                tail = LogLevel.INFO,
                timestampMs = System.currentTimeMillis(),
            ) ?: return
            if (q.enqueue(report)) postEvent(NOTIFY_QUEUE)
            uploader?.kick()
        } catch (_: Throwable) {}
    }

    /** Native-крэши прошлых запусков через `ActivityManager.getHistoricalProcessExitReasons`,
     *  Android 11+ (API 30). Обработанные записи помечаются в prefs по ключу
     *  timestamp + pid, чтобы не дублировать их при следующей проверке. Не бросает. */
    private fun drainNativeCrashes(context: Context) {
        // Requires API 30. Requests at most 8 exit records for this package across all its
        // processes (pid 0).
        try {
            if (!DiagnosticsConfig.isEnabled() || Build.VERSION.SDK_INT < 30) return
            val q = queue ?: return
            val am = try { context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager } catch (_: Throwable) { null }
            val reasons: List<ApplicationExitInfo> = try {
                am?.getHistoricalProcessExitReasons(context.packageName, 0, 8)
            } catch (_: Throwable) { null } ?: return
            if (reasons.isEmpty()) return
            val now = System.currentTimeMillis()
            val prefs = try { context.getSharedPreferences("sylelin_diagnostics_native", Context.MODE_PRIVATE) } catch (_: Throwable) { null }
            var enrolled = 0
            for (entry in reasons) {
                val reason = try { entry.reason } catch (_: Throwable) { continue }
                if (reason != ApplicationExitInfo.REASON_CRASH_NATIVE) continue
                val ts = try { entry.timestamp } catch (_: Throwable) { 0L }
                // Skips records with no timestamp, stamped more than 60 s in the future, or older
                // than 7 days (604,800,000 ms; the 1000L factor makes the product a Long).
                if (ts <= 0L || ts > now + 60_000L || now - ts > 7 * 24 * 3600 * 1000L) continue
                val pid = try { entry.pid } catch (_: Throwable) { 0 }
                // The key combines time and pid: ts=5000 and pid=42 give "seen_5000_42". Without
                // prefs there is no memory across runs.
                val marker = try { "seen_" + ts.toString() + "_" + pid.toString() } catch (_: Throwable) { continue }
                if (prefs != null) {
                    try { if (prefs.getBoolean(marker, false)) continue } catch (_: Throwable) {}
                }
                val trace: String = try { readExitTrace(entry) } catch (_: Throwable) { "" }
                val len = try { trace.length } catch (_: Throwable) { continue }
                // Empty traces are skipped before marking, so they are looked at again on the next
                // drain.
                if (len == 0) continue
                if (prefs != null) {
                    // The marker is written before the report is built and enqueued; apply()
                    // persists it asynchronously.
                    try { prefs.edit().putBoolean(marker, true).apply() } catch (_: Throwable) {}
                }
                // The signature covers only the first 4,096 characters, so traces with the same
                // opening share a signature.
                val sig = try { Digest.sha256HexUtf8("native\n" + trace.take(4096)) } catch (_: Throwable) { continue }
                val report: Report = try {
                    val tail = trace.take(16_384)
                    buildReport("native", "native", sig, tail, LogLevel.INFO, ts) ?: continue
                } catch (_: Throwable) { continue }
                // At most two native reports are enqueued per drain; the loop stops after the
                // second success.
                if (try { q.enqueue(report) } catch (_: Throwable) { false }) enrolled++
                if (enrolled >= 2) break
            }
            // One notification and one upload kick are sent for the whole batch.
            if (enrolled > 0) {
                try { postEvent(NOTIFY_QUEUE); uploader?.kick() } catch (_: Throwable) {}
            }
        } catch (_: Throwable) {}
    }

    /**
     * Reads in 8 KiB chunks until EOF or until at least 32,768 bytes are read. The cap is checked
     * before each read, so the total can exceed it by up to one chunk. For example, a total of
     * 30,000 plus one full read gives 38,192. The whole buffer is decoded as UTF-8, scrubbed, and
     * cut to 16,384 characters.
     */
    private fun readExitTrace(entry: ApplicationExitInfo): String {
        var input: InputStream? = null
        return try {
            // A record without a trace stream yields an empty string, which the caller skips.
            input = entry.getTraceInputStream() ?: return ""
            val buf = ByteArray(8192)
            val sb = ByteArrayOutputStream(16_384)
            var total = 0
            val cap = 32_768
            while (total < cap) {
                val n = try { input.read(buf) } catch (_: Throwable) { break }
                if (n <= 0) break
                sb.write(buf, 0, n)
                total += n
            }
            val text = try { sb.toString("UTF-8") } catch (_: Throwable) { "" }
            Anonymizer.scrubLine(text).take(16_384)
        } catch (_: Throwable) {
            return ""
        } finally {
            // The stream is closed on every exit path.
            try { input?.close() } catch (_: Throwable) {}
        }
    }

    /**
     * The timestamp is stored in whole seconds: 1,234,567 ms becomes 1234. The log tail holds
     * entries from the 30,000 ms before the event at or above tail, limited to 8 × 1024
     * characters. A null result from scrub-and-clip makes every caller drop the report.
     */
    private fun buildReport(
        kind: String,
        threadName: String,
        signature: String,
        stackTrace: String,
        tail: LogLevel,
        timestampMs: Long,
    ): Report? {
        // Takes a local snapshot of the volatile field, so every part of one report uses the same
        // Env.
        val env = env ?: Env.minimal()
        val report = Report(
            versionName = env.versionName,
            versionCode = env.versionCode,
            buildType   = env.buildType,
            abi         = env.abi,
            sdkInt      = env.sdkInt,
            androidRelease = env.androidRelease,
            deviceModel = env.deviceModel,
            buildFingerprint = Report.buildFingerprint(env.versionName, env.versionCode, env.abi, env.buildType),
            timestampSec = timestampMs / 1000,
            kind = kind,
            threadName = threadName,
            signature = signature,
            stackTrace = stackTrace,
            logTail = ring.snapshot(sinceMs = timestampMs - LOG_TAIL_WINDOW_MS, minLevel = tail, maxChars = LOG_TAIL_BYTES),
        )
        return Anonymizer.scrubReport(report).clipped()
    }

    /**
     * Before install, publisher is null and the task is silently dropped.
     */
    private fun publish(task: () -> Unit) {
        try {
            publisher?.execute {
                try {
                    task()
                } catch (t: Throwable) {
                    try { FileLog.e("HeliDiagnostics: publish failed", t) } catch (_: Throwable) {}
                }
            }
        } catch (_: Throwable) {
            // Очередь publisher переполнена (AbortPolicy) — задачу теряем.
        }
    }

    /**
     * Events go through the global NotificationCenter using the ids declared at the bottom.
     */
    private fun postEvent(eventId: Int) {
        try { NotificationCenter.getGlobalInstance().postNotificationName(eventId) } catch (_: Throwable) {}
    }

    /**
     * Runs on its own daemon thread so that the package-manager lookup does not happen while
     * install holds its lock.
     */
    private fun prefetchEnv(context: Context) {
        val t = Thread({
            try { env = buildEnv(context) } catch (_: Throwable) {}
        }, "heli-diagnostics-env")
        t.isDaemon = true
        t.start()
    }

    /**
     * versionName falls back to BuildVars.SYLELIN_VERSION when the package has none.
     * longVersionCode is used on API 28 and above. A code below 1 (including a failed lookup)
     * becomes telegramVersionCode(7038) = 70389.
     */
    private fun buildEnv(context: Context): Env {
        var versionName = BuildVars.SYLELIN_VERSION
        var versionCode = 0L
        try {
            val pi: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = pi.versionName ?: versionName
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode else pi.versionCode.toLong()
        } catch (_: Throwable) {}
        if (versionCode < 1L) {
            versionCode = Env.telegramVersionCode(7038)
        }
        return Env(
            versionName = versionName,
            versionCode = versionCode,
            buildType   = currentBuildType(),
            abi         = abi(),
            sdkInt      = Build.VERSION.SDK_INT,
            androidRelease = Build.VERSION.RELEASE ?: "",
            deviceModel = deviceModel(),
        )
    }

    /**
     * Always returns "release", whatever the actual build.
     */
    private fun currentBuildType(): String {
        // Тип сборки фиксирован.
        return "release"
    }

    /**
     * Prefers the first supported ABI and falls back to CPU_ABI; returns "" if reading throws.
     */
    private fun abi(): String = try {
        val abis = Build.SUPPORTED_ABIS
        if (abis.isNotEmpty()) abis[0] else Build.CPU_ABI
    } catch (_: Throwable) { "" }

    private fun deviceModel(): String = Build.MODEL ?: ""

    private fun isOnline(): Boolean = try { ApplicationLoader.isNetworkOnline() } catch (_: Throwable) { false }

    /**
     * A snapshot of build and device fields that is copied into every Report.
     */
    data class Env(
        val versionName: String,
        val versionCode: Long,
        val buildType: String,
        val abi: String,
        val sdkInt: Int,
        val androidRelease: String,
        val deviceModel: String,
    ) {
        companion object {
            /**
             * A fallback built synchronously from the same sources, except that versionName and
             * versionCode skip the package lookup.
             */
            fun minimal(): Env = Env(
                versionName = BuildVars.SYLELIN_VERSION,
                versionCode = telegramVersionCode(7038),
                buildType   = CrashReporter.currentBuildType(),
                abi         = CrashReporter.abi(),
                sdkInt      = Build.VERSION.SDK_INT,
                androidRelease = Build.VERSION.RELEASE ?: "",
                deviceModel = CrashReporter.deviceModel(),
            )

            /**
             * Multiplies by 10 and adds 9: 7038 gives 70389.
             */
            fun telegramVersionCode(buildVersion: Int): Long {
                return buildVersion.toLong() * 10L + 9L
            }
        }
    }

    /**
     * Used only in the ANR report text; the watchdog receives no threshold from this object.
     */
    private const val ANR_THRESHOLD_MS: Long = 5_000L
    /**
     * How far back, in milliseconds, the log tail reaches from the event time.
     */
    private const val LOG_TAIL_WINDOW_MS: Long = 30_000L
    /**
     * Passed as the maxChars limit of the log-tail snapshot.
     */
    private const val LOG_TAIL_BYTES: Int = 8 * 1024

    /**
     * NOTIFY_QUEUE follows a newly queued report; NOTIFY_ATTEST follows every setEnabled call.
     */
    private const val NOTIFY_QUEUE: Int = 900001
    private const val NOTIFY_ATTEST: Int = 900002
}
