package org.sylelin.SQLite

/** Reads the rows of a statement: [next] steps it, the value getters read the current row (0-based columns). */
class SQLiteCursor(private val statement: SQLitePreparedStatement) {

    /** The native sqlite3_stmt this cursor steps (native scans step it themselves). */
    val statementHandle: Long
        get() = statement.statementHandle

    /** Steps to the next row; false when there is none. */
    fun next(): Boolean = statement.step()

    fun intValue(column: Int): Int = columnLong(statementHandle, column).toInt()

    fun longValue(column: Int): Long = columnLong(statementHandle, column)

    /** The text of the column, or null for NULL. */
    fun stringValue(column: Int): String? = columnString(statementHandle, column)

    /** The bytes of the column, or null for NULL. */
    fun byteArrayValue(column: Int): ByteArray? = columnBytes(statementHandle, column)

    fun dispose() {
        statement.dispose()
    }

    private external fun columnLong(handle: Long, column: Int): Long
    private external fun columnString(handle: Long, column: Int): String?
    private external fun columnBytes(handle: Long, column: Int): ByteArray?
}
