/*
 * Fills the checkout page from the loaded form: an info cell, one price row per invoice price, a
 * total row, hidden payment method and provider rows, and a pay bar at the bottom of the progress
 * view. While building, it writes the computed total into the shared state and keeps the cells in
 * the shared views holder so that later code can update them.
 */
package org.sylelin.ui.payment

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.PaymentInfoCell
import org.sylelin.ui.Cells.ShadowSectionCell
import org.sylelin.ui.Cells.TextDetailSettingsCell
import org.sylelin.ui.Cells.TextPriceCell
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.PaymentFormActivity

/** Checkout (step 4): what is bought, the price lines and their total, the payment method and the pay button. */
internal class PaymentFormCheckoutStep(host: PaymentFormActivity, state: PaymentFormState, views: PaymentFormViews) :
    PaymentFormStep(host, state, views) {

    override fun build(ctx: Context, contentView: LinearLayout, progressView: FrameLayout) {
        val form = state.requireForm()
        val info = PaymentInfoCell(ctx)
        info.setInfo(form.title, form.description, state.currentBotName)
        views.paymentInfoCell = info
        contentView.addView(info)
        views.sectionCell[0] = ShadowSectionCell(ctx).also { contentView.addView(it) }

        val invoice = form.invoice
        // Without an invoice the currency is empty and no price rows are added, so the total is
        // just the tip, or zero.
        val currency = invoice?.currency ?: ""
        var total = 0L
        for (price in invoice?.prices.orEmpty()) {
            total += price.amount
            contentView.addView(TextPriceCell(ctx).also { it.setTextAndValue(price.label, PaymentFormActivity.formatPrice(price.amount, currency), false) })
        }
        // The tip counts toward the total but gets no row of its own: prices of 1000 and 250 with
        // a tip of 100 give a total of 1350 before formatting.
        state.tipAmount?.let { total += it }
        state.totalPriceDecimal = PaymentFormActivity.formatPrice(total, currency)
        // totalPrice is replaced by a one-element array holding the formatted total.
        state.totalPrice = arrayOf(state.totalPriceDecimal!!)
        views.totalCell = TextPriceCell(ctx).also {
            it.setTextAndValue(LocaleController.getString(R.string.PaymentTransactionTotal), state.totalPriceDecimal, true)
            contentView.addView(it)
        }
        views.sectionCell[1] = ShadowSectionCell(ctx).also { contentView.addView(it) }

        // The payment method row shows once a card is chosen (see the choose-method delegate).
        for (i in 0..1) {
            val cell = TextDetailSettingsCell(ctx)
            cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            cell.visibility = View.GONE
            views.detailSettingsCell[i] = cell
            contentView.addView(cell)
        }
        views.detailSettingsCell[0]!!.setOnClickListener { host.openPaymentMethod() }
        // The second row carries the bot name as the provider but stays hidden, like the first.
        views.detailSettingsCell[1]!!.setTextAndValue(state.currentBotName, LocaleController.getString(R.string.PaymentCheckoutProvider), false)

        val bottom = BottomFrameLayout(ctx)
        bottom.setBackgroundColor(Theme.getColor(Theme.key_featuredStickers_addButton))
        val pay = TextView(ctx)
        pay.gravity = Gravity.CENTER
        pay.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
        pay.text = LocaleController.formatString(R.string.PaymentCheckoutPay, state.totalPriceDecimal)
        bottom.addView(pay, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48f))
        // The whole bar, not only its label, takes the tap and moves the form on.
        bottom.setOnClickListener { host.goToNextStep() }
        views.payTextView = pay
        views.bottomLayout = bottom
        // The bar goes into the progress view at its bottom edge rather than into the content
        // column.
        progressView.addView(bottom, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM))
    }
}
