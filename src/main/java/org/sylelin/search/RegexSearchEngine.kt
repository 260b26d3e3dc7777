/*
 * Runs a regex over messages from Source and returns one page of matches at a time. search
 * compiles the pattern and fetches batches from offset, with an optional LIKE prefilter. It tests
 * each text with find until it has limit hits, has scanned maxScanned rows or the source runs out.
 * The next offset counts rows scanned, not hits, and snippet trims a hit's text around its match.
 */
package org.sylelin.search

import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

class RegexSearchEngine(private val source: Source) {

    interface Source {
        fun fetch(likePattern: String?, fromOffset: Int, limit: Int): List<IndexedMessage>
    }

    data class Page(
        val hits: List<SearchHit>,
        private val scanned: Int,
        val nextOffset: Int,
        val hasMore: Boolean,
    )

    sealed class Result {
        data class Ok(val page: Page) : Result()
        data class Invalid(val error: String) : Result()
    }

    fun search(
        regex: String,
        caseSensitive: Boolean,
        limit: Int,
        offset: Int = 0,
        batchSize: Int = 500,
        maxScanned: Int = 200_000
    ): Result {
        // UNICODE_CASE makes case-insensitive matching fold non-ASCII letters as well.
        val baseFlags = if (caseSensitive) 0 else (Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val inlineFlags = RegexLiterals.inlineFlags(regex)
        val flags = baseFlags or inlineFlags
        val pattern = try {
            Pattern.compile(regex, flags)
        } catch (e: PatternSyntaxException) {
            // A syntax error is returned as Invalid instead of being thrown.
            return Result.Invalid(e.description ?: "invalid pattern")
        }

        val required = RegexLiterals.longestLiteral(regex)
        // like stays null, which means no prefilter, when there is no required literal or when
        // case-insensitive matching meets a non-ASCII literal.
        val like = if (required != null) {
            // Case-insensitive matching is only prefiltered on ASCII-only literals.
            if ((!caseSensitive || (inlineFlags and Pattern.CASE_INSENSITIVE) != 0 || regex.contains("(?i")) &&
                !required.all { it < '\u0080' }) null else RegexLiterals.likePatternFor(required)
        } else null

        val hits = ArrayList<SearchHit>()
        var scanned = 0
        var exhausted = false

        while (hits.size < limit && scanned < maxScanned) {
            val batchStart = scanned
            val batch = source.fetch(like, offset + scanned, batchSize)
            // A short or empty batch means no rows remain after it.
            if (batch.isEmpty() || batch.size < batchSize) {
                exhausted = true
            }

            for (msg in batch) {
                val m = pattern.matcher(msg.text)
                if (m.find()) {
                    hits.add(SearchHit(msg.dialogId, msg.mid, msg.date, msg.text, m.start(), m.end()))
                }
                // Every row examined counts, matched or not, so the next page resumes right after
                // it.
                scanned++
                if (hits.size >= limit || scanned >= maxScanned) break
            }
            // An early break left rows of this batch unscanned, so more may remain: if the limit
            // is reached at row 100 of a short 300-row batch, hasMore stays true.
            if (scanned - batchStart < batch.size) {
                exhausted = false
            }
            if (exhausted) {
                break
            }
        }

        val page = SearchPaging.scanned(hits, offset, scanned, exhausted)
        return Result.Ok(Page(hits, scanned, page.nextOffset, page.hasMore))
    }

    companion object {
        fun snippet(text: String, start: Int, end: Int, context: Int = 60): Triple<String, Int, Int> {
            // Example: with length 200, start 100 and end 105, from is 40 and to is 165, both
            // ellipses are added, shift is 1 and the returned offsets are 61 and 66.
            val s = start.coerceIn(0, text.length)
            val e = end.coerceIn(s, text.length)
            val from = (s - context).coerceAtLeast(0)
            val to = (e + context).coerceAtMost(text.length)
            val sb = StringBuilder()
            if (from > 0) sb.append('…')
            sb.append(text, from, to)
            if (to < text.length) sb.append('…')
            val shift = if (from > 0) 1 else 0
            return Triple(sb.toString(), s - from + shift, e - from + shift)
        }
    }
}
