package org.sylelin.diagnostics

/** Jeden wpis bufora. [source] to tag loggera. */
data class LogRecord(
    val atMs: Long,
    val level: LogLevel,
    val source: String,
    val text: String,
)
