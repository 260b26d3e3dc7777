package org.sylelin.camera

import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.SystemClock
import android.util.LruCache
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.TLRPC
import java.io.File

/**
 * Quality readout for round video notes.
 *
 * The label is formatted once per file and memoized in a small LRU; a file absent from the LRU is
 * read on a background thread with [MediaExtractor] and the waiting rows are refreshed through the
 * runnables passed to [labelFor]. Width, height and fps come from the container's video track, the
 * Mbps is the file size over the track duration.
 */
object RoundNoteMeta {
    private data class Meta(val width: Int, val height: Int, val fps: Int, val mbps: Double) {
        val label: String get() = formatRoundMetaLabel(width, height, fps, mbps)
    }

    /** file key → extracted meta, bounded. */
    private val cache = LruCache<String, Meta>(128)

    /**
     * Files whose extraction failed recently. Without this, a file that can't be read (still
     * downloading, or an unparseable container) would be re-queued on every row bind. A file is
     * skipped only for [NEGATIVE_COOLDOWN_MS] after a failed extraction, so one that finishes
     * downloading later still gets its label.
     */
    private val negative = LruCache<String, Long>(128)
    private const val NEGATIVE_COOLDOWN_MS = 15_000L
    private val lock = Any()
    private val pending = HashMap<String, ArrayList<Runnable>>()

    /**
     * Returns the memoized quality label, or null when not yet available. On a cold file it queues a
     * single background extraction and, once the label lands, invokes [onReady] so the cell renders it
     * without waiting for the next scroll.
     */
    @JvmStatic
    fun labelFor(messageObject: MessageObject, currentAccount: Int, onReady: Runnable): String? {
        val message = messageObject.messageOwner
        // Messages without a document have no label and never start an extraction.
        val document = MessageObject.getMedia(message)?.document ?: return null
        val attachPath = message.attachPath
        // The local send path is preferred as the key, so an outgoing note keeps its entry before
        // and after upload.
        val key = if (attachPath.isNullOrEmpty()) FileLoader.getAttachFileName(document) else attachPath

        val cached: Meta?
        val shouldLaunch: Boolean
        // Reading the cache, merging into pending and the failure cooldown happen under one lock.
        // This ensures at most one extraction per key is in flight.
        synchronized(lock) {
            cached = cache.get(key)
            if (cached != null) {
                shouldLaunch = false
            } else {
                val queued = pending[key]
                if (queued != null) {
                    // already being extracted — just attach this row's refresh
                    queued += onReady
                    shouldLaunch = false
                } else {
                    // skip recently-failed files until the cooldown lapses (see `negative`)
                    val failedAt = negative.get(key)
                    shouldLaunch = failedAt == null ||
                            SystemClock.elapsedRealtime() - failedAt >= NEGATIVE_COOLDOWN_MS
                    if (shouldLaunch) {
                        pending[key] = arrayListOf(onReady)
                    }
                }
            }
        }
        if (cached != null) return cached.label
        if (!shouldLaunch) return null

        Utilities.globalQueue.postRunnable {
            // The attachPath is used only if it still points to a file. Otherwise the downloaded
            // copy is used.
            val path = if (!attachPath.isNullOrEmpty() && File(attachPath).isFile) File(attachPath)
                       else FileLoader.getInstance(currentAccount).getPathToAttach(document)
            val extracted = if (path.isFile && path.length() > 0) extract(path) else null
            // Removing pending under the lock lets a later bind start a new extraction once this
            // one finishes.
            val refreshes = synchronized(lock) {
                if (extracted != null) {
                    cache.put(key, extracted)
                    negative.remove(key)
                } else {
                    negative.put(key, SystemClock.elapsedRealtime())
                }
                pending.remove(key)
            }
            // The refresh callbacks run only on success. After a failure, the rows stay blank
            // until a bind after the cooldown retries.
            if (extracted != null && !refreshes.isNullOrEmpty()) {
                AndroidUtilities.runOnUIThread {
                    for (r in refreshes) {
                        r.run()
                    }
                }
            }
        }
        return null
    }

    private fun extract(file: File): Meta? {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(file.absolutePath)
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (!mime.startsWith("video/")) continue
                val width = format.getIntSafe(MediaFormat.KEY_WIDTH)
                val height = format.getIntSafe(MediaFormat.KEY_HEIGHT)
                // A video track without a positive size makes the whole file fail, and later
                // tracks are not tried.
                if (width <= 0 || height <= 0) return null
                val fps = format.getIntSafe(MediaFormat.KEY_FRAME_RATE)
                val durationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    format.getLong(MediaFormat.KEY_DURATION)
                } else 0L
                val mbps = if (durationUs > 0L) {
                    // The bitrate is file size over track duration. For example, 3,000,000 bytes
                    // over 4,000,000 µs is 24,000,000 bits / 4 s = 6.0 Mbps. Container overhead is
                    // included.
                    file.length().toDouble() * 8.0 / (durationUs.toDouble() / 1_000_000.0) / 1_000_000.0
                } else 0.0
                return Meta(width, height, fps, mbps)
            }
        } catch (_: Throwable) {
            // a file still downloading / an unreadable container just shows no plate
        } finally {
            // The extractor is released on every path, including the early returns.
            extractor.release()
        }
        return null
    }

    /**
     * A missing key reads as 0. Callers treat 0 as unknown, and the extractor then returns null
     * for a missing size.
     */
    private fun MediaFormat.getIntSafe(key: String): Int =
        if (containsKey(key)) getInteger(key) else 0
}

/**
 * Formats `W×H@fps · N Mbps`; the height is left out for square video, the fps when unknown and the
 * bitrate when not positive. Rates below 10 Mbps keep one decimal.
 */
fun formatRoundMetaLabel(width: Int, height: Int, fps: Int, mbps: Double): String {
    val sb = StringBuilder(24)
    sb.append(width)
    if (width != height) {
        sb.append('×')
        sb.append(height)
    }
    if (fps > 0) {
        sb.append('@')
        sb.append(fps)
    }
    if (mbps > 0.0) {
        sb.append(" · ")
        if (mbps >= 10.0) {
            sb.append(mbps.toInt())
        } else {
            // Rounding is done in tenths. For example, 4.96 becomes 50 tenths, which prints "5.0"
            // rather than "4.10".
            val tenths = Math.round(mbps * 10.0).toInt()
            sb.append(tenths / 10)
            sb.append('.')
            sb.append(tenths % 10)
        }
        sb.append(" Mbps")
    }
    return sb.toString()
}
