package org.sylelin.search

/** A page of results plus the offset to request the next page and whether one exists. */
data class SearchPage(
    val hits: List<SearchHit>,
    val nextOffset: Int,
    val hasMore: Boolean
)
