/*
 * Immutable value holding one stored message's id, date, sender, text and type, with a private
 * dialogId.
 */
package org.sylelin.keeper

data class KeeperMessage(
    val mid: Int,
    private val dialogId: Long,
    val date: Int,
    val fromId: Long,
    val text: String,
    val isMedia: Boolean,
    val typeName: String
)
