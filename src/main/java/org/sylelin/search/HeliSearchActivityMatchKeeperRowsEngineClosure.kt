package org.sylelin.search

/**
 * A [RegexSearchEngine.Source] over an already-decoded row list; [fetch] is a
 * plain offset slice of that list.
 */
class HeliSearchActivityMatchKeeperRowsEngineClosure internal constructor(
    private val decoded: ArrayList<IndexedMessage>
) : RegexSearchEngine.Source {

    override fun fetch(keyword: String?, start: Int, count: Int): List<IndexedMessage> {
        // A start past the end yields an empty page instead of a subList exception.
        if (start >= decoded.size) return emptyList()
        // The returned list is a view of decoded, so later changes to decoded show through it.
        return decoded.subList(start, (start + count).coerceAtMost(decoded.size))
    }
}
