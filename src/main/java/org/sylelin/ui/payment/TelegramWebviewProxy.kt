/*
 * Hands a payment page's script events to the UI thread. Only a payment_form_submit that arrives
 * while the activity still has a parent activity writes the card into the shared PaymentFormState
 * and then advances the form.
 */
package org.sylelin.ui.payment

import android.webkit.JavascriptInterface
import org.json.JSONObject
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.ui.PaymentFormActivity

/**
 * The bridge a payment provider's card page calls: `payment_form_submit` carries the tokenized
 * card (`credentials`) and its display name (`title`), which become the form's payment method.
 */
internal class TelegramWebviewProxy(private val state: PaymentFormState, private val activity: PaymentFormActivity) {

    @JavascriptInterface
    fun postEvent(eventName: String?, eventData: String?) {
        AndroidUtilities.runOnUIThread {
            if (activity.parentActivity == null || eventName != "payment_form_submit") return@runOnUIThread
            try {
                val json = JSONObject(eventData ?: "{}")
                // Example: eventData {"credentials":{"token":"t"},"title":"Card 42"} stores the
                // text {"token":"t"} and the name Card 42. A null eventData parses as {} and
                // throws here, so the form does not advance.
                state.paymentJson = json.getJSONObject("credentials").toString()
                state.cardName = json.getString("title")
            } catch (e: Throwable) {
                FileLog.e(e)
                return@runOnUIThread
            }
            activity.goToNextStep()
        }
    }
}
