/*
 * Adapts TextWatcher to two callbacks. Only afterTextChanged reports, passing the whole current
 * text, and toggleSearch just forwards to onToggle.
 */
package org.sylelin.messenger.utils

import android.text.Editable
import android.text.TextWatcher

/** Watches a search field: hands each new query to [onQuery] and opens or closes the search through [onToggle]. */
open class SearchTextWatcher(
    private val onQuery: (String) -> Unit,
    private val onToggle: (Boolean) -> Unit,
) : TextWatcher {
    /** Opens (true) or closes the search. */
    fun toggleSearch(open: Boolean) = onToggle(open)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * A null Editable is reported as the empty string, so onQuery always gets a non-null query,
     * including when the field is cleared.
     */
    override fun afterTextChanged(s: Editable?) = onQuery(s?.toString().orEmpty())
}
