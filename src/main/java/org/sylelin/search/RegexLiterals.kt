package org.sylelin.search

/**
 * Literal-prefilter extraction for regex message search.
 *
 * A literal that every match must contain lets a cheap LIKE prefilter narrow the candidate rows,
 * while the exact regex still makes the final decision. Never return a required literal when the
 * expression can take a non-literal branch.
 *
 * Only a fragment provably required from the entire pattern is eligible. Returning any wrong literal
 * silently hides true matches.
 */
object RegexLiterals {

    // Unescaped regex metacharacters; each one ends the current literal run.
    private val META = setOf('.', '*', '+', '?', '(', ')', '[', ']', '{', '}', '|', '^', '$')

    /**
     * End index (exclusive) of an inline flag group `(?flags)` starting at [from], or -1 when there
     * is none there. Scoped `(?i:` groups and named groups are not treated as flag groups.
     */
    private fun flagGroupEnd(pattern: String, from: Int): Int {
        if (from + 1 >= pattern.length || pattern[from] != '(' || pattern[from + 1] != '?') return -1
        var i = from + 2
        var sawFlag = false
        while (i < pattern.length) {
            val c = pattern[i]
            // A bare `(?)` with no flag letters, such as `(?-)`, is not counted as a flag group.
            if (c == ')') return if (sawFlag) i + 1 else -1
            // A `:` marks a scoped group `(?i:...)` whose flags apply only inside it, so it is not
            // stripped as a leading flag group.
            if (c == ':' || c == '<' || "idmsuxU-".indexOf(c) < 0) return -1
            if (c != '-') sawFlag = true
            i++
        }
        return -1
    }

    /** Inline flags at the front of [pattern] (e.g. `(?i)`), as a [java.util.regex.Pattern] bitmask. */
    fun inlineFlags(pattern: String): Int {
        var flags = 0
        var from = 0
        while (true) {
            val end = flagGroupEnd(pattern, from)
            if (end < 0) break
            var i = from + 2
            // The loop stops before the closing parenthesis; other letters such as m or s are
            // accepted but add no bit here.
            while (i < end - 1) {
                when (pattern[i]) {
                    'i' -> flags = flags or java.util.regex.Pattern.CASE_INSENSITIVE
                    'd' -> flags = flags or java.util.regex.Pattern.UNIX_LINES
                    'U' -> flags = flags or java.util.regex.Pattern.UNICODE_CHARACTER_CLASS
                }
                i++
            }
            from = end
        }
        return flags
    }

    /** Removes every leading inline flag group from [pattern]. */
    fun stripInlineFlags(pattern: String): String {
        var from = 0
        while (true) {
            val end = flagGroupEnd(pattern, from)
            if (end < 0) return pattern.substring(from)
            from = end
        }
    }

    /**
     * Returns the longest literal substring guaranteed to occur in every match of [pattern], or null
     * when there is none of at least three characters or the pattern has a top-level alternation.
     */
    fun longestLiteral(pattern: String): String? {
        val p = stripInlineFlags(pattern)

        var best = StringBuilder()
        var run = StringBuilder()
        var inClass = 0
        var i = 0
        var finished = false

        fun flush() {
            if (run.length > best.length) best = StringBuilder(run)
            run.setLength(0)
        }

        fun lit(c: Char) {
            // Inside a group nothing is collected, because a group may be optional, repeated or
            // alternated.
            if (inClass == 0) run.append(c)
        }

        while (i < p.length && !finished) {
            val c = p[i]
            when {
                c == '\\' -> {
                    val d = p.getOrNull(i + 1)
                    when {
                        d == null -> flush()
                        d == 'Q' -> {
                            i += 2
                            var ok = false
                            while (i < p.length) {
                                if (p[i] == '\\' && p.getOrNull(i + 1) == 'E') { i += 2; ok = true; break }
                                lit(p[i]); i++
                            }
                            if (!ok) flush()
                            continue
                        }
                        // An escaped letter or digit is a class, back-reference or anchor such as
                        // \d or \b, so it ends the run; an escaped symbol is literal.
                        isAsciiLetterOrDigit(d) -> { flush(); i = escapeEnd(p, i); continue }
                        else -> lit(d)
                    }
                    i += 2
                    continue
                }
                c == '(' -> { flush(); inClass++ }
                c == ')' -> { if (inClass > 0) inClass-- }
                // Only an alternation outside every group stops the scan; one inside a group is
                // covered by the group being excluded.
                c == '|' -> { if (inClass == 0) finished = true }
                c == '[' -> {
                    flush()
                    var j = i + 1
                    // A `]` right after `[` or `[^` is a member of the class, not its end.
                    if (j < p.length && p[j] == '^') j++
                    if (j < p.length && p[j] == ']') j++
                    while (j < p.length) {
                        if (p[j] == '\\') { j += 2; continue }
                        if (p[j] == ']') break
                        j++
                    }
                    i = j
                }
                // `?` and `*` let the preceding character be absent, so it is removed from the
                // run; for example in "abcd?" only "abc" counts.
                c == '?' || c == '*' -> { if (run.isNotEmpty()) run.setLength(run.length - 1); flush() }
                c == '{' -> {
                    var j = i + 1
                    val spec = StringBuilder()
                    while (j < p.length && p[j] != '}') { spec.append(p[j]); j++ }
                    val min = spec.toString().substringBefore(',').trim().toIntOrNull()
                    if (min != null && j < p.length) {
                        // `{0,n}` makes the previous character optional like `?`; a positive
                        // minimum keeps it, so "abc{2}" keeps "abc" for the prefilter.
                        if (min == 0 && run.isNotEmpty()) run.setLength(run.length - 1)
                        flush()
                        i = j + 1
                        continue
                    } else {
                        // A `{` not followed by a numeric repeat count and a closing `}` is taken
                        // literally.
                        lit(c)
                    }
                }
                c in META -> flush()
                else -> lit(c)
            }
            i++
        }

        // A top-level alternation means no single literal is required.
        if (finished) return null
        flush()
        return if (best.length >= 3) best.toString() else null
    }

    /**
     * Escapes [literal] as a `LIKE '%...%'` pattern (`%`, `_`, `\` for ESCAPE '\'), wrapping it as a
     * substring match.
     */
    fun likePatternFor(literal: String): String {
        val sb = StringBuilder(literal.length + 2)
        sb.append('%')
        for (ch in literal) {
            // Each of these characters is prefixed with a backslash; this matches SQL only when
            // the query declares ESCAPE '\'.
            if (ch == '%' || ch == '\\' || ch == '_') sb.append('\\')
            sb.append(ch)
        }
        sb.append('%')
        return sb.toString()
    }

    /** Index just past the escape that starts with the backslash at [from], argument included. */
    private fun escapeEnd(p: String, from: Int): Int {
        var j = from + 2
        fun skipTo(close: Char) { while (j < p.length && p[j] != close) j++; j++ }
        fun digitAt(k: Int, max: Char): Boolean { val ch = p.getOrNull(k); return ch != null && ch in '0'..max }
        when (p[from + 1]) {
            'p', 'P' -> if (p.getOrNull(j) == '{') skipTo('}') else j++
            'N' -> if (p.getOrNull(j) == '{') skipTo('}')
            'k' -> if (p.getOrNull(j) == '<') skipTo('>')
            'x' -> if (p.getOrNull(j) == '{') skipTo('}') else j += 2
            'u' -> j += 4
            'c' -> j++
            '0' -> { var n = 0; while (n < 3 && digitAt(j, '7')) { j++; n++ } }
            in '1'..'9' -> while (digitAt(j, '9')) j++
        }
        return minOf(j, p.length)
    }

    private fun isAsciiLetterOrDigit(c: Char): Boolean {
        return c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9'
    }
}
