package org.sylelin.search

/** One indexed message: its dialog, message id, date and text. */
data class IndexedMessage(val dialogId: Long, val mid: Int, val date: Int, val text: String)
