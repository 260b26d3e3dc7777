/*
 * Allows at most one ANR report per generation: the first stuck check records the generation, and
 * later ones are dropped until onRecovered clears it.
 */
package org.sylelin.diagnostics

class AnrGate {
    private var reportedGeneration = -1

    fun shouldReport(generation: Int, threadIsStuck: Boolean): Boolean {
        if (!threadIsStuck) return false
        if (reportedGeneration == generation) return false
        reportedGeneration = generation
        return true
    }

    fun onRecovered() {
        reportedGeneration = -1
    }
}
