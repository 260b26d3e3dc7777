package org.sylelin.SQLite

/** An error reported by SQLite (open, prepare, bind or step); the message is SQLite's own text. */
class SQLiteException(message: String?) : Exception(message)
