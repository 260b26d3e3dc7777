package org.sylelin.diagnostics

/** Severity of a log line in the [LogRing]; [weight] orders them, [tag] is the one-letter form in a log tail. */
enum class LogLevel(val weight: Int, val tag: String) {
    INFO(1, "I"),
    WARN(2, "W"),
    ERROR(3, "E"),
}
