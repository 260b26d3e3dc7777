/*
 * Runs SQLiteDatabase, its statements and its cursors on real files in the app's files directory.
 * One test writes rows in a transaction and reads them back after reopening. The other expects
 * SQLiteException from a bad prepare, a duplicate key and a nested transaction.
 */
package org.sylelin.SQLite

import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sylelin.messenger.ApplicationLoader

/** The SQLite classes over the app's native library, which the app's start (ApplicationLoader.onCreate) loads. */
@RunWith(RobolectricTestRunner::class)
class SQLiteDatabaseTest {

    private fun openDatabase(name: String): SQLiteDatabase {
        assertTrue("native library loaded", ApplicationLoader.nativeLoaded)
        val file = File(ApplicationLoader.getFilesDirFixed(), name)
        // Deleted first so each test starts from an empty database; a missing file is simply not
        // deleted.
        file.delete()
        return SQLiteDatabase(file.path)
    }

    @Test
    fun rowsWrittenThroughStatementsAreReadBackAfterReopening() {
        var db = openDatabase("roundtrip.db")
        db.executeFast("CREATE TABLE t(id INTEGER PRIMARY KEY, big INTEGER, name TEXT, data BLOB)").stepThis().dispose()
        db.beginTransaction()
        val insert = db.executeFast("INSERT INTO t VALUES(?, ?, ?, ?)")
        for (id in 1..2) {
            // requery comes before each row's binds, so the one prepared insert runs again.
            insert.requery()
            insert.bindInteger(1, id)
            // Row 2 stores 9223372036854775805, a value beyond Int range.
            insert.bindLong(2, Long.MAX_VALUE - id)
            // The escapes form one character outside the Basic Multilingual Plane, written as a
            // surrogate pair.
            insert.bindString(3, "row $id \uD83D\uDE00")
            // The lease is released in finally, after step, so the bytes stay held while the row
            // is written even if step throws; the bytes include 0 and -1.
            val lease = bindBlob(insert, 4, byteArrayOf(id.toByte(), 0, -1))
            try {
                insert.step()
            } finally {
                lease.release()
            }
        }
        insert.dispose()
        db.commitTransaction()
        db.close()

        db = SQLiteDatabase(File(ApplicationLoader.getFilesDirFixed(), "roundtrip.db").path)
        // Arguments bind in order: id >= 2 and name LIKE row% match only row 2.
        val cursor = db.queryFinalized("SELECT id, big, name, data FROM t WHERE id >= ? AND name LIKE ? ORDER BY id", 2, "row%")
        assertTrue(cursor.next())
        assertEquals(2, cursor.intValue(0))
        assertEquals(Long.MAX_VALUE - 2, cursor.longValue(1))
        assertEquals("row 2 \uD83D\uDE00", cursor.stringValue(2))
        assertArrayEquals(byteArrayOf(2, 0, -1), cursor.byteArrayValue(3))
        assertFalse(cursor.next())
        cursor.dispose()
        assertEquals(2, db.executeInt("SELECT COUNT(*) FROM t"))
        // executeInt gives null when no row comes back.
        assertNull(db.executeInt("SELECT id FROM t WHERE id = ?", 9))
        db.close()
    }

    @Test
    fun sqlErrorsRaiseSQLiteException() {
        val db = openDatabase("errors.db")
        db.executeFast("CREATE TABLE t(id INTEGER PRIMARY KEY)").stepThis().dispose()
        try {
            // The failure comes from preparing, before any step.
            db.executeFast("SELECT * FROM missing_table")
            fail("prepare of a bad statement must fail")
        } catch (e: SQLiteException) {
            assertTrue(e.message, e.message!!.contains("missing_table"))
        }
        val insert = db.executeFast("INSERT INTO t(id) VALUES(?)")
        insert.bindInteger(1, 1)
        insert.step()
        // The same id 1 again, so the second step breaks the primary key.
        insert.requery()
        insert.bindInteger(1, 1)
        try {
            insert.step()
            fail("a duplicate key must fail")
        } catch (e: SQLiteException) {
            assertTrue(e.message, e.message!!.contains("UNIQUE"))
        }
        insert.dispose()
        db.beginTransaction()
        try {
            db.beginTransaction()
            fail("a nested transaction must fail")
        } catch (e: SQLiteException) {
            // Commits the outer transaction so the database closes with none open; the count after
            // it shows that the failed duplicate left one row.
            db.commitTransaction()
        }
        assertEquals(1, db.executeInt("SELECT COUNT(*) FROM t"))
        db.close()
    }
}
