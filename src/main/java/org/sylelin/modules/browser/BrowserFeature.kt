/*
 * Declares the operations a browser module provides: per-account in-app browser settings with URL
 * exceptions, opening links in the in-app browser, the article viewer, a settings screen,
 * instant-view photo loading, and browsing history with cached page metadata. BrowserModule looks
 * an implementation up under the "browser" key and forwards each call, returning fixed defaults
 * when none is found. startBrowserHistoryEntry builds an entry from a web view port, and
 * saveBrowserHistory takes that entry type together with a port.
 */
package org.sylelin.modules.browser

import android.content.Context
import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.Utilities
import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.tl.TL_update
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

interface BrowserFeature {
    // Web-browser config.
    fun loadWebBrowserConfig(currentAccount: Int, empty: Boolean)
    fun isWebBrowserInAppEnabled(): Boolean
    /**
     * BrowserModule reads this as true when no implementation exists, while
     * isWebBrowserInAppEnabled falls back to false.
     */
    fun isWebBrowserUseCustomTabs(): Boolean
    fun isWebBrowserOpenInApp(url: String?): Boolean
    fun isWebBrowserExceptionsLimitReached(empty: Boolean): Boolean
    fun addWebBrowserException(url: String?, inApp: Boolean)
    fun toggleWebBrowserInAppEnabled()
    /**
     * Two overloads differ only in the update type, so a caller passing a bare null must cast it
     * to one type to choose an overload.
     */
    fun applyWebBrowserUpdate(currentAccount: Int, update: TL_update.TL_updateWebBrowserSettings?)
    fun applyWebBrowserUpdate(currentAccount: Int, update: TL_update.TL_updateWebBrowserException?)

    // In-app browser launch.
    fun openInAppBrowser(context: Context, url: String?, progress: Browser.Progress?): Boolean

    fun isInstantViewOpen(): Boolean
    fun createArticleViewer(launchSheet: BaseFragment?): ArticleViewerHandle?

    fun showOpenExternalBrowserAlert(
        context: Context, resourcesProvider: Theme.ResourcesProvider?, url: String?,
        addToList: Boolean, hasCustomTabs: Boolean, callback: Utilities.Callback2<Boolean?, Boolean?>?
    )

    fun createBrowserSettings(linkUrl: String?): BaseFragment?
    fun loadInstantPhoto(photo: BrowserInstantPhoto?, imageReceiver: ImageReceiver?, loaded: Runnable?)
    fun cancelInstantPhotoLoad(imageReceiver: ImageReceiver?)
    fun startBrowserHistoryEntry(
        port: BrowserWebViewPort?, startUrl: String?, webViewTabId: Long, openTime: Long
    ): BrowserHistoryEntry?

    fun saveBrowserHistory(port: BrowserWebViewPort?, entry: BrowserHistoryEntry?)
    fun cachedBrowserMetadata(url: String?): BrowserCachedMetadata?
}
