/*
 * Stores a newly chosen payment card in the payment form activity's state, then shows that card in
 * the first two detail cells, and finally runs the optional callback.
 */
package org.sylelin.ui

import android.view.View
import java.util.Locale
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.TextDetailSettingsCell
import org.sylelin.ui.payment.PaymentFormActivityDelegate

class PaymentFormActivityShowChoosePaymentMethodDelegateClosure4x1 internal constructor(
    private val activity: PaymentFormActivity,
    private val callback: Runnable?,
) : PaymentFormActivityDelegate {
    override fun didSelectNewCard(
        tokenJson: String?,
        cardName: String?,
        saveCard: Boolean,
        googlePayCredentials: TLRPC.TL_inputPaymentCredentialsGooglePay?,
        savedCredentials: TLRPC.TL_paymentSavedCredentialsCard?
    ): Boolean {
        // All five state fields are overwritten, nulls included, so values from an earlier card
        // choice do not survive.
        activity.state.savedCredentialsCard = savedCredentials
        activity.state.paymentJson = tokenJson
        activity.state.saveCardInfo = saveCard
        activity.state.cardName = cardName
        activity.state.googlePayCredentials = googlePayCredentials
        // The card name appears, and the second cell becomes visible, only when the first cell
        // exists.
        val cell: TextDetailSettingsCell? = activity.views.detailSettingsCell[0]
        if (cell != null) {
            cell.visibility = View.VISIBLE
            var cardNameWithCapitalFirstLetter = cardName
            // Only the first letter is uppercased: "visa" becomes "Visa", while a one-letter name
            // such as "v" stays unchanged.
            if (cardName != null && cardName.length > 1) {
                cardNameWithCapitalFirstLetter =
                    cardName.substring(0, 1).uppercase(Locale.getDefault()) + cardName.substring(1)
            }
            cell.setTextAndValueAndIcon(
                cardNameWithCapitalFirstLetter,
                LocaleController.getString(R.string.PaymentCheckoutMethod),
                R.drawable.msg_payment_card,
                true
            )
            activity.views.detailSettingsCell[1]?.visibility = View.VISIBLE
        }
        // The callback runs whether or not the cells were updated.
        callback?.run()
        // This method always returns false.
        return false
    }
}
