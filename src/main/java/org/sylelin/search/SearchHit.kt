/*
 * One matched message with the end-exclusive character range of its match.
 */
package org.sylelin.search

data class SearchHit(
    val dialogId: Long,
    val mid: Int,
    val date: Int,
    val text: String,
    val matchStart: Int,
    val matchEnd: Int,
    val isDeleted: Boolean = false
)
