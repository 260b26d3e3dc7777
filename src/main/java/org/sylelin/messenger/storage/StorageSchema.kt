/*
 * Creates the four keeper tables with one prepared statement each, stepped once and disposed at
 * once so no statement stays open. The uid column leads every primary key, so rows stored under
 * different uid values never replace one another. Because of IF NOT EXISTS, a table that is
 * already present keeps its columns, and changing a definition here doesn't alter existing
 * databases.
 */
package org.sylelin.messenger.storage

import org.sylelin.SQLite.SQLiteDatabase

/** Table definitions shared by the app's databases. */
object StorageSchema {

    /**
     * The message keeper's tables (heli_keeper.db), created when missing. The keys are what its
     * REPLACE writes overwrite: one deleted copy per message, one row per edit revision, and one
     * row per last-seen or read moment of a peer (so those two stay logs).
     */
    @JvmStatic
    fun createKeeperTables(db: SQLiteDatabase) {
        db.executeFast("CREATE TABLE IF NOT EXISTS deleted_messages(uid INTEGER, mid INTEGER, dialog_id INTEGER, data BLOB, deleted_at INTEGER, PRIMARY KEY(uid, dialog_id, mid))").stepThis().dispose()
        db.executeFast("CREATE TABLE IF NOT EXISTS edit_revisions(uid INTEGER, mid INTEGER, dialog_id INTEGER, data BLOB, edit_date INTEGER, seq INTEGER, PRIMARY KEY(uid, dialog_id, mid, seq))").stepThis().dispose()
        db.executeFast("CREATE TABLE IF NOT EXISTS last_seen(uid INTEGER, user_id INTEGER, seen_at INTEGER, online_ts INTEGER, kind TEXT, PRIMARY KEY(uid, user_id, seen_at))").stepThis().dispose()
        db.executeFast("CREATE TABLE IF NOT EXISTS read_events(uid INTEGER, peer_user_id INTEGER, max_id INTEGER, read_at INTEGER, PRIMARY KEY(uid, peer_user_id, max_id))").stepThis().dispose()
    }
}
