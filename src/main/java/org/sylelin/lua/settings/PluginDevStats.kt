/*
 * Holds one plugin's developer metrics and a log of at most 50 lines. recordMetrics overwrites the
 * latest heap, CPU and call figures, and strikes can only be reset here.
 */
package org.sylelin.lua.settings

class PluginDevStats {

    private val lines = ArrayDeque<String>()
    private val strikeTimes = ArrayDeque<Long>()

    var heapKb: Long = 0; private set
    var cpuMs: Long = 0; private set
    var calls: Long = 0; private set
    var strikes: Int = 0; private set

    /**
     * Returns a copy, so later add or clear calls don't change a list a caller already holds.
     */
    fun log(): List<String> = lines.toList()

    fun add(line: String) {
        // Keep at most 50 log lines, dropping the oldest.
        while (lines.size >= 50) lines.removeFirst()
        lines.addLast(line)
    }

    fun clearLog() = lines.clear()

    fun recordMetrics(heapKb: Long, cpuMs: Long, calls: Long) {
        this.heapKb = heapKb
        this.cpuMs = cpuMs
        this.calls = calls
    }

    fun clearStrikes() {
        strikes = 0
        strikeTimes.clear()
    }

    companion object
}
