/*
 * Builds the payment form's WebView and the WebViewClient that handles its navigation, with the
 * Options flags choosing the variations. create applies fixed settings, can expose a
 * TelegramWebviewProxy to page scripts, and installs the client from createClient. The client
 * handles three events. A renderer crash shows a dialog. A URL load is either routed to the next
 * form step, dropped, handed to another app or left to the page. A finished page clears
 * state.webviewLoading and refreshes the activity's controls.
 */
package org.sylelin.ui.payment

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.browser.Browser
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.PaymentFormActivity

/**
 * WebView платёжной формы. Различия между сценариями задаются через Options
 * вместо отдельных client-ов.
 */
object PaymentFormWebViews {

    /**
     * All flags default to false, so Options() gives a plain web view with no proxy, no navigation
     * tracking and no white background.
     */
    class Options(
        val withPaymentProxy: Boolean = false,
        val trackNavigation: Boolean = false,
        val whiteBackground: Boolean = false
    )

    /**
     * Returns a configured web view that is not yet in any layout. group is not added to here; it
     * is used only to stop it from intercepting touches.
     */
    @SuppressLint("SetJavaScriptEnabled")
    internal fun create(
            context: Context,
            activity: PaymentFormActivity,
            state: PaymentFormState,
            views: PaymentFormViews,
            group: ViewGroup,
            options: Options
    ): WebView {
        val webView = object : WebView(context) {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                // On each touch, the group and its ancestors are asked not to intercept, so an
                // enclosing scroll container cannot take over scrolling or zooming inside the
                // page.
                group.requestDisallowInterceptTouchEvent(true)
                return super.onTouchEvent(event)
            }
        }
        if (options.whiteBackground) {
            webView.setBackgroundColor(Color.WHITE)
        }
        webView.settings.setJavaScriptEnabled(true)
        webView.settings.setDomStorageEnabled(true)
        webView.settings.setSupportZoom(true)
        webView.settings.setBuiltInZoomControls(true)
        webView.settings.setDisplayZoomControls(false)
        webView.settings.setUseWideViewPort(true)
        /**
         * HTTP resources inside HTTPS pages are loaded instead of blocked.
         */
        webView.settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        if (options.withPaymentProxy) {
            // Page JavaScript reaches this object under the name TelegramWebviewProxy, and only
            // when withPaymentProxy is set.
            webView.addJavascriptInterface(TelegramWebviewProxy(state, activity), "TelegramWebviewProxy")
        }
        webView.webViewClient = createClient(context, activity, state, views, options)
        return webView
    }

    private fun createClient(
            context: Context,
            activity: PaymentFormActivity,
            state: PaymentFormState,
            views: PaymentFormViews,
            options: Options
    ): WebViewClient {
        return object : WebViewClient() {
            @TargetApi(Build.VERSION_CODES.O)
            override fun onRenderProcessGone(webView: WebView, detail: RenderProcessGoneDetail): Boolean {
                try {
                    val ctx = activity.context
                    if (ctx == null || !AndroidUtilities.isSafeToShow(ctx)) {
                        return true
                    }
                    val builder = AlertDialog.Builder(ctx, activity.resourceProvider)
                    builder.setTitle(LocaleController.getString(R.string.ChromeCrashTitle))
                    builder.setMessage(
                            AndroidUtilities.replaceSingleTag(LocaleController.getString(R.string.ChromeCrashMessage)) {
                                Browser.openUrl(
                                        activity.context,
                                        "https://play.google.com/store/apps/details?id=com.google.android.webview"
                                )
                            })
                    builder.setPositiveButton(LocaleController.getString(R.string.OK), null)
                    builder.show()
                } catch (e: Exception) {
                    FileLog.e(e)
                    // If building or showing the dialog fails, the crash is still reported as handled.
                    return true
                }
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (options.trackNavigation) {
                    // This runs before any routing, so t.me links and blocked schemes also update
                    // the flag. For example, loading webViewUrl again sets it to false.
                    views.shouldNavigateBack = url != views.webViewUrl
                }
                try {
                    val uri = Uri.parse(url)
                    // A t.me host ends the web step: the form moves on and the page never loads
                    // that URL. The host is checked before the scheme, so https links to t.me are
                    // also caught here.
                    if (uri.host == "t.me") {
                        activity.goToNextStep()
                        return true
                    }
                    // URLs with the tg scheme are dropped without any feedback.
                    if (PaymentFormSteps.BLACKLISTED_PROTOCOLS.contains(uri.scheme)) {
                        return true
                    }
                    // Any scheme other than http or https, including a null scheme, is sent to the
                    // system as an ACTION_VIEW intent with request code 210. If the activity's
                    // context is not an Activity, nothing is launched, but the load is still
                    // consumed.
                    if (!PaymentFormSteps.WEBVIEW_PROTOCOLS.contains(uri.scheme)) {
                        try {
                            val ctx = activity.context
                            if (ctx is Activity) {
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                ctx.startActivityForResult(intent, 210)
                            }
                        } catch (e: ActivityNotFoundException) {
                            // This dialog uses the context passed to create, not activity.context,
                            // and its title is the bot's name.
                            val builder = AlertDialog.Builder(context).setTitle(state.currentBotName)
                            builder.setMessage(LocaleController.getString(R.string.PaymentAppNotFoundForDeeplink))
                                    .setPositiveButton(LocaleController.getString(R.string.OK), null)
                                    .show()
                        }
                        return true
                    }
                } catch (e: Exception) {
                }
                // Parse errors and other exceptions fall through to here. Tracking clients use the
                // default WebViewClient decision, and other clients return false so the WebView
                // loads the URL itself.
                return if (options.trackNavigation) {
                    super.shouldOverrideUrlLoading(view, url)
                } else {
                    false
                }
            }

            /**
             * This clears the loading flag and refreshes the done progress and the save-payment
             * field each time a page finishes loading.
             */
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                state.webviewLoading = false
                activity.showEditDoneProgress(true, false)
                activity.updateSavePaymentField()
            }
        }
    }
}
