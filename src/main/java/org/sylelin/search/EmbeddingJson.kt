package org.sylelin.search

/**
 * JSON request building and response parsing for an OpenAI-style embeddings API,
 * done by hand without a JSON library.
 *
 * Responses are scanned for each "embedding" key; the array that follows it is
 * walked by bracket depth (skipping string literals, so a value like "(v2) ]"
 * can't corrupt depth) to its own matching close before the next key is sought.
 * Error bodies carry a "message", which is surfaced by [parseError].
 */
object EmbeddingJson {

    /**
     * Minimal JSON string escaper (quotes, backslashes, control chars).
     * Everything else is emitted raw.
     */
    fun escape(s: String): String {
        val b = StringBuilder(s.length + 8)
        for (ch in s) when (ch) {
            '"' -> b.append("\\\"")
            '\\' -> b.append("\\\\")
            '\n' -> b.append("\\n")
            '\r' -> b.append("\\r")
            '\t' -> b.append("\\t")
            '\b' -> b.append("\\b")
            else -> if (ch.code < 0x20) b.append("\\u%04x".format(ch.code))
            else b.append(ch)
        }
        return b.toString()
    }

    /**
     * The `/embeddings` request body for a batch of inputs:
     * `{"model":M,"input":[..],"encoding_format":"float"[,"dimensions":N]}`.
     * Pass 0 as [dimensions] to omit it.
     */
    fun buildRequest(model: String, inputs: List<String>, dimensions: Int): String {
        val b = StringBuilder(256)
        b.append("{\"model\":\"").append(escape(model)).append("\",\"input\":[")
        inputs.forEachIndexed { i, s ->
            if (i > 0) b.append(',')
            b.append('"').append(escape(s)).append('"')
        }
        b.append("],\"encoding_format\":\"float\"")
        // A value of zero or below omits the field, leaving the dimension count to the service.
        if (dimensions > 0) b.append(",\"dimensions\":").append(dimensions)
        b.append('}')
        return b.toString()
    }

    /**
     * Parse a `/embeddings` response into one vector per "embedding" key, in
     * order of appearance. Each key names exactly one array; the walk finds that
     * array's matching close bracket by depth (string-aware) and continues
     * seeking from there. Throws [IllegalStateException] when no vector is found
     * (the message carries [parseError] of the body) or a token isn't a float.
     */
    fun parseEmbeddings(body: String): List<FloatArray> {
        val vectors = ArrayList<FloatArray>()
        var cursor = 0
        while (true) {
            val key = body.indexOf("\"embedding\"", cursor)
            if (key < 0) break
            // The bracket search starts past the 11-character key "embedding" with its quotes, so
            // the key text itself is never rescanned.
            val open = body.indexOf('[', key + 11)
            if (open < 0) break
            val close = findArrayEnd(body, open)
            if (close < 0) break
            val v = parseFloatArray(body, open + 1, close)
            vectors.add(v)
            // Seeking resumes after this array's close, so numbers inside it can never be mistaken
            // for a later key.
            cursor = close + 1
        }
        // Zero vectors means the body was probably an error payload, so its message is put into
        // the exception.
        if (vectors.isEmpty()) {
            error("no embeddings in response: ${parseError(body)}")
        }
        return vectors
    }

    /**
     * The index of the `]` closing the array whose `[` sits at [open], or -1
     * if unbalanced. Depth bookkeeping runs only outside JSON string literals.
     */
    private fun findArrayEnd(s: String, open: Int): Int {
        var i = open
        var depth = 0
        var inString = false
        while (i < s.length) {
            val c = s[i]
            when {
                inString -> when (c) {
                    '\\' -> i++                       // skip the escaped char
                    '"' -> inString = false
                }
                // A quote outside a string opens one, and brackets inside it then leave depth
                // unchanged.
                c == '"' -> inString = true
                c == '[' -> depth++
                c == ']' -> { depth--; if (depth == 0) return i }
            }
            i++
        }
        return -1
    }

    /** Lenient float-array walk (tokens split on commas/spaces); throws if a token isn't a float. */
    private fun parseFloatArray(s: String, from: Int, to: Int): FloatArray {
        val out = ArrayList<Float>(256)
        var i = from
        while (i < to) {
            val c = s[i]
            if (c == '\t' || c == '\n' || c == '\r' || c == ' ' || c == ',') {
                i++
                continue
            }
            val start = i
            // A token ends at a comma, space or bracket; for "0.5,-1e-3" the tokens are "0.5" and
            // "-1e-3". Tabs and newlines end no token and would be passed to toFloat.
            while (i < to && s[i] != ',' && s[i] != ' ' && s[i] != ']') i++
            try {
                out.add(s.substring(start, i).toFloat())
            } catch (e: NumberFormatException) {
                // A NumberFormatException becomes an IllegalStateException carrying the raw token.
                error("bad float in embedding: ${s.substring(start, i)}")
            }
        }
        return out.toFloatArray()
    }

    /** The first "message" string value in a response body; first 200 chars of the raw body otherwise. */
    fun parseError(body: String): String {
        val key = body.indexOf("\"message\"")
        if (key < 0) return body.take(200)
        // The colon search starts past the 9-character quoted key "message".
        val colon = body.indexOf(':', key + 9)
        if (colon < 0) return body.take(200)
        var i = colon + 1
        while (i < body.length && body[i].isWhitespace()) i++
        if (i >= body.length || body[i] != '"') return body.take(200)
        val out = StringBuilder()
        i++
        while (i < body.length) {
            val c = body[i]
            // A backslash as the very last character is appended as is, not treated as an escape.
            if (c == '\\' && i + 1 < body.length) {
                when (body[i + 1]) {
                    'n' -> out.append('\n')
                    't' -> out.append('\t')
                    'r' -> out.append('\r')
                    else -> out.append(body[i + 1])
                }
                i += 2
                continue
            }
            if (c == '"') break
            out.append(c)
            i++
        }
        // An empty message string falls back to the raw body prefix.
        return out.toString().ifEmpty { body.take(200) }
    }
}
