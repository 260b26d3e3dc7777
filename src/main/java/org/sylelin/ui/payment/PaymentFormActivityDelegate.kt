/*
 * Callbacks through which a payment form reports to its opener; each method has a default body, so
 * implementers override only what they need, and didSelectNewCard answers false unless overridden.
 */
package org.sylelin.ui.payment

import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_account

interface PaymentFormActivityDelegate {
    @Suppress("UNUSED_PARAMETER")
    fun didSelectNewCard(
        tokenJson: String?,
        card: String?,
        saveCard: Boolean,
        googlePay: TLRPC.TL_inputPaymentCredentialsGooglePay?,
        savedCredentials: TLRPC.TL_paymentSavedCredentialsCard?,
    ): Boolean = false

    fun didSelectNewAddress(address: TLRPC.TL_payments_validateRequestedInfo?) {}
    fun onFragmentDestroyed() {}
    fun currentPasswordUpdated(password: TL_account.Password?) {}
}
