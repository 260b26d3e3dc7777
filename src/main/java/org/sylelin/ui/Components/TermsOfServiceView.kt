/*
 * A full-screen white cover holding a title, the scrollable terms text and an Accept button.
 * show() records the account and the terms, fills in the text and raises the cover above its
 * siblings. The Accept click sends the accept request for those terms on that account, then calls
 * the delegate at once without waiting for the request's answer. The account and terms stay from
 * one show() call to the next, so the button always refers to the latest ones.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme

/** Covers the app with terms of service the user has not accepted yet; accepting tells the delegate. */
class TermsOfServiceView(context: Context) : FrameLayout(context) {

    /** Told when the user accepts the terms of an account. */
    fun interface TermsOfServiceViewDelegate {
        fun onAcceptTerms(account: Int)
    }

    private val textView = TextView(context)
    private var delegate: TermsOfServiceViewDelegate? = null
    private var currentAccount = 0
    private var terms: TLRPC.TL_help_termsOfService? = null

    init {
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        // Being clickable, the cover takes touches itself, so they do not reach the views beneath
        // it.
        isClickable = true
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24))
        val title = TextView(context)
        title.text = LocaleController.getString(R.string.TermsOfService)
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        title.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        column.addView(title)
        val scroll = ScrollView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        scroll.addView(textView)
        column.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val accept = TextView(context)
        accept.text = LocaleController.getString(R.string.Accept)
        accept.gravity = Gravity.CENTER
        accept.minHeight = AndroidUtilities.dp(48)
        accept.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
        accept.setBackgroundColor(Theme.getColor(Theme.key_featuredStickers_addButton))
        accept.setOnClickListener {
            // Reads currentAccount and terms at click time, so a later show() changes which terms,
            // and which account, are accepted.
            ConnectionsManager.getInstance(currentAccount).sendRequest(TLRPC.TL_help_acceptTermsOfService().also { it.id = terms?.id }) { _, _ -> }
            delegate?.onAcceptTerms(currentAccount)
        }
        column.addView(accept, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        addView(column, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
    }

    fun setDelegate(delegate: TermsOfServiceViewDelegate?) { this.delegate = delegate }

    /** Shows [terms] to the user of [account]. */
    fun show(account: Int, terms: TLRPC.TL_help_termsOfService) {
        currentAccount = account
        this.terms = terms
        textView.text = terms.text
        // bringToFront moves this view to the top of its parent's child order, so it draws above
        // the other views and takes their touches.
        visibility = View.VISIBLE
        bringToFront()
    }
}
