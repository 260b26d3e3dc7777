/*
 * Reports whether an elapsed time has reached 60,000 ms.
 */
package org.sylelin.camera

object RoundTakeLimits {
    fun isOverCap(elapsedMs: Long): Boolean = elapsedMs >= 60_000L
}
