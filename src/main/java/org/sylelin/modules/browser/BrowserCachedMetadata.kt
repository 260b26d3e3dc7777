package org.sylelin.modules.browser

import android.graphics.Bitmap

/**
 * Cached metadata of a web page: site name, colors and favicon.
 */
interface BrowserCachedMetadata {
    /**
     * Fields mirror BrowserWebViewPort so a cached page can be shown before its web view loads.
     */
    val browserSiteName: String?
    val browserActionBarColor: Int
    val browserBackgroundColor: Int
    val browserFavicon: Bitmap?
}
