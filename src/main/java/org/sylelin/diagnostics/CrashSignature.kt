package org.sylelin.diagnostics

/**
 * Deterministic crash fingerprints + Stack Trace rendering.
 *
 * A fingerprint is `sha256` over (prefix | exception class | top frames): identical crashes
 * always map to the same value. Only code frames feed the fingerprint.
 */
internal object CrashSignature {

    /** Keep signatures readable/grouping-stable; deep tail frames add noise, not identity. */
    private const val SIGNATURE_FRAMES = 3

    /**
     * Cap on the root message used in the fingerprint; the rendered trace allows twice this, 256
     * characters.
     */
    private const val MAX_MESSAGE = 128

    private const val MAX_FRAMES_PER_CAUSE = 64
    private const val MAX_CHAIN_DEPTH = 8

    /** sha256 fingerprint of a crash: [prefix] + exception class + the top code frames. */
    fun of(prefix: String, e: Throwable): String {
        val root = rootCause(e)
        val sb = StringBuilder(96)
        sb.append(prefix).append('\n')
        sb.append(root.javaClass.name).append('\n')
        val frames = root.stackTrace
        // Only the top three frames count, so the same crash reached through different callers
        // still shares one fingerprint.
        val n = minOf(frames.size, SIGNATURE_FRAMES)
        for (i in 0 until n) sb.append(frameKey(frames[i])).append('\n')
        // With no frames the class alone would merge unrelated crashes, so the first 128
        // characters of the message stand in for identity.
        if (n == 0) sb.append(safeMessage(root))
        return Digest.sha256HexUtf8(sb.toString())
    }

    /** sha256 fingerprint of an ANR from the MAIN-thread frames. Stable across occurrences. */
    fun ofAnr(mainFrames: Array<StackTraceElement>): String {
        val sb = StringBuilder(96)
        sb.append("anr\nmain\n")
        val n = minOf(mainFrames.size, SIGNATURE_FRAMES)
        for (i in 0 until n) sb.append(frameKey(mainFrames[i])).append('\n')
        return Digest.sha256HexUtf8(sb.toString())
    }

    /**
     * Renders the Stack Trace in `printStackTrace`-like form with the `Caused by:` chain.
     * Bounded: at most 64 frames per cause and 8 causes, with `Caused by` loop protection.
     */
    fun renderStackTrace(e: Throwable?): String {
        val sb = StringBuilder(2048)
        var cur: Throwable? = e
        var depth = 0
        val seen = ArrayList<Throwable>(MAX_CHAIN_DEPTH)
        while (cur != null && depth < MAX_CHAIN_DEPTH) {
            // Identity comparison, since a Throwable's equals could be overridden; a cause cycle
            // would otherwise repeat until the depth cap.
            if (seen.any { it === cur }) break // chain loop protection
            seen.add(cur)
            if (depth > 0) sb.append("Caused by: ")
            sb.append(cur.javaClass.name)
            cur.message?.let { sb.append(": ").append(it.take(MAX_MESSAGE * 2)) }
            sb.append('\n')
            val frames = cur.stackTrace
            val n = minOf(frames.size, MAX_FRAMES_PER_CAUSE)
            for (i in 0 until n) sb.append("\tat ").append(frames[i]).append('\n')
            cur = cur.cause
            depth++
        }
        return sb.toString()
    }

    /**
     * Deepest cause in the chain (following [Throwable.getCause]), bounded to a finite depth.
     * Walks forward only; the explicit bound guarantees termination.
     */
    fun rootCause(e: Throwable): Throwable {
        var cur = e
        var i = 0
        while (i < MAX_CHAIN_DEPTH) {
            val c = cur.cause ?: break
            // Only a direct self-cause is caught here; longer cycles stop at the eight-step bound
            // instead.
            if (c === cur) break // self-cause guard
            cur = c
            i++
        }
        return cur
    }

    /**
     * Line numbers are left out so the fingerprint survives edits that only shift lines.
     */
    private fun frameKey(f: StackTraceElement): String = "${f.className}.${f.methodName}"

    /**
     * Reading message can run overridden code that throws; a failure here must not break crash
     * handling.
     */
    private fun safeMessage(e: Throwable): String = try {
        e.message?.take(MAX_MESSAGE) ?: ""
    } catch (_: Throwable) {
        ""
    }
}
