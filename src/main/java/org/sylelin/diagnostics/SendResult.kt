package org.sylelin.diagnostics

/**
 * Result of one HTTP attempt: status [code] (a negative value means no response
 * was received) plus the parsed `Retry-After` from the response, when present.
 */
internal data class SendResult(val code: Int, val retryAfterMs: Long = 0)
