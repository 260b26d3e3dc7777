package org.sylelin.search

/**
 * Shared paging and hit construction for the local search modes.
 *
 * A page tells the caller what offset to ask for next and whether more
 * matches exist.
 */
internal object SearchPaging {

    /**
     * Offset/limit paging for plain substring search. Expects up to `limit + 1` rows;
     * the extra row is proof another page exists and is never returned.
     */
    fun plain(
        offset: Int,
        fetched: List<IndexedMessage>,
        query: String,
        caseSensitive: Boolean,
        limit: Int
    ): SearchPage {
        // An extra row beyond limit shows that another page exists; with limit 20 and 21 rows
        // fetched, 20 are shown and nextOffset is offset + 20.
        val hasMore = fetched.size > limit
        val shown = if (hasMore) fetched.subList(0, limit) else fetched
        val hits = shown.map { it.substringHit(query, caseSensitive) }
        return SearchPage(hits, offset + shown.size, hasMore)
    }

    /**
     * Scan-window paging for regex search. The next offset advances by the number of
     * scanned rows, and there are more results unless the source ran out of rows (`exhausted`).
     */
    fun scanned(hits: List<SearchHit>, offset: Int, scanned: Int, exhausted: Boolean): SearchPage =
        SearchPage(hits, offset + scanned, hasMore = !exhausted)

    private fun IndexedMessage.substringHit(query: String, caseSensitive: Boolean): SearchHit {
        // A row the source returned may not contain the query itself, so the hit falls back to an
        // empty range at 0.
        val idx = text.indexOf(query, ignoreCase = !caseSensitive)
        return if (idx >= 0) SearchHit(dialogId, mid, date, text, idx, idx + query.length)
        else SearchHit(dialogId, mid, date, text, 0, 0)
    }
}
