/*
 * Pairs a dialog id with a message id and its byte blob.
 */
package org.sylelin.modules.privacy

data class PrivacyDeletedRow(@JvmField val dialogId: Long, @JvmField val mid: Int, @JvmField val blob: ByteArray)
