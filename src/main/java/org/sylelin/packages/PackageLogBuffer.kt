package org.sylelin.packages

/**
 * Bounded, in-memory ring of verb-tagged lines behind `PackageLog`; the oldest
 * lines are dropped once [capacity] is reached.
 */
internal class PackageLogBuffer(private val capacity: Int = 2000) {

    companion object

    data class Entry(private val id: String, private val line: String)

    private val lock = Any()
    private val lines = ArrayDeque<Entry>()

    /** Append one line tagged with the verb it belongs to (e.g. "store"). */
    fun append(verb: String, line: String) {
        synchronized(lock) {
            while (lines.size >= capacity) {
                lines.removeFirst()
            }
            lines.addLast(Entry(verb, line))
        }
    }
}
