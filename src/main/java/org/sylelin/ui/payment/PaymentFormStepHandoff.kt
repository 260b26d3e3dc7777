package org.sylelin.ui.payment

import org.sylelin.tgnet.TLRPC

/** Immutable inputs of a payment form step. */
data class PaymentFormStepHandoff(
        val step: Int,
        val validatedRequestedInfo: TLRPC.TL_payments_validatedRequestedInfo?,
        val shipping: TLRPC.TL_shippingOption?,
        val tips: Long?,
        val tokenJson: String?,
        val card: String?,
        val request: TLRPC.TL_payments_validateRequestedInfo?,
        val saveCard: Boolean,
        val googlePay: TLRPC.TL_inputPaymentCredentialsGooglePay?,
        val allowUnregistered: Boolean
)
