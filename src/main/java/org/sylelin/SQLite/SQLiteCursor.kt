/*
 * Reads rows through a prepared statement. next steps the statement, and each getter fetches one
 * column of the row the last step stopped on, natively, through the statement's handle. The cursor
 * owns the statement, so dispose finalizes it. Byte columns can be read raw, as a
 * NativeByteBuffer, or decoded into a TL object.
 */
package org.sylelin.SQLite

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.NativeByteBuffer
import org.sylelin.tgnet.TLObject

/** Reads the rows of a statement: [next] steps it, the value getters read the current row (0-based columns). */
class SQLiteCursor(private val statement: SQLitePreparedStatement) {

    /** The native sqlite3_stmt this cursor steps (native scans step it themselves). */
    val statementHandle: Long
        get() = statement.statementHandle

    /** Steps to the next row; false when there is none. */
    fun next(): Boolean = statement.step()

    /**
     * Reads the column as a 64-bit integer and keeps the low 32 bits, so 4294967297 comes back as
     * 1.
     */
    fun intValue(column: Int): Int = columnLong(statementHandle, column).toInt()

    fun longValue(column: Int): Long = columnLong(statementHandle, column)

    /** The text of the column, or null for NULL. */
    fun stringValue(column: Int): String? = columnString(statementHandle, column)

    /** The bytes of the column, or null for NULL. */
    fun byteArrayValue(column: Int): ByteArray? = columnBytes(statementHandle, column)

    /** The bytes of the column as a TL stream, or null for NULL; hand it back with reuse(). */
    fun byteBufferValue(column: Int): NativeByteBuffer? = byteArrayValue(column)?.let { NativeByteBuffer(it) }

    /** Reads a TL object stored in the column with [reader] (constructor id first), or null for NULL. */
    fun tlObjectValue(column: Int, reader: (InputSerializedData, Int, Boolean) -> TLObject?, exception: Boolean): TLObject? {
        // The constructor id is read first and passed to reader together with the stream. The
        // finally returns the buffer through reuse() even when reading throws.
        val data = byteBufferValue(column) ?: return null
        try {
            return reader(data, data.readInt32(exception), exception)
        } finally {
            data.reuse()
        }
    }

    fun dispose() {
        statement.dispose()
    }

    private external fun columnLong(handle: Long, column: Int): Long
    private external fun columnString(handle: Long, column: Int): String?
    private external fun columnBytes(handle: Long, column: Int): ByteArray?
}
