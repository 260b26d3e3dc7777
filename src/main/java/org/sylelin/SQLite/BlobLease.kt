/*
 * Holds a native blob copy bound to one statement parameter until release frees it through that
 * statement.
 */
package org.sylelin.SQLite

/** A blob bound to a statement from a native copy; [release] it once the statement has stepped. */
class BlobLease internal constructor(
    private val statement: SQLitePreparedStatement,
    private val index: Int,
    private var copy: Long,
) {
    fun release() {
        if (copy != 0L) {
            statement.releaseBlob(index, copy)
            // Zeroing the copy makes any later release do nothing.
            copy = 0L
        }
    }
}

/** [SQLitePreparedStatement.bindBlob] in the call form `bindBlob(statement, index, bytes)`. */
fun bindBlob(statement: SQLitePreparedStatement, index: Int, value: ByteArray): BlobLease =
    statement.bindBlob(index, value)
