/*
 * A LoadingTextView that takes its resend flag from smsView.
 */
package org.sylelin.ui.login

import android.content.Context

class LoginActivitySmsViewBuildViewPtClosure(context: Context, private val smsView: LoginActivitySmsView) : LoadingTextView(context) {
    override fun isResendingCode(): Boolean {
        return smsView.isResendingCode
    }

    override fun isRippleEnabled(): Boolean {
        // Clickable, visible, not after a next press, no resend running, and a time text that is
        // null or GONE (null counts as hidden).
        return isClickable && visibility == VISIBLE && !smsView.nextPressed && (smsView.timeText == null || smsView.timeText?.visibility == GONE) && !smsView.isResendingCode
    }
}
