/*
 * Read-only view of an open web view's page state, handed to the history calls: URL, title, site
 * name, favicon, colors and load progress, plus flags marking which of favicon, title and colors
 * were received.
 */
package org.sylelin.modules.browser

import android.graphics.Bitmap
import android.webkit.WebView

/**
 * The state of an opened browser web view.
 */
interface BrowserWebViewPort {
    val webView: WebView?
    val browserUrl: String?
    val browserFavicon: Bitmap?
    val browserBackgroundColor: Int
    val browserActionBarColor: Int
    val browserProgress: Int
    val browserTitle: String?
    val browserSiteName: String?
    val browserPageLoaded: Boolean
    val browserFaviconGot: Boolean
    val browserTitleGot: Boolean
    val browserBackgroundColorGot: Boolean
    val browserActionBarColorGot: Boolean
}
