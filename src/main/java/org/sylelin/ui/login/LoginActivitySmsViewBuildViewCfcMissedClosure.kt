/*
 * A CodeFieldContainer that, like the Cfc closure, turns a next press into
 * smsView.onNextPressed(null).
 */
package org.sylelin.ui.login

import android.content.Context

import org.sylelin.ui.CodeFieldContainer

class LoginActivitySmsViewBuildViewCfcMissedClosure(context: Context, private val smsView: LoginActivitySmsView) : CodeFieldContainer(context) {
    override fun processNextPressed() {
        smsView.onNextPressed(null)
    }
}
