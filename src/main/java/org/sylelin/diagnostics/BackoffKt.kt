@file:JvmName("BackoffKt")

package org.sylelin.diagnostics

/**
 * -1 is treated as a retryable failure, like a timeout, 425, 429 and any 5xx; other codes are
 * dropped.
 */
internal fun classifySendCode(code: Int): SendOutcome = when {
    code in 200..299 -> SendOutcome.SENT
    code == -1 -> SendOutcome.RETRY
    code == 408 || code == 425 || code == 429 -> SendOutcome.RETRY
    code in 500..599 -> SendOutcome.RETRY
    else -> SendOutcome.DROP
}
