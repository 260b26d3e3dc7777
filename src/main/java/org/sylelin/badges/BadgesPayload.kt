/*
 * Extracts badge data from JSON text without a JSON library. It finds a section by its key, cuts
 * out objects and arrays with string-aware bracket matching, and runs regexes over those slices.
 * parseUsers merges the per-id objects of "badges_v2" with the id-to-kind pairs of "badges", and
 * v2 wins. parseOfficialChats reads negative v2 ids that carry an "official" grant. Every kind
 * passes isValidKind. parseMaxAgeSeconds separately reads a cache lifetime from a header value.
 */
package org.sylelin.badges

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Regex-based parser for the badges JSON payload; fields it does not know are
 * skipped. All kinds and titles are free-form data.
 */
object BadgesPayload {

    /**
     * A kind is 1 to 32 characters of lowercase letters, digits or underscore, so "dev" passes
     * while "Dev" and "" fail.
     */
    private val KIND_PATTERN = Pattern.compile("^[a-z0-9_]{1,32}$")
    /**
     * A v1 entry is a quoted unsigned id and a quoted value with no quote inside it. Ids up to 20
     * digits can exceed Long, which throws at toLong.
     */
    private val ENTRY_PATTERN = Pattern.compile("\"(\\d{1,20})\"\\s*:\\s*\"([^\"]*)\"")
    /**
     * A signed id key followed by an opening brace, so negative chat ids match too.
     */
    private val USER_OBJ_PATTERN = Pattern.compile("\"(-?\\d{1,20})\"\\s*:\\s*\\{")
    /**
     * A template: String.format puts the key in place of %s. The value may contain backslash
     * escapes, which unescape decodes later.
     */
    private val STRING_FIELD = Pattern.compile("\"%s\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
    private val INT_FIELD = Pattern.compile("\"%s\"\\s*:\\s*(-?\\d+)")
    private val MAX_AGE_PATTERN = Pattern.compile("max-age\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE)

    /**
     * 86400 seconds, one day.
     */
    const val DEFAULT_MAX_AGE_SECONDS = 24 * 60 * 60

    @JvmStatic
    fun isValidKind(kind: String?): Boolean =
        kind != null && KIND_PATTERN.matcher(kind).matches()

    /** Schema v1 only ("badges" section). */
    @JvmStatic
    fun parse(body: String?): Map<Long, String> {
        if (body.isNullOrEmpty()) return emptyMap()
        // The closing quote in the pattern keeps "badges_v2" from matching. The colon-brace
        // requirement skips the "badges": [ arrays inside v2 user objects.
        val section = Pattern.compile("\"badges\"\\s*:\\s*\\{").matcher(body)
        if (!section.find()) return emptyMap()
        val start = body.indexOf('{', section.start())
        if (start < 0) return emptyMap()
        val end = findMatchingBrace(body, start)
        if (end < 0) return emptyMap()
        val result = LinkedHashMap<Long, String>()
        // Only entries inside the "badges" object are scanned, but nested content in it is scanned
        // as well.
        val matcher = ENTRY_PATTERN.matcher(body.substring(start, end + 1))
        while (matcher.find()) {
            val kind = matcher.group(2)
            if (isValidKind(kind)) {
                try {
                    // If an id repeats, the later kind overwrites the earlier one, and the id
                    // keeps its first insertion position.
                    result[matcher.group(1)!!.toLong()] = kind
                } catch (ignored: NumberFormatException) {
                }
            }
        }
        return result
    }

    /** Unified parser: badges_v2 entries win; v1-only entries are merged in.
     *  Negative ids (chats) are left out of the user map. */
    @JvmStatic
    fun parseUsers(body: String?): Map<Long, UserBadges> {
        val result = LinkedHashMap<Long, UserBadges>()
        if (body == null || body.isEmpty()) return result
        for ((id, ub) in parseV2(body)) {
            // Negative ids belong to chats and are read by parseOfficialChats.
            if (id < 0) continue
            result[id] = ub
        }
        for ((id, kind) in parse(body)) {
            if (!result.containsKey(id)) {
                // A v1-only user gets one synthesized grant of that kind at tier 1, with no title
                // or asset.
                result[id] = UserBadges(listOf(Grant(kind, 1, null, null)), kind, 1)
            }
        }
        return result
    }

    /** Chat-side data for "official" badges (negative-id lines). */
    @JvmStatic
    fun parseOfficialChats(body: String?): Set<Long> {
        if (body.isNullOrEmpty()) return emptySet()
        val result = HashSet<Long>()
        for ((id, ub) in parseV2(body)) {
            // Negating maps a key like "-123" to chat 123. Positive user ids become negative and
            // fail the chatId > 0 check.
            val chatId = -id
            if (chatId > 0 && ub.grants?.any { it.kind == "official" } == true) result.add(chatId)
        }
        return result
    }

    private fun parseV2(body: String): Map<Long, UserBadges> {
        val result = LinkedHashMap<Long, UserBadges>()
        val section = body.indexOf("\"badges_v2\"")
        if (section < 0) return result
        // 11 is the length of the quoted key "badges_v2", so the brace search starts just after
        // it.
        val start = body.indexOf('{', section + 11)
        if (start < 0) return result
        val end = findMatchingBrace(body, start)
        if (end <= 0) return result
        val content = body.substring(start, end + 1)
        val matcher = USER_OBJ_PATTERN.matcher(content)
        while (matcher.find()) {
            // The regex match ends on the object's opening brace, so searching from the match
            // start finds that brace.
            val objStart = content.indexOf('{', matcher.start())
            val objEnd = findMatchingBrace(content, objStart)
            // An unbalanced object is skipped, and find resumes right after the match.
            if (objEnd < 0) continue
            val id = try {
                matcher.group(1)!!.toLong()
            } catch (ignored: NumberFormatException) {
                continue
            }
            parseUserObject(content.substring(objStart, objEnd + 1))?.let { result[id] = it }
            // Moving the region past the object keeps ids nested inside a user object from being
            // read as user keys.
            matcher.region(objEnd + 1, content.length)
        }
        return result
    }

    private fun parseUserObject(obj: String): UserBadges? {
        val grants = ArrayList<Grant>()
        val badgesIdx = obj.indexOf("\"badges\"")
        if (badgesIdx >= 0) {
            val arrStart = obj.indexOf('[', badgesIdx)
            val arrEnd = if (arrStart >= 0) findMatching(obj, arrStart, '[', ']') else -1
            if (arrEnd > 0) {
                val arr = obj.substring(arrStart, arrEnd + 1)
                var pos = 0
                while (true) {
                    val objStart = arr.indexOf('{', pos)
                    if (objStart < 0) break
                    val objEnd = findMatchingBrace(arr, objStart)
                    if (objEnd < 0) break
                    pos = objEnd + 1
                    // Each brace-balanced object in the array is one candidate grant, and grants
                    // with an invalid kind are dropped.
                    parseGrant(arr.substring(objStart, pos))?.let { grants.add(it) }
                }
            }
        }
        // With no valid grants the id gets no v2 entry, so parseUsers can still fill it from v1
        // data.
        if (grants.isEmpty()) return null
        // Falls back to the first grant's kind when "selected" is missing or invalid.
        val selectedKind = stringField(obj, "selected")
            .takeIf { isValidKind(it) } ?: grants[0].kind
        // selected_tier is not clamped here, and selected() falls back when no grant has that
        // tier.
        val selectedTier = intField(obj, "selected_tier", 1)
        return UserBadges(grants, selectedKind, selectedTier)
    }

    private fun parseGrant(obj: String): Grant? {
        val kind = stringField(obj, "kind")
        if (!isValidKind(kind)) return null
        var tier = intField(obj, "tier", 1)
        // A tier outside 1..100, such as 0 or 250, becomes 1.
        if (tier < 1 || tier > 100) tier = 1
        return Grant(requireNotNull(kind), tier, nullableStringField(obj, "title"), nullableStringField(obj, "asset_url"))
    }

    private fun stringField(obj: String, key: String): String? {
        // The key is put into the regex without quoting, and every caller passes a fixed word.
        val matcher = Pattern.compile(String.format(STRING_FIELD.pattern(), key)).matcher(obj)
        return if (matcher.find()) unescape(matcher.group(1)) else null
    }

    /** `"key": "value"` or `"key": null` -> null. */
    private fun nullableStringField(obj: String, key: String): String? {
        val matcher = Pattern.compile("\"$key\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|null)")
            .matcher(obj)
        // Group 2 is null when the value is the literal null.
        if (!matcher.find() || matcher.group(2) == null) return null
        return unescape(matcher.group(2))
    }

    private fun intField(obj: String, key: String, def: Int): Int {
        val matcher = Pattern.compile(String.format(INT_FIELD.pattern(), key)).matcher(obj)
        if (!matcher.find()) return def
        return try {
            matcher.group(1)!!.toInt()
        } catch (ignored: NumberFormatException) {
            def
        }
    }

    private fun unescape(raw: String?): String? {
        // Decodes JSON backslash escapes, including four-digit hex escapes.
        if (raw == null || raw.indexOf('\\') < 0) return raw
        val sb = StringBuilder(raw.length)
        var i = 0
        while (i < raw.length) {
            val c = raw[i]
            if (c == '\\' && i + 1 < raw.length) {
                i++
                when (val e = raw[i]) {
                    'n' -> sb.append('\n')
                    'r' -> sb.append('\r')
                    't' -> sb.append('\t')
                    'b' -> sb.append('\b')
                    'f' -> sb.append('\u000C')
                    'u' -> {
                        if (i + 4 < raw.length) {
                            try {
                                sb.append(raw.substring(i + 1, i + 5).toInt(16).toChar())
                                // This skips the four digits, and the i++ below moves past the
                                // last one.
                                i += 4
                            } catch (ignored: NumberFormatException) {
                                // With bad hex only the 'u' is appended, and the following
                                // characters are copied as plain text.
                                sb.append(e)
                            }
                        } else {
                            // A trailing lone backslash never enters this branch because of the i
                            // + 1 check, so it is copied as is.
                            sb.append(e)
                        }
                    }
                    else -> sb.append(e)
                }
                i++
                continue
            }
            sb.append(c)
            i++
        }
        return sb.toString()
    }

    /** Parses `Cache-Control: max-age=N`, falling back to [fallback]. */
    @JvmStatic
    fun parseMaxAgeSeconds(cacheControl: String?, fallback: Int): Int {
        if (cacheControl.isNullOrEmpty()) return fallback
        val m = MAX_AGE_PATTERN.matcher(cacheControl)
        if (m.find()) {
            try {
                val value = m.group(1)!!.toLong()
                // Values above Int.MAX_VALUE, and numbers too long for Long, fall back.
                if (value in 0..Int.MAX_VALUE.toLong()) return value.toInt()
            } catch (ignored: NumberFormatException) {
            }
        }
        return fallback
    }

    private fun findMatchingBrace(s: String, start: Int) = findMatching(s, start, '{', '}')

    /** Index of the bracket matching s[start] (string-aware); -1 if unbalanced. */
    private fun findMatching(s: String, start: Int, open: Char, close: Char): Int {
        // s[start] should be the open bracket, which makes depth 1. Only the given bracket pair is
        // counted, and brackets inside quoted strings are ignored.
        var depth = 0
        var inString = false
        var i = start
        while (i < s.length) {
            val c = s[i]
            if (inString) {
                // After a backslash the next character is skipped, so an escaped quote does not
                // end the string.
                if (c == '\\') i++ else if (c == '"') inString = false
            } else {
                when (c) {
                    '"' -> inString = true
                    open -> depth++
                    close -> {
                        depth--
                        if (depth == 0) return i
                    }
                }
            }
            i++
        }
        return -1
    }

    /**
     * A single badge. When it comes from parseGrant, its kind is valid and its tier is within
     * 1..100.
     */
    class Grant(
        @JvmField val kind: String,
        @JvmField val tier: Int,
        @JvmField val title: String?,
        @JvmField val assetUrl: String?,
    )

    /** A user's grants together with the selected kind and tier. */
    class UserBadges(
        @JvmField val grants: List<Grant>?,
        @JvmField val selectedKind: String,
        @JvmField val selectedTier: Int,
    ) {
        /** Exact (kind, tier) match, then any grant of the selected kind, then the first grant. */
        fun selected(): Grant? {
            // For example, with grants (dev,1) and (dev,3) and a selection of dev at tier 2, there
            // is no exact match, so (dev,1) is returned.
            if (grants.isNullOrEmpty()) return null
            grants.firstOrNull { it.kind == selectedKind && it.tier == selectedTier }?.let { return it }
            grants.firstOrNull { it.kind == selectedKind }?.let { return it }
            return grants[0]
        }
    }
}
