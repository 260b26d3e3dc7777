/*
 * Combines the tab handle with an attached fragment sheet: it opens a page or URL and reports
 * success, closes, recolors while the theme changes, and is torn down.
 */
package org.sylelin.modules.browser

import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment

interface ArticleViewerHandle : BaseFragment.AttachedSheet, ArticleTabHandle {
    val isArticleVisible: Boolean
    fun open(webPage: TLRPC.TL_webPage?, url: String?): Boolean
    fun open(url: String?, progress: Browser.Progress?): Boolean
    fun close(instant: Boolean, fling: Boolean)
    fun updateThemeColors(progress: Float)
    fun destroyArticleViewer()
}
