package org.sylelin.ui.screens

import android.os.Looper
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sylelin.AppScreen
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PaymentFormActivity

/** Checkout asks for a card, the provider's page blocks tg: links and hands the card back, and paying leaves the invoice pending. */
@RunWith(RobolectricTestRunner::class)
class PaymentFormTest {

    @Test
    fun checkoutCardPageAndPay() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val form = TLRPC.PaymentForm().also { f ->
            f.title = "Coffee"
            f.description = "One cup"
            f.url = "https://pay.example/card"
            f.invoice = TLRPC.TL_invoice().also { inv ->
                inv.currency = "USD"
                inv.prices.add(TLRPC.TL_labeledPrice().also { it.label = "Cup"; it.amount = 1000 })
                inv.prices.add(TLRPC.TL_labeledPrice().also { it.label = "Tip"; it.amount = 250 })
            }
        }
        val statuses = ArrayList<PaymentFormActivity.InvoiceStatus>()
        val checkout = PaymentFormActivity(form, null as String?, null)
        checkout.setPaymentFormCallback { statuses.add(it) }
        activity.presentFragment(checkout)
        looper.idle()
        val texts = AppScreen.save(activity, "payment")
        assertTrue(texts.toString(), texts.containsAll(listOf("Checkout", "Coffee", "Cup", "10.00 USD", "Total", "12.50 USD", "Pay 12.50 USD")))

        // No card yet: pay opens the provider's card page.
        checkout.views.bottomLayout!!.performClick()
        looper.idle()
        val card = activity.lastFragment as PaymentFormActivity
        assertTrue(card !== checkout)
        val webView = card.views.webView as WebView
        val shadow = shadowOf(webView)
        assertEquals("https://pay.example/card", shadow.lastLoadedUrl)
        assertTrue("tg: links are swallowed", shadow.webViewClient.shouldOverrideUrlLoading(webView, "tg://resolve?domain=shop"))
        assertEquals(card, activity.lastFragment)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(!shadow.webViewClient.shouldOverrideUrlLoading(webView, "https://pay.example/3ds"))

        // The page submits the tokenized card through the JS bridge; the card page closes and checkout shows it.
        val proxy = shadow.getJavascriptInterface("TelegramWebviewProxy")
        proxy.javaClass.getMethod("postEvent", String::class.java, String::class.java)
            .invoke(proxy, "payment_form_submit", """{"credentials":{"token":"tok_1"},"title":"visa *4242"}""")
        looper.idle()
        assertEquals(checkout, activity.lastFragment)
        val after = AppScreen.save(activity, "payment2")
        assertTrue(after.toString(), after.containsAll(listOf("Visa *4242", "Payment method")))

        checkout.views.bottomLayout!!.performClick()
        looper.idle()
        assertEquals(listOf(PaymentFormActivity.InvoiceStatus.PENDING), statuses)
        assertTrue(activity.lastFragment !== checkout)
    }
}
