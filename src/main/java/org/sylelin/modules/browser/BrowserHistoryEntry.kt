package org.sylelin.modules.browser

/** A browser-history entry as callers see it: just the URL it loaded. */
interface BrowserHistoryEntry {
    /**
     * Null when the entry has no URL.
     */
    val browserHistoryUrl: String?
}
