/*
 * Handle to an opened article or web tab: its last page or URL, whether it was an article,
 * reopening in a sheet, and disposal.
 */
package org.sylelin.modules.browser

import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment

interface ArticleTabHandle {
    val isLastArticle: Boolean
    val lastWebUrl: String?
    val lastWebPage: TLRPC.WebPage?
    fun reopenInSheet(fragment: BaseFragment)
    fun destroy()
}
