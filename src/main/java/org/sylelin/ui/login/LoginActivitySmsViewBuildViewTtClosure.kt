/*
 * A LoadingTextView that mirrors smsView's resend flag.
 */
package org.sylelin.ui.login

import android.content.Context

class LoginActivitySmsViewBuildViewTtClosure(context: Context, private val smsView: LoginActivitySmsView) : LoadingTextView(context) {
    override fun isResendingCode(): Boolean {
        return smsView.isResendingCode
    }

    override fun isRippleEnabled(): Boolean {
        // The ripple shows only once the countdown is non-positive or no timer exists.
        return visibility == VISIBLE && (smsView.time <= 0 || smsView.timeTimer == null)
    }
}
