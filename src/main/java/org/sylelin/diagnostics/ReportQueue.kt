package org.sylelin.diagnostics

import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * Disk-backed queue of [Report]s waiting to be delivered to the diagnostics
 * service.
 *
 * - one file per report, `<epochMillis 13 digits>-<uuid>.json`, so a simple
 *   lexicographic sort of the directory listing yields oldest-first;
 * - every write goes through `<name>.tmp`, an fsync, and a rename, so a
 *   file visible to readers is always a complete document;
 * - the directory is bounded by capping both the file count and total bytes;
 *   overflow drops the oldest entries silently;
 * - items older than [Limits.ttlMs] are pruned (event time, falling back to
 *   file mtime), and unreadable or unparseable entries are deleted on the spot.
 */
class ReportQueue(
    private val dir: File,
    private val limits: Limits = Limits(),
    private val now: () -> Long = System::currentTimeMillis,
) {

    private val seq = AtomicLong(0L)

    /** Tunable bounds. */
    class Limits(
        val maxFiles: Int = 64,
        val maxBytes: Long = 4L * 1024 * 1024,
        val ttlMs: Long = 7L * 24 * 60 * 60 * 1000,
        val tmpGraceMs: Long = 60L * 60 * 1000,
    )

    /** A parsed queued report together with the file backing it. */
    class Entry(val file: File, val report: Report)

    /**
     * Writes [report] durably (tmp + fsync + rename) and then prunes the queue.
     * Returns `false` if it could not be persisted, e.g. the storage dir is not
     * usable or the write hit an I/O error.
     */
    fun enqueue(report: Report): Boolean {
        val clipped = report.clipped()
        val bytes = Report.toJson(clipped).toByteArray(Charsets.UTF_8)
        if (!ensureDir()) return false

        val name = fileName(clipped.timestampSec)
        val tmp = File(dir, "$name.tmp")
        val target = File(dir, name)

        val out = try {
            FileOutputStream(tmp)
        } catch (t: Throwable) {
            tmp.delete()
            return false
        }

        try {
            out.use { stream ->
                stream.write(bytes)
                stream.flush()
                // The fsync must finish before the rename so that a crash never leaves a
                // complete-looking name over partial bytes.
                stream.fd.sync()
            }
        } catch (t: Throwable) {
            tmp.delete()
            return false
        }

        // If the rename fails, the tmp is deleted so that no orphan is left for cleanTemp to find.
        val renamed = try {
            tmp.renameTo(target)
        } catch (t: Throwable) {
            false
        }
        if (!renamed) {
            tmp.delete()
            return false
        }

        prune()
        return true
    }

    /**
     * Returns the oldest readable entry without removing it, or `null` when the
     * queue is empty. Unreadable or unparseable files are deleted and skipped,
     * at most 8 of them per call.
     */
    fun peekOldest(): Entry? {
        // Each pass re-lists the directory after deleting a bad head file; the cap of 8 bounds the
        // work done on a corrupt queue, and null can then come back while files still remain.
        repeat(8) {
            val files = listReports()
            if (files.isEmpty()) return null
            val file = files[0]
            val json = try {
                file.readText()
            } catch (t: Throwable) {
                null
            }
            val report = json?.let { Report.fromJson(it) }
            if (report != null) return Entry(file, report)
            file.delete()
        }
        return null
    }

    /** Deletes the file backing [entry]. Returns whether it is gone. Never throws. */
    fun remove(entry: Entry): Boolean {
        return try {
            entry.file.delete()
        } catch (t: Throwable) {
            false
        }
    }

    /** Number of queued reports. */
    fun count(): Int {
        return listReports().size
    }

    /**
     * Expires items older than [Limits.ttlMs] and caps the queue by file count
     * and total bytes, dropping the oldest first. The first entry kept is never
     * dropped for size alone, even if it exceeds the byte budget on its own.
     */
    fun prune() {
        // A failure in temp cleanup must not stop the count, byte and age caps from being applied.
        try {
            cleanTemp()
        } catch (t: Throwable) {
            // Best-effort housekeeping.
        }

        val files = listReports() // oldest-first
        if (files.isEmpty()) return

        val nowMs = now()
        var keptFiles = 0
        var keptBytes = 0L

        // Walk newest -> oldest so we always keep fresh reports and keep the
        // newest non-expired entry even when it is over budget on its own.
        for (i in files.indices.reversed()) {
            val file = files[i]
            val size = file.length()
            val eventAt = eventTimeOf(file)
            // eventAt may come from the filename prefix, so a report whose payload time is far in
            // the past expires on the next prune even though its file is new.
            val expired = nowMs - eventAt > limits.ttlMs
            val overCount = keptFiles >= limits.maxFiles
            // The keptFiles > 0 guard lets the first kept entry through whatever its size, so one
            // oversized report cannot empty the queue.
            val overBytes = keptBytes + size > limits.maxBytes && keptFiles > 0
            if (expired || overCount || overBytes) {
                file.delete()
            } else {
                keptFiles++
                keptBytes += size
            }
        }
    }

    /**
     * Creates the queue directory and returns whether it is a writable directory.
     * Called lazily by [enqueue]; cheap once it succeeded. Never throws.
     */
    fun ensureDir(): Boolean {
        return try {
            (dir.isDirectory || dir.mkdirs()) && dir.canWrite()
        } catch (t: Throwable) {
            false
        }
    }

    /** Removes `.tmp` leftovers older than [Limits.tmpGraceMs] (interrupted writes). */
    private fun cleanTemp() {
        val nowMs = now()
        // A null listing, for example when the directory is missing, skips cleanup entirely.
        val leftover = dir.listFiles { _, name -> name.endsWith(".tmp") } ?: return
        for (file in leftover) {
            if (nowMs - file.lastModified() > limits.tmpGraceMs) file.delete()
        }
    }

    /** Completed `.json` reports in the directory, oldest-first by name. */
    private fun listReports(): List<File> {
        val all = try {
            dir.listFiles()
        } catch (t: Throwable) {
            null
        } ?: return emptyList()
        val reports = ArrayList<File>(all.size)
        for (file in all) {
            if (!file.isFile) continue
            val name = file.name
            if (name.endsWith(".tmp")) continue
            // Skip names too short to carry the 13-digit timestamp prefix and the extension.
            if (name.length < 19 || !name.endsWith(".json")) continue
            reports.add(file)
        }
        // Sorting by name gives oldest-first because every name starts with the fixed-width
        // zero-padded timestamp.
        if (reports.size > 1) reports.sortBy { it.name }
        return reports
    }

    /** Event time encoded in the filename prefix, falling back to file mtime. */
    private fun eventTimeOf(file: File): Long {
        // Only the first 13 characters are parsed; a name whose prefix is not all digits falls
        // back to the file's mtime.
        val prefix = file.name.take(13).toLongOrNull()
        return prefix ?: file.lastModified()
    }

    /** Builds the on-disk name, keyed by event time in millis (payload seconds ×1000). */
    private fun fileName(occurrenceAt: Long): String {
        // occurrenceAt is in seconds, so 1700000000 becomes 1700000000000 ms, which is 13 digits;
        // a zero or negative value falls back to the current clock.
        val eventMillis = if (occurrenceAt > 0) occurrenceAt * 1000L else now()
        val stamp = zeroPad(eventMillis)
        val uuid = UUID.randomUUID().toString().replace("-", "")
        return "$stamp-$uuid.json"
    }

    /** Left-pads [value] to a fixed width of 13 digits so names sort numerically. */
    private fun zeroPad(value: Long): String {
        val digits = value.toString()
        // Values of 13 digits or more are returned unpadded, so ordering by name matches ordering
        // by time only while every stamp has the same width.
        if (digits.length >= 13) return digits
        val sb = StringBuilder(13)
        repeat(13 - digits.length) { sb.append('0') }
        sb.append(digits)
        return sb.toString()
    }

    companion object
}
