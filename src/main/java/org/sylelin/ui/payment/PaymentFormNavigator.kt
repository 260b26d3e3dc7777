/*
 * Pushes payment form steps onto the host's fragment stack. Each step is built by the injected
 * createStepFragment factory from a PaymentFormStepHandoff, optionally configured, then presented
 * by the host. openAddressEditor fills its handoff from the shared PaymentFormState and installs a
 * delegate that writes the chosen address back into that same state.
 */
package org.sylelin.ui.payment

import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.PaymentFormActivity

// Opens further payment form steps on top of the host activity.
internal class PaymentFormNavigator(
    private val host: PaymentFormActivity,
    val state: PaymentFormState,
    private val createStepFragment: (PaymentFormStepHandoff) -> PaymentFormActivity,
) {
    fun open(
        handoff: PaymentFormStepHandoff,
        removeCurrent: Boolean = false,
        configure: (PaymentFormActivity) -> Unit = {},
    ) {
        val activity = createStepFragment(handoff)
        // Runs before presentFragment, so a delegate or any other setting is already in place when
        // the host shows the step.
        configure(activity)
        host.presentFragment(activity, removeCurrent)
    }

    /**
     * The address editor: opens a nested PaymentFormActivity, stores the chosen
     * request as the pending `validateRequest` and hands its info to [onSelected].
     */
    fun openAddressEditor(onSelected: (TLRPC.TL_paymentRequestedInfo) -> Unit) {
        // Captures the values the state fields hold at this moment; reassigning those fields later
        // does not change this handoff.
        val handoff = PaymentFormStepHandoff(
            0,
            state.requestedInfo,
            state.shippingOption,
            state.tipAmount,
            null,
            state.cardName,
            state.validateRequest,
            state.saveCardInfo,
            null,
            state.allowUnregistered,
        )
        open(handoff) { form ->
            form.delegate = object : PaymentFormActivityDelegate {
                override fun didSelectNewAddress(address: TLRPC.TL_payments_validateRequestedInfo?) {
                    // Stored before the null checks, so even a null address replaces the pending
                    // request before the error below is thrown.
                    state.validateRequest = address
                    val validated = address
                    // Both checks throw IllegalStateException through error(), so onSelected only
                    // ever receives a non-null info.
                    if (validated == null) {
                        error("Java: validateRequested is null -> validateRequest.info dereferenced it (NPE)")
                    }
                    val info = validated.info
                    if (info == null) {
                        error("Java: validateRequested.info is null -> setAddressFields read info.shipping_address on it (NPE)")
                    }
                    onSelected(info)
                }
            }
        }
    }
}
