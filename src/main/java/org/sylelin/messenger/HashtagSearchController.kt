/*
 * Keeps one account's recent-hashtag list and per-search-type result lists, one instance per
 * account slot, created on first request. The list is loaded once from the account's main settings
 * as newline-joined text. Each putToHistory writes the whole list back.
 */
package org.sylelin.messenger

/**
 * One account's hashtag searches: the recent hashtags (kept in the account's settings) and the
 * results found per search type.
 */
class HashtagSearchController private constructor(@JvmField val currentAccount: Int) {
    @JvmField val history = ArrayList<String>()
    private val results = HashMap<Int, ArrayList<MessageObject>>()

    init {
        // Empty pieces are dropped, so a missing or empty saved value leaves the list empty.
        MessagesController.getMainSettings(currentAccount).getString("hashtag_history", null)
            ?.split('\n')?.filter { it.isNotEmpty() }?.let { history.addAll(it) }
    }

    /** Moves [hashtag] to the top of the recent list (at most 10 kept). */
    fun putToHistory(hashtag: String) {
        if (hashtag.isEmpty()) return
        // Removing first moves a repeated hashtag to the front instead of listing it twice. For
        // example, ["b","a"] after putting "a" becomes ["a","b"].
        history.remove(hashtag)
        history.add(0, hashtag)
        // Entries are trimmed from the end, so the oldest ones are dropped first.
        while (history.size > MAX_HISTORY) history.removeAt(history.size - 1)
        MessagesController.getMainSettings(currentAccount).edit().putString("hashtag_history", history.joinToString("\n")).apply()
    }

    fun clearSearchResults() = results.clear()

    fun clearSearchResults(searchType: Int) {
        results.remove(searchType)
    }

    companion object {
        private const val MAX_HISTORY = 10
        private val instances = arrayOfNulls<HashtagSearchController>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): HashtagSearchController = synchronized(instances) {
            instances[num] ?: HashtagSearchController(num).also { instances[num] = it }
        }
    }
}
