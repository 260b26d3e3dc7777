/*
 * Walks an invoice message from its arrival to a refused payment on account 2. Helpers open a chat
 * with user 4411 and settle that account's pending work. Control passes from a tap on the chat
 * cell to a checkout PaymentFormActivity, then to a second card-page PaymentFormActivity. That
 * page's WebView posts the tokenized card back through its JavaScript interface. A final pay sends
 * TL_payments_sendPaymentForm and reports FAILED to the form callback. The After hook removes all
 * fragments and clears account 2's config.
 */
package org.sylelin.ui.screens

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.sylelin.AppScreen
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PaymentFormActivity
import org.sylelin.ui.chat.incomingMessage
import org.sylelin.ui.chat.openChatFromApp
import org.sylelin.ui.chat.settleAccount

/**
 * An invoice in a chat opens its checkout with the form the payment service gives; checkout asks for a card, the
 * provider's page blocks tg: links and hands the card back, and paying is refused by the service (it makes no payment).
 */
@RunWith(RobolectricTestRunner::class)
class PaymentFormTest {

    /**
     * Every helper and singleton below is called with this account index.
     */
    private val account = 2
    /**
     * Kept in a field so the After hook can tear down the fragments even when an assertion fails
     * partway.
     */
    private var app: LaunchActivity? = null

    @After
    fun closeAndSignOut() {
        app?.actionBarLayout?.removeAllFragments()
        UserConfig.getInstance(account).clearConfig()
    }

    @Test
    fun anInvoiceOpensCheckoutWhoseCardPageAndPayEndInTheRefusedPayment() {
        val (activity, chat) = openChatFromApp(account, 4411)
        app = activity
        val looper = shadowOf(Looper.getMainLooper())
        val invoice = incomingMessage(2, "", TLRPC.TL_peerUser().apply { user_id = 4411 }).apply {
            media = TLRPC.TL_messageMediaInvoice().apply { title = "Coffee"; description = "One cup"; currency = "JPY"; total_amount = 4500 }
        }
        // The invoice arrives as a server update, and 100 ms of looper time then lets the chat add
        // its cell.
        MessagesController.getInstance(account).processUpdates(TLRPC.TL_updates().apply { updates.add(TLRPC.TL_updateNewMessage().apply { message = invoice }) }, false)
        looper.idleFor(Duration.ofMillis(100))
        val list = chat.chatListView!!
        val cell = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<ChatMessageCell>().first { it.getMessageObject()?.id == 2 }
        // The selectable text joins title, description and amount, with the amount before the
        // currency (4500 JPY).
        assertEquals("Coffee\nOne cup\n4500 JPY", cell.getSelectableText().toString())
        fun tapInvoice() {
            // Rows get their adapter positions back at the next layout pass.
            looper.idleFor(Duration.ofMillis(100))
            // The cell is looked up again on each tap rather than reusing cell, since the list may
            // have rebound its children.
            val row = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<ChatMessageCell>().first { it.getMessageObject()?.id == 2 }
            val t = SystemClock.uptimeMillis()
            // textX and textY are relative to the cell, so the cell's left and top are added; the
            // extra 5 px lands the tap inside the invoice body.
            val x = row.left + row.textX + 5f
            val y = row.top + row.textY + 5f
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            // A DOWN and an UP 50 ms apart at the same point make a tap.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
            settleAccount(account, 3)
        }
        // While messages are selected, a tap on the invoice selects it and opens no checkout.
        chat.selectedObject = chat.messagesDict[0].get(1)
        chat.processSelectedOption(ChatActivity.OPTION_SELECT)
        tapInvoice()
        // Two selected ids, message 1 and the tapped invoice 2, show the tap went to selection.
        assertEquals(2, chat.selectedMessagesIds[0].size())
        assertEquals(chat, activity.lastFragment)
        chat.clearSelection()
        tapInvoice()
        val checkout = activity.lastFragment as PaymentFormActivity
        val statuses = ArrayList<PaymentFormActivity.InvoiceStatus>()
        // Statuses are collected so the end of the flow can check for exactly one FAILED.
        checkout.setPaymentFormCallback { statuses.add(it) }
        val texts = AppScreen.save(activity, "payment")
        assertTrue(texts.toString(), texts.containsAll(listOf("Checkout", "Coffee", "One cup", "4500 JPY", "Total", "Pay 4500 JPY")))

        // No card yet: pay opens the provider's card page.
        checkout.views.bottomLayout!!.performClick()
        looper.idle()
        val card = activity.lastFragment as PaymentFormActivity
        // The card page is a new PaymentFormActivity pushed on top of checkout.
        assertTrue(card !== checkout)
        val webView = card.views.webView as WebView
        val shadow = shadowOf(webView)
        assertTrue(shadow.lastLoadedUrl, shadow.lastLoadedUrl.startsWith("https://payments.example/card/"))
        // true means the client consumed the link; the next checks confirm that the page stayed
        // and no activity was started.
        assertTrue("tg: links are swallowed", shadow.webViewClient.shouldOverrideUrlLoading(webView, "tg://resolve?domain=shop"))
        assertEquals(card, activity.lastFragment)
        assertNull(shadowOf(activity).nextStartedActivity)
        // An https link is not overridden, so ordinary navigation goes on inside the page.
        assertTrue(!shadow.webViewClient.shouldOverrideUrlLoading(webView, "https://pay.example/3ds"))

        // The page submits the tokenized card through the JS bridge; the card page closes and checkout shows it.
        val proxy = shadow.getJavascriptInterface("TelegramWebviewProxy")
        // postEvent is looked up by reflection on the bridge object, with two String parameters.
        val post = proxy.javaClass.getMethod("postEvent", String::class.java, String::class.java)
        // An answer that is not JSON is refused: the card page stays.
        post.invoke(proxy, "payment_form_submit", "{not json")
        looper.idle()
        assertEquals(card, activity.lastFragment)
        // Checkout shows this title with its first letter capitalised, as "Visa *4242".
        post.invoke(proxy, "payment_form_submit", """{"credentials":{"token":"tok_1"},"title":"visa *4242"}""")
        looper.idle()
        assertEquals(checkout, activity.lastFragment)
        val after = AppScreen.save(activity, "payment2")
        assertTrue(after.toString(), after.containsAll(listOf("Visa *4242", "Payment method")))

        // Pay sends the card for the invoice to the payment service, which makes no payment: the form says so.
        checkout.views.bottomLayout!!.performClick()
        settleAccount(account, 3)
        // single() also proves that exactly one sendPaymentForm request went out.
        val sent = ConnectionsManager.getInstance(account).received.filterIsInstance<TLRPC.TL_payments_sendPaymentForm>().single()
        assertEquals(2, sent.invoice.msg_id)
        // The token from the bridge ends up inside the credentials JSON sent to the service.
        assertTrue(sent.credentials.data.data, sent.credentials.data.data.contains("tok_1"))
        assertEquals(listOf(PaymentFormActivity.InvoiceStatus.FAILED), statuses)
        assertEquals(checkout, activity.lastFragment)
        // Collects the text of every TextView under a view, depth first; other leaf views add
        // nothing.
        fun texts(v: android.view.View): List<String> = (v as? android.widget.TextView)?.let { listOf(it.text.toString()) }
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }.orEmpty()
        val alert = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(alert.toString(), "The payment was not made (PAYMENT_FAILED)." in alert)
    }
}
