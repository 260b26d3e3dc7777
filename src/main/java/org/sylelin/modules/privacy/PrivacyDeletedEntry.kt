/*
 * Holds a message id, its byte blob and an Int deletion time.
 */
package org.sylelin.modules.privacy

data class PrivacyDeletedEntry(
    @JvmField val mid: Int,
    @JvmField val blob: ByteArray,
    @JvmField val deletedAt: Int,
)
