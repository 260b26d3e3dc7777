package org.sylelin.modules.browser

import android.content.Context
import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.Utilities
import org.sylelin.messenger.browser.Browser
import org.sylelin.modules.ModuleManager
import org.sylelin.modules.mini_apps.MiniApps
import org.sylelin.tgnet.tl.TL_update
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

/**
 * Facade for the in-app browser feature. Core talks to this object only;
 * every call is a no-op (or returns a neutral value) when the feature is absent.
 */
object BrowserModule {
    /**
     * Looked up on every call, so no reference to the implementation is kept here.
     */
    @JvmStatic
    fun facade(): BrowserFeature? =
        ModuleManager.facade("browser", BrowserFeature::class.java)

    // Web-browser config
    @JvmStatic
    fun loadWebBrowserConfig(currentAccount: Int, empty: Boolean) { facade()?.loadWebBrowserConfig(currentAccount, empty) }
    @JvmStatic
    val isWebBrowserInAppEnabled: Boolean get() = facade()?.isWebBrowserInAppEnabled() ?: false
    /**
     * Defaults to true, unlike the other flags: without the module, links fall back to custom tabs
     * instead of the in-app browser.
     */
    @JvmStatic
    val isWebBrowserUseCustomTabs: Boolean get() = facade()?.isWebBrowserUseCustomTabs() ?: true
    @JvmStatic
    fun isWebBrowserOpenInApp(url: String?): Boolean = facade()?.isWebBrowserOpenInApp(url) ?: false
    /**
     * False when absent, so adding exceptions is never blocked by a limit then.
     */
    @JvmStatic
    fun isWebBrowserExceptionsLimitReached(empty: Boolean): Boolean = facade()?.isWebBrowserExceptionsLimitReached(empty) ?: false
    @JvmStatic
    fun addWebBrowserException(url: String?, inApp: Boolean) { facade()?.addWebBrowserException(url, inApp) }
    @JvmStatic
    fun toggleWebBrowserInAppEnabled() { facade()?.toggleWebBrowserInAppEnabled() }
    @JvmStatic
    fun applyWebBrowserUpdate(currentAccount: Int, update: TL_update.TL_updateWebBrowserSettings?) { facade()?.applyWebBrowserUpdate(currentAccount, update) }
    @JvmStatic
    fun applyWebBrowserUpdate(currentAccount: Int, update: TL_update.TL_updateWebBrowserException?) { facade()?.applyWebBrowserUpdate(currentAccount, update) }

    // In-app browser launch; false when the feature is absent.
    @JvmStatic
    fun openInAppBrowser(context: Context, url: String?, progress: Browser.Progress?): Boolean =
        facade()?.openInAppBrowser(context, url, progress) ?: false

    // Article viewer / instant view
    @JvmStatic
    val isInstantViewOpen: Boolean get() = facade()?.isInstantViewOpen() ?: false
    /**
     * The article viewer, or null when the feature is absent.
     */
    @JvmStatic
    fun createArticleViewer(launchSheet: BaseFragment?): ArticleViewerHandle? = facade()?.createArticleViewer(launchSheet)
    /** True when an in-app browser can be opened (needs the mini_apps module too). */
    @JvmStatic
    fun canOpenInAppBrowser(): Boolean = facade() != null && MiniApps.facade() != null

    /**
     * Without the module no alert is shown and callback is never invoked, so callers must not wait
     * on it.
     */
    @JvmStatic
    fun showOpenExternalBrowserAlert(context: Context, resourcesProvider: Theme.ResourcesProvider?, url: String?, addToList: Boolean, hasCustomTabs: Boolean, callback: Utilities.Callback2<Boolean?, Boolean?>?) {
        facade()?.showOpenExternalBrowserAlert(context, resourcesProvider, url, addToList, hasCustomTabs, callback)
    }

    /**
     * Null when absent, so callers must check before presenting.
     */
    @JvmStatic
    fun createBrowserSettings(linkUrl: String?): BaseFragment? = facade()?.createBrowserSettings(linkUrl)
    @JvmStatic
    fun loadInstantPhoto(photo: BrowserInstantPhoto?, imageReceiver: ImageReceiver?, loaded: Runnable?) { facade()?.loadInstantPhoto(photo, imageReceiver, loaded) }
    @JvmStatic
    fun cancelInstantPhotoLoad(imageReceiver: ImageReceiver?) { facade()?.cancelInstantPhotoLoad(imageReceiver) }
    /**
     * Null when absent; saveBrowserHistory then receives null and, absent too, does nothing.
     */
    @JvmStatic
    fun startBrowserHistoryEntry(port: BrowserWebViewPort?, startUrl: String?, webViewTabId: Long, openTime: Long): BrowserHistoryEntry? =
        facade()?.startBrowserHistoryEntry(port, startUrl, webViewTabId, openTime)
    @JvmStatic
    fun saveBrowserHistory(port: BrowserWebViewPort?, entry: BrowserHistoryEntry?) { facade()?.saveBrowserHistory(port, entry) }

    /** Cached metadata for a web url, null when none or the feature is absent. */
    @JvmStatic
    fun cachedBrowserMetadata(url: String?): BrowserCachedMetadata? = facade()?.cachedBrowserMetadata(url)
}
