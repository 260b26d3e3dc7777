package org.sylelin.ui.payment

/**
 * Классификация шагов платёжной формы и протоколов для WebView.
 */
object PaymentFormSteps {
    @JvmField val WEBVIEW_PROTOCOLS = listOf("http", "https")
    @JvmField val BLACKLISTED_PROTOCOLS = listOf("tg")

    /**
     * Receipt is step 5 and checkout is step 4. hasDoneItem is exactly the opposite of this check.
     */
    fun isReceiptStep(step: Int): Boolean = step == 5

    fun isCheckoutStep(step: Int): Boolean = step == 4

    /** У шага receipt нет пункта done в action bar */
    fun hasDoneItem(step: Int): Boolean = step != 5
}
