/*
 * Holds the mutable state of one payment form as plain properties, with no logic of its own apart
 * from requireForm. The activity and the step classes share one instance, so a value written in
 * one place is seen everywhere else; for example, the address editor in PaymentFormNavigator reads
 * requestedInfo, shippingOption, tipAmount, cardName, saveCardInfo and allowUnregistered and
 * writes validateRequest. Most properties start as null, false or 0, so readers must handle values
 * that were never set.
 */
package org.sylelin.ui.payment

import android.content.Intent
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_account
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.CountrySelectActivity
import org.sylelin.ui.PaymentFormActivity
import org.json.JSONObject

// Mutable state of the payment form, shared between PaymentFormActivity and the
// step handlers under org.sylelin.ui.payment.
internal class PaymentFormState {
    var invoiceStatus: PaymentFormActivity.InvoiceStatus? = null

    var paymentForm: TLRPC.PaymentForm? = null
    var paymentReceipt: TLRPC.PaymentReceipt? = null

    /**
     * Created once with the state and never reassigned, so every reader shares the same
     * CountryPhoneFormats instance.
     */
    val countries = CountryPhoneFormats()

    var currentItemName: String? = null

    var currentStep = 0
    var canceled = false
    var requestedInfo: TLRPC.TL_payments_validatedRequestedInfo? = null
    var shippingOption: TLRPC.TL_shippingOption? = null

    var paymentFormMethod: TLRPC.TL_paymentFormMethod? = null
    var paymentFormCallback: PaymentFormActivity.PaymentFormCallback? = null
    internal var delegate: PaymentFormActivityDelegate? = null

    var botUser: TLRPC.User? = null
    var messageObject: MessageObject? = null
    var parentFragment: BaseFragment? = null
    var currentBotName: String? = null

    var invoiceSlug: String? = null
    var paymentJson: String? = null
    var invoiceInput: TLRPC.InputInvoice? = null

    var totalPriceDecimal: String? = null
    var totalPrice: Array<String>? = null
    var isWebView = false
    var swipeBackEnabled = true
    /**
     * Star-projected element type, so readers must cast each element before use.
     */
    var prices: ArrayList<*>? = null
    var paymentStatusSent = false
    var need_card_name = false
    var need_card_country = false
    var need_card_postcode = false
    var donePressed = false
    var cardName: String? = null

    var ignoreOnPhoneChange = false
    var ignoreOnCardChange = false
    var ignoreOnTextChange = false

    var webviewLoading = false

    var savedCredentialsCard: TLRPC.TL_paymentSavedCredentialsCard? = null
    var needPayAfterTransition = false
    var recurrentAccepted = false

    /**
     * Nullable, so an unset tip stays distinct from an explicit 0L.
     */
    var tipAmount: Long? = null
    var isCheckoutPreview = false

    var saveShippingInfo = false
    var saveCardInfo = false
    var allowUnregistered = false

    var currentPassword: TL_account.Password? = null
    var loadingPasswordInfo = false
    var passwordOk = false

    var countryName: String? = null
    var country: CountrySelectActivity.Country? = null

    var waitingForEmail = false
    var emailCodeLength = 6
    /**
     * Written by PaymentFormNavigator.openAddressEditor whenever a nested form reports an address,
     * including null, and passed on in the handoff of the next editor it opens.
     */
    var validateRequest: TLRPC.TL_payments_validateRequestedInfo? = null
    var googlePayCredentials: TLRPC.TL_inputPaymentCredentialsGooglePay? = null

    var googlePayPublicKey: String? = null
    var providerApiKey: String? = null
    var googlePayParameters: JSONObject? = null
    var googlePayCountryCode: String? = null
    var initGooglePay = false

    var customResultReceiver: Utilities.Callback<Intent>? = null
    var customAnyResultReceiver: Utilities.Callback<Boolean>? = null
    var customErrorReceiver: Utilities.CallbackReturn<String, Boolean>? = null

    /**
     * Throws IllegalStateException when paymentForm is null; use it only where a form must already
     * be loaded, and read paymentForm directly where null is possible.
     */
    fun requireForm(): TLRPC.PaymentForm = paymentForm ?: error("paymentForm must not be null")
}
