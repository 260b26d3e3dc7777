/*
 * Drives an invoice payment through two steps that share one PaymentFormState and one
 * PaymentFormViews. createView builds a scrolling frame and hands it to the step part for the
 * current step, either the card step or the checkout. To get a card, the checkout has the
 * navigator open a second instance at STEP_CARD, seeded from a handoff of its state, and that
 * instance's delegate brings the card back. goToNextStep then sends the payment and reports the
 * outcome through the callback.
 */
package org.sylelin.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.AlertsCreator
import org.sylelin.ui.Components.ContextProgressView
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.payment.PaymentFormActivityDelegate
import org.sylelin.ui.payment.PaymentFormCheckoutStep
import org.sylelin.ui.payment.PaymentFormNavigator
import org.sylelin.ui.payment.PaymentFormState
import org.sylelin.ui.payment.PaymentFormStep
import org.sylelin.ui.payment.PaymentFormStepHandoff
import org.sylelin.ui.payment.PaymentFormViews
import org.sylelin.ui.payment.PaymentFormWebStep

/**
 * The payment form of an invoice. The checkout (step 4) lists the prices and pays; the payment
 * method is chosen on the provider's card page (step 2), opened as a nested form whose [delegate]
 * hands the card back. Its state and views live in [state] and [views], shared with the step parts.
 */
class PaymentFormActivity private constructor(
    form: TLRPC.PaymentForm,
    step: Int,
    messageObject: MessageObject?,
    slug: String?,
    parentFragment: BaseFragment?,
) : BaseFragment() {

    /**
     * PAID and FAILED are set from the send reply, and CANCELLED is set when an unpaid checkout
     * closes.
     */
    enum class InvoiceStatus { PAID, CANCELLED, PENDING, FAILED }

    fun interface PaymentFormCallback {
        fun onInvoiceStatusChanged(status: InvoiceStatus)
    }

    /**
     * Shared with the step parts and the navigator; the form's data lives here rather than in this
     * class.
     */
    internal val state = PaymentFormState()
    val views = PaymentFormViews()
    private val navigator: PaymentFormNavigator
    private var step: PaymentFormStep? = null

    var delegate: PaymentFormActivityDelegate?
        get() = state.delegate
        set(value) { state.delegate = value }

    init {
        state.paymentForm = form
        state.currentStep = step
        state.messageObject = messageObject
        state.invoiceSlug = slug
        state.parentFragment = parentFragment
        state.currentItemName = form.title
        // The bot is looked up in the account's cache first, then by bot_id among the users sent
        // with the form.
        state.botUser = MessagesController.getInstance(currentAccount).getUser(form.bot_id) ?: form.users.firstOrNull { it.id == form.bot_id }
        // First and last name are joined by a space with missing parts dropped: "Ann" and null
        // give "Ann"; no bot gives null.
        state.currentBotName = state.botUser?.let { listOfNotNull(it.first_name, it.last_name).joinToString(" ") }
        // Builds each nested form with the same form, message, slug and parent, opens it at the
        // handoff's step, and fills it from the handoff and this state.
        navigator = PaymentFormNavigator(this, state) { handoff -> PaymentFormActivity(form, handoff.step, messageObject, slug, parentFragment).also { it.takeHandoff(handoff, state) } }
    }

    /** The checkout of an invoice in a message. */
    constructor(form: TLRPC.PaymentForm, messageObject: MessageObject?, parentFragment: BaseFragment?) :
        this(form, STEP_CHECKOUT, messageObject, null, parentFragment)

    /** The checkout of an invoice opened by its link slug. */
    constructor(form: TLRPC.PaymentForm, slug: String?, parentFragment: BaseFragment?) :
        this(form, STEP_CHECKOUT, null, slug, parentFragment)

    private fun takeHandoff(handoff: PaymentFormStepHandoff, from: PaymentFormState) {
        // The choices come from the handoff; only the bot name and the status callback are copied
        // from the opening form's state.
        state.requestedInfo = handoff.validatedRequestedInfo
        state.shippingOption = handoff.shipping
        state.tipAmount = handoff.tips
        state.paymentJson = handoff.tokenJson
        state.cardName = handoff.card
        state.validateRequest = handoff.request
        state.saveCardInfo = handoff.saveCard
        state.googlePayCredentials = handoff.googlePay
        state.allowUnregistered = handoff.allowUnregistered
        state.currentBotName = from.currentBotName
        state.paymentFormCallback = from.paymentFormCallback
    }

    fun setPaymentFormCallback(callback: PaymentFormCallback?) {
        state.paymentFormCallback = callback
    }

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        // The card step gets the card title; every other step gets the checkout title.
        actionBar?.setTitle(LocaleController.getString(if (state.currentStep == STEP_CARD) R.string.PaymentCardInfo else R.string.PaymentCheckout))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1 && onBackPressed(true)) finishFragment()
            }
        })
        val frame = FrameLayout(context)
        frame.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray))
        val scroll = ScrollView(context)
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        scroll.addView(content)
        views.scrollView = scroll
        views.linearLayout2 = content
        // The last margin is 48 on the checkout and 0 on the card step.
        frame.addView(scroll, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat(), 0, 0f, 0f, 0f, if (state.currentStep == STEP_CHECKOUT) 48f else 0f))
        views.progressView = ContextProgressView(context).also {
            it.visibility = View.GONE
            // The progress view sits in the action bar at its end, centred vertically, and stays
            // hidden until showEditDoneProgress shows it.
            actionBar?.addView(it, LayoutHelper.createFrame(48, 48, android.view.Gravity.END or android.view.Gravity.CENTER_VERTICAL))
        }
        // STEP_CARD gets the web step and any other step gets the checkout step; build fills
        // content and receives the frame too.
        step = when (state.currentStep) {
            STEP_CARD -> PaymentFormWebStep(this, state, views)
            else -> PaymentFormCheckoutStep(this, state, views)
        }.also { it.build(context, content, frame) }
        // Runs after build, because it does nothing while checkCell1 is unset.
        updateSavePaymentField()
        fragmentView = frame
        return frame
    }

    /** Opens the provider's card page; the card chosen there becomes the checkout's payment method. */
    fun openPaymentMethod() {
        // Carries the choices made so far; the token, the card name and the Google Pay fields are
        // null, to be filled on the card page.
        val handoff = PaymentFormStepHandoff(STEP_CARD, state.requestedInfo, state.shippingOption, state.tipAmount, null, null, state.validateRequest, state.saveCardInfo, null, state.allowUnregistered)
        // The nested form's delegate is bound to this form, so the card chosen there comes back
        // here.
        navigator.open(handoff) { it.delegate = PaymentFormActivityShowChoosePaymentMethodDelegateClosure4x1(this, null) }
    }

    /** Moves the form on: the card page hands its card back and closes; the checkout asks for a card, then pays. */
    fun goToNextStep() {
        when (state.currentStep) {
            STEP_CARD -> {
                // Hands the card page's token, card name, save flag, Google Pay credentials and
                // saved card to the opener, then closes.
                delegate?.didSelectNewCard(state.paymentJson, state.cardName, state.saveCardInfo, state.googlePayCredentials, state.savedCredentialsCard)
                finishFragment()
            }
            STEP_CHECKOUT -> {
                // With neither a new token nor a saved card, the card page opens first, and paying
                // waits for the next call.
                if (state.paymentJson == null && state.savedCredentialsCard == null) {
                    openPaymentMethod()
                    return
                }
                sendPaymentForm()
            }
        }
    }

    /** Pays with the chosen card at the payment service; paid closes the form, a refusal is told on it. */
    private fun sendPaymentForm() {
        val request = TLRPC.TL_payments_sendPaymentForm()
        request.form_id = state.requireForm().form_id
        // The invoice is a prepared invoiceInput if there is one, else the message's invoice, else
        // the slug.
        request.invoice = state.invoiceInput ?: state.messageObject?.let { message ->
            TLRPC.TL_inputInvoiceMessage().also { it.peer = MessagesController.getInstance(currentAccount).getInputPeer(message.dialogId); it.msg_id = message.id }
        } ?: TLRPC.TL_inputInvoiceSlug().also { it.slug = state.invoiceSlug }
        request.requested_info_id = state.requestedInfo?.id
        request.shipping_option_id = state.shippingOption?.id
        // A missing tip is sent as 0.
        request.tip_amount = state.tipAmount ?: 0L
        // A saved card is sent by its id; otherwise the new card's JSON token is sent with the
        // save flag.
        request.credentials = state.savedCredentialsCard?.let { card -> TLRPC.TL_inputPaymentCredentialsSaved().also { it.id = card.id } }
            ?: TLRPC.TL_inputPaymentCredentials().also { it.save = state.saveCardInfo; it.data = TLRPC.TL_dataJSON().also { d -> d.data = state.paymentJson } }
        // Set before sending, so closing the form while the request is pending is not reported as
        // cancelled.
        state.paymentStatusSent = true
        showEditDoneProgress(false, true)
        ConnectionsManager.getInstance(currentAccount).sendRequest(request) { response, error ->
            AndroidUtilities.runOnUIThread {
                // The reply arrives off the UI thread; the progress is hidden on either outcome.
                showEditDoneProgress(false, false)
                if (response is TLRPC.TL_payments_paymentResult) {
                    response.updates?.let { MessagesController.getInstance(currentAccount).processUpdates(it, false) }
                    setInvoiceStatus(InvoiceStatus.PAID)
                    finishFragment()
                } else {
                    setInvoiceStatus(InvoiceStatus.FAILED)
                    AlertsCreator.showSimpleAlert(this, LocaleController.formatString(R.string.PaymentFailed, error?.text ?: ""))
                }
            }
        }
    }

    private fun setInvoiceStatus(status: InvoiceStatus) {
        state.invoiceStatus = status
        // The callback hears every status change, not only the final one.
        state.paymentFormCallback?.onInvoiceStatusChanged(status)
    }

    fun showEditDoneProgress(animateDoneItem: Boolean, show: Boolean) {
        views.progressView?.visibility = if (show) View.VISIBLE else View.GONE
        // INVISIBLE keeps the done item's space while the progress shows.
        if (animateDoneItem) views.doneItem?.visibility = if (show) View.INVISIBLE else View.VISIBLE
    }

    /** The save-card switch shows only while the provider lets cards be saved and no page is loading. */
    fun updateSavePaymentField() {
        val cell = views.checkCell1 ?: return
        cell.visibility = if (state.paymentForm?.can_save_credentials == true && !state.webviewLoading) View.VISIBLE else View.GONE
    }

    override fun onFragmentDestroy() {
        // Only a checkout that was never sent and has no status yet is reported CANCELLED; the
        // card step reports nothing.
        if (state.currentStep == STEP_CHECKOUT && !state.paymentStatusSent && state.invoiceStatus == null) setInvoiceStatus(InvoiceStatus.CANCELLED)
        delegate?.onFragmentDestroyed()
        views.webView?.destroy()
        super.onFragmentDestroy()
    }

    /**
     * formatPrice scales the amount by the currency's default fraction digits: 1250 USD gives
     * "12.50 USD" and 4500 JPY gives "4500 JPY". An unknown code falls back to 2 digits, and a
     * negative digit count is raised to 0.
     */
    companion object {
        const val STEP_CARD = 2
        const val STEP_CHECKOUT = 4

        /** An amount in the currency's smallest unit, with the currency's own decimals, as "12.50 USD" or "4500 JPY". */
        @JvmStatic
        fun formatPrice(amount: Long, currency: String): String =
            "${java.math.BigDecimal.valueOf(amount, runCatching { java.util.Currency.getInstance(currency).defaultFractionDigits }.getOrDefault(2).coerceAtLeast(0)).toPlainString()} $currency"
    }
}
