/*
 * Wraps one native sqlite3_stmt, prepared from the database's handle at construction. Values are
 * bound by 1-based index through native calls, and step advances the statement. query resets,
 * binds a whole argument list and returns a cursor that shares this statement. Blobs can be bound
 * as a copied array, as a TL object's serialization, or through a BlobLease whose native copy
 * lives until it is released.
 */
package org.sylelin.SQLite

import org.sylelin.tgnet.SerializedData
import org.sylelin.tgnet.TLObject

/**
 * A prepared statement: bind values with 1-based indexes, then [step] it (or read it through a
 * [SQLiteCursor]); [requery] resets it for the next set of values, [dispose] frees it.
 */
class SQLitePreparedStatement(database: SQLiteDatabase, sql: String) {

    /** The native sqlite3_stmt; 0 once disposed. */
    @JvmField
    var statementHandle: Long = nativePrepare(database.sqliteHandle, sql)

    /** Resets the statement and clears its bound values. */
    fun requery() {
        nativeReset(statementHandle)
    }

    /** Binds [args] in order from index 1 and returns a cursor over the rows. */
    fun query(args: Array<out Any?>): SQLiteCursor {
        // Resetting first lets a statement that was already stepped or bound start over.
        // query(arrayOf(5, "x")) then binds 5 to ?1 and "x" to ?2.
        requery()
        for ((i, arg) in args.withIndex()) {
            val index = i + 1
            // Only null, Int, Long, String and ByteArray can be bound; a Double or a Boolean, for
            // example, throws SQLiteException.
            when (arg) {
                null -> bindNull(index)
                is Int -> bindInteger(index, arg)
                is Long -> bindLong(index, arg)
                is String -> bindString(index, arg)
                is ByteArray -> bindByteArray(index, arg)
                else -> throw SQLiteException("cannot bind a " + arg.javaClass.name)
            }
        }
        // The cursor wraps this same statement, so disposing the cursor finalizes it.
        return SQLiteCursor(this)
    }

    /** Runs one step; true when it yields a row, false when done. */
    fun step(): Boolean = nativeStep(statementHandle)

    /** Runs one step and returns this statement, so a write reads `executeFast(sql).stepThis().dispose()`. */
    fun stepThis(): SQLitePreparedStatement {
        // The step's result (whether a row came) is dropped, which suits statements that return no
        // rows.
        nativeStep(statementHandle)
        return this
    }

    fun bindInteger(index: Int, value: Int) {
        // The Int is widened to a long; SQLite stores both as the same integer type.
        nativeBindLong(statementHandle, index, value.toLong())
    }

    fun bindLong(index: Int, value: Long) {
        nativeBindLong(statementHandle, index, value)
    }

    fun bindString(index: Int, value: String) {
        nativeBindString(statementHandle, index, value)
    }

    fun bindNull(index: Int) {
        nativeBindNull(statementHandle, index)
    }

    /** Binds a copy of [value]. */
    fun bindByteArray(index: Int, value: ByteArray) {
        nativeBindBytes(statementHandle, index, value)
    }

    /** Binds [value] as a blob of its TL serialization. */
    fun bindTlObject(index: Int, value: TLObject) {
        // The stream is sized by objectSize before the object serializes itself into it.
        val data = SerializedData(value.objectSize)
        value.serializeToStream(data)
        bindByteArray(index, data.toByteArray())
    }

    /**
     * Binds [value] from a native copy that stays bound until the returned lease is released
     * (after the step that writes it); releasing resets the statement, unbinds and frees the copy.
     */
    fun bindBlob(index: Int, value: ByteArray): BlobLease =
        BlobLease(this, index, nativeBindBlobCopy(statementHandle, index, value))

    /**
     * Called by BlobLease.release, which passes the copy it was given.
     */
    internal fun releaseBlob(index: Int, copy: Long) {
        nativeReleaseBlob(statementHandle, index, copy)
    }

    /** Frees the statement; a second call does nothing. */
    fun dispose() {
        // Zeroing the handle after finalizing makes later dispose calls do nothing, including the
        // one that comes through a cursor.
        if (statementHandle != 0L) {
            nativeFinalizeStatement(statementHandle)
            statementHandle = 0L
        }
    }

    private external fun nativeStep(handle: Long): Boolean
    private external fun nativePrepare(db: Long, sql: String): Long
    private external fun nativeReset(handle: Long)
    private external fun nativeFinalizeStatement(handle: Long)
    private external fun nativeBindLong(handle: Long, index: Int, value: Long)
    private external fun nativeBindString(handle: Long, index: Int, value: String)
    private external fun nativeBindNull(handle: Long, index: Int)
    private external fun nativeBindBytes(handle: Long, index: Int, value: ByteArray)
    private external fun nativeBindBlobCopy(handle: Long, index: Int, value: ByteArray): Long
    private external fun nativeReleaseBlob(handle: Long, index: Int, copy: Long)
}
