/*
 * A CodeFieldContainer whose next press is passed to the owning sms view as onNextPressed(null).
 */
package org.sylelin.ui.login

import android.content.Context

import org.sylelin.ui.CodeFieldContainer

class LoginActivitySmsViewBuildViewCfcClosure(context: Context, private val smsView: LoginActivitySmsView) : CodeFieldContainer(context) {
    override fun processNextPressed() {
        smsView.onNextPressed(null)
    }
}
