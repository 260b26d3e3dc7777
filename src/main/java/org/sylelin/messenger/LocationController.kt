/*
 * Keeps one LocationController per account, created on first request under a lock on the instance
 * array and reused afterwards.
 */
package org.sylelin.messenger

/** One account's live-location sharing. */
class LocationController private constructor(@JvmField val currentAccount: Int) {
    companion object {
        private val instances = arrayOfNulls<LocationController>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): LocationController = synchronized(instances) {
            instances[num] ?: LocationController(num).also { instances[num] = it }
        }
    }
}
