/*
 * Holds one native sqlite3 handle from construction until close. Statements are prepared against
 * that handle. queryFinalized and executeInt combine prepare, bind and step, and each transaction
 * call runs a single statement.
 */
package org.sylelin.SQLite

/**
 * One connection to a SQLite database file, opened (and created when missing) by the app's native
 * library over the system libsqlite3.
 */
class SQLiteDatabase(path: String) {

    /** The native sqlite3 connection; 0 once closed. */
    @JvmField
    var sqliteHandle: Long = opendb(path)

    /** Prepares [sql]; the caller binds, steps and disposes the statement. */
    fun executeFast(sql: String): SQLitePreparedStatement = SQLitePreparedStatement(this, sql)

    /** Prepares [sql], binds [args] in order and returns a cursor over its rows; dispose the cursor. */
    fun queryFinalized(sql: String, vararg args: Any?): SQLiteCursor = SQLitePreparedStatement(this, sql).query(args)

    /** The first column of the first row as an Int, or null when the query gives no row. */
    fun executeInt(sql: String, vararg args: Any?): Int? {
        // The finally disposes the cursor, and with it the statement, whether or not a row came or
        // the read threw. The Int keeps only the column's low 32 bits.
        val cursor = queryFinalized(sql, *args)
        try {
            return if (cursor.next()) cursor.intValue(0) else null
        } finally {
            cursor.dispose()
        }
    }

    fun beginTransaction() {
        // BEGIN and COMMIT each get a fresh statement, which is stepped once and finalized at
        // once.
        executeFast("BEGIN").stepThis().dispose()
    }

    fun commitTransaction() {
        executeFast("COMMIT").stepThis().dispose()
    }

    fun close() {
        if (sqliteHandle != 0L) {
            closedb(sqliteHandle)
            sqliteHandle = 0L
        }
    }

    private external fun opendb(path: String): Long

    private external fun closedb(handle: Long)
}
