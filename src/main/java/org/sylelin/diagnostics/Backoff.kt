/*
 * Computes retry timing for sends: an exponential delay from 30 s doubled per attempt and capped
 * at 6 h, a capped Retry-After value in seconds, the larger of the two as the effective delay, and
 * a mapping from HTTP codes to send outcomes.
 */
package org.sylelin.diagnostics

object Backoff {
    private const val MAX_BACKOFF_SHIFT = 62
    private const val BACKOFF_BASE_MS = 30_000L
    private const val BACKOFF_MAX_MS = 21_600_000L
    private const val RETRY_AFTER_MAX_MS = 3_900_000L

    fun delayMs(
        attempt: Int,
        baseMs: Long = BACKOFF_BASE_MS,
        maxMs: Long = BACKOFF_MAX_MS,
    ): Long {
        if (attempt <= 0) return baseMs.coerceAtMost(maxMs)
        // For example, attempt 3 gives 30000 shl 3 = 240000 ms. A shifted value that overflows to
        // zero or below, or that exceeds maxMs, is replaced by maxMs.
        val shifted = if (attempt < MAX_BACKOFF_SHIFT) baseMs shl attempt else -1L
        val raw = if (shifted > 0 && shifted <= maxMs) shifted else maxMs
        return raw.coerceAtMost(maxMs)
    }

    fun parseRetryAfterMs(header: String?, maxMs: Long = RETRY_AFTER_MAX_MS): Long {
        val seconds = header?.trim()?.toLongOrNull() ?: return 0L
        if (seconds <= 0) return 0L
        // The comparison is done in seconds so the multiply cannot overflow. For example, "7200"
        // exceeds 3900 and yields 3900000 ms.
        if (seconds > maxMs / 1_000) return maxMs
        return seconds * 1_000
    }

    fun effectiveRetryDelayMs(
        attempt: Int,
        floorMs: Long,
        maxMs: Long = BACKOFF_MAX_MS,
    ): Long {
        val computed = delayMs(attempt, maxMs = maxMs)
        return if (floorMs > computed) floorMs else computed
    }
}

/**
 * -1, 408, 425, 429 and any 5xx are retried, and 2xx counts as sent. Every other code, including
 * 3xx and the remaining 4xx, is dropped.
 */
internal fun classifySendCode(code: Int): SendOutcome = when {
    code in 200..299 -> SendOutcome.SENT
    code == -1 -> SendOutcome.RETRY
    code == 408 || code == 425 || code == 429 -> SendOutcome.RETRY
    code in 500..599 -> SendOutcome.RETRY
    else -> SendOutcome.DROP
}
