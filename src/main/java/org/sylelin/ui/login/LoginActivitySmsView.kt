/*
 * Shows the code entry page for one phone number: setParams stores the number and code hash,
 * clears the field and starts a once-a-second countdown on the UI thread. When the countdown ends,
 * the timer text offers a resend, which asks LoginActivity for a new code. A submitted code goes
 * through LoginActivity.signIn, and errors take the help link's place in a view switcher. Hiding
 * or destroying the view cancels the pending countdown step.
 */
package org.sylelin.ui.login

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.CodeFieldContainer
import org.sylelin.ui.Components.LayoutHelper

/**
 * The sign-in code page of [LoginActivity]: the code field, the resend countdown, the "didn't get the
 * code" link (technical details for support) and the error line.
 */
class LoginActivitySmsView(context: Context, private val login: LoginActivity) : LinearLayout(context) {

    @JvmField var phone: String = ""
    @JvmField var phoneHash: String = ""
    /**
     * Set while a sign-in request is in flight so that a second submit is ignored; the sign-in
     * callback clears it.
     */
    @JvmField var nextPressed = false
    @JvmField var isResendingCode = false
    /** Milliseconds left until a new code may be requested. */
    @JvmField var time = 0
    /** The pending countdown step, or null when no countdown runs. */
    @JvmField var timeTimer: Runnable? = null

    private val titleView = TextView(context)
    @JvmField val codeFieldContainer: CodeFieldContainer = LoginActivitySmsViewBuildViewCfcClosure(context, this)
    @JvmField var timeText: LoadingTextView? = LoginActivitySmsViewBuildViewTtClosure(context, this)
    @JvmField val problemText: LoadingTextView = LoginActivitySmsViewBuildViewPtClosure(context, this)
    private val errorText = TextView(context)
    private val errorViewSwitcher = LoginActivitySmsViewBuildViewEvsClosure(context)

    init {
        orientation = VERTICAL
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        titleView.gravity = Gravity.CENTER_HORIZONTAL
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 16f, 0f, 16f))
        addView(codeFieldContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 32f, 0f, 32f, 0f))
        timeText?.gravity = Gravity.CENTER_HORIZONTAL
        // A resend tap does nothing while the countdown is still above zero or a resend is already
        // pending.
        timeText?.setOnClickListener { if (time <= 0 && !isResendingCode) resendCode() }
        addView(timeText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 16f, 0f, 0f))
        problemText.gravity = Gravity.CENTER_HORIZONTAL
        problemText.text = LocaleController.getString(R.string.DidNotGetTheCode)
        problemText.setOnClickListener { showTechnicalDetails() }
        errorText.gravity = Gravity.CENTER_HORIZONTAL
        errorText.setTextColor(Theme.getColor(Theme.key_text_RedRegular))
        // The help link is added first, so it is the child shown until an error arrives.
        errorViewSwitcher.addView(problemText)
        errorViewSwitcher.addView(errorText)
        addView(errorViewSwitcher, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 16f, 0f, 0f))
    }

    /** Shows the page for a code sent to [phone]; a new code may be asked for after [timeout] seconds. */
    fun setParams(phone: String, hash: String, timeout: Int) {
        this.phone = phone
        phoneHash = hash
        titleView.text = LocaleController.formatString(R.string.SentSmsCode, "+$phone")
        codeFieldContainer.setText("")
        // The server's timeout is in seconds, while the countdown works in milliseconds.
        startTimer(timeout * 1000)
    }

    private fun startTimer(millis: Int) {
        // Cancelling the old step first keeps a single countdown running when the page is set up
        // again.
        timeTimer?.let { AndroidUtilities.cancelRunOnUIThread(it) }
        time = millis
        val step = object : Runnable {
            override fun run() {
                time -= 1000
                // With a 3 second timeout the text shows 3 seconds, then 2, then 1, a second
                // apart; the next tick reaches zero and shows the resend label instead.
                if (time <= 0) {
                    timeTimer = null
                    timeText?.text = LocaleController.getString(R.string.ResendCode)
                    return
                }
                updateTimeText()
                AndroidUtilities.runOnUIThread(this, 1000)
            }
        }
        timeTimer = step
        updateTimeText()
        AndroidUtilities.runOnUIThread(step, 1000)
    }

    private fun updateTimeText() {
        val seconds = time / 1000
        // Seconds are split into minutes and remainder, so 125000 ms gives 2 and 5.
        timeText?.text = LocaleController.formatString(R.string.ResendCodeIn, seconds / 60, seconds % 60)
    }

    private fun resendCode() {
        isResendingCode = true
        login.requestCode(phone) { isResendingCode = false }
    }

    /** Sends the typed code (or [code] when given) for sign-in. */
    fun onNextPressed(code: String?) {
        if (nextPressed) return
        val typed = code ?: codeFieldContainer.getCode()
        // An empty code is dropped without an error and without setting nextPressed.
        if (typed.isEmpty()) return
        nextPressed = true
        // The callback clears nextPressed on both success and failure, so the code can be
        // submitted again.
        login.signIn(phone, phoneHash, typed) { error ->
            nextPressed = false
            if (error != null) showError(error)
        }
    }

    /** Shows [text] in place of the "didn't get the code" link. */
    fun showError(text: String) {
        errorText.text = text
        // A repeated error only changes the text; the switcher moves on only while the link is
        // still the shown child.
        if (errorViewSwitcher.currentView !== errorText) errorViewSwitcher.showNext()
    }

    /** Stops the countdown when the page goes away. */
    fun onDestroy() {
        timeTimer?.let { AndroidUtilities.cancelRunOnUIThread(it) }
        timeTimer = null
    }

    private fun showTechnicalDetails() {
        val builder = StringBuilder()
        // The details text is built from the context and the phone number, then shown in a dialog
        // owned by the login fragment.
        LoginTechnicalDetails.append(builder, context, phone)
        login.showDialog(AlertDialog.Builder(context)
            .setTitle(LocaleController.getString(R.string.DidNotGetTheCode))
            .setMessage(builder.toString())
            .setPositiveButton(LocaleController.getString(R.string.OK), null)
            .create())
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Any hiding, whether GONE or INVISIBLE, stops the countdown, so returning to the phone
        // page leaves no timer running.
        if (visibility != View.VISIBLE) onDestroy()
    }
}
