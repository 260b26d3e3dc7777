/*
 * Builds the card step as a full-size web view with the payment proxy enabled, records it and the
 * form's URL in the shared views, and starts loading.
 */
package org.sylelin.ui.payment

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.PaymentFormActivity

/** The card step (step 2): the provider's page, which hands the tokenized card back through [TelegramWebviewProxy]. */
internal class PaymentFormWebStep(host: PaymentFormActivity, state: PaymentFormState, views: PaymentFormViews) :
    PaymentFormStep(host, state, views) {

    override fun build(ctx: Context, contentView: LinearLayout, progressView: FrameLayout) {
        val webView = PaymentFormWebViews.create(ctx, host, state, views, progressView, PaymentFormWebViews.Options(withPaymentProxy = true))
        views.webView = webView
        views.webViewUrl = state.requireForm().url
        progressView.addView(webView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        // The loading flag and the progress indicator are set before the load starts; nothing
        // loads when the form has no URL.
        state.webviewLoading = true
        host.showEditDoneProgress(true, true)
        views.webViewUrl?.let { webView.loadUrl(it) }
    }
}
