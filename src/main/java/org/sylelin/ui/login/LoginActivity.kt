/*
 * Runs sign-in inside one fragment, with two pages in a FrameLayout switched by visibility: the
 * phone page and the code page. The phone number's digits go to requestCode, whose answer opens
 * the code page; the code page calls back into signIn, and a successful authorization saves the
 * user for this fragment's account and replaces the fragment stack with the chat list.
 * showPhoneError routes errors from either request to whichever page is showing. The back button
 * and system back return from the code page to the phone page.
 */
package org.sylelin.ui.login

import android.content.Context
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.login.LoginParams
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.MainTabsActivity

/**
 * Sign-in: the phone number page, then the code page ([LoginActivitySmsView]). The code request carries
 * the effective API id and hash of [LoginParams] (the sign-in parameters page opens from the menu); a
 * right code signs the account in and opens the chat list.
 */
class LoginActivity @JvmOverloads constructor(account: Int = UserConfig.selectedAccount) : BaseFragment() {

    private var phoneField: EditText? = null
    private var phoneError: TextView? = null
    private var phonePage: View? = null
    private var smsView: LoginActivitySmsView? = null

    init {
        // Every request and store below uses this account, which may differ from the selected one
        // while an account is being added.
        currentAccount = account
    }

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(R.string.YourPhone))
        // The overflow menu holds a single entry, which opens the sign-in parameters page.
        actionBar?.createMenu()?.addItem(0, R.drawable.ic_ab_other)?.addSubItem(MENU_PARAMS, LocaleController.getString(R.string.LoginParamsTitle))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // The -1 id is handled as the back button: it closes the fragment only when
                // onBackPressed does not consume the press.
                when (id) {
                    -1 -> onBackPressed(true).let { if (it) finishFragment() }
                    MENU_PARAMS -> presentFragment(LoginParamsActivity())
                }
            }
        })
        val root = FrameLayout(context)
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))

        val page = LinearLayout(context)
        page.orientation = LinearLayout.VERTICAL
        val hint = TextView(context)
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        hint.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText2))
        hint.text = LocaleController.getString(R.string.StartText)
        page.addView(hint, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24f, 24f, 24f, 16f))
        val field = EditText(context)
        field.inputType = InputType.TYPE_CLASS_PHONE
        field.hint = LocaleController.getString(R.string.PhoneNumber)
        field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        field.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText))
        field.setHintTextColor(getThemedColor(Theme.key_windowBackgroundWhiteHintText))
        field.background = Theme.createEditTextDrawable(context, false)
        // Any editor action on the phone field, such as the keyboard's done key, submits the
        // number.
        field.setOnEditorActionListener { _, _, _ -> onNextPressed(); true }
        page.addView(field, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24f, 0f, 24f, 0f))
        phoneField = field
        val error = TextView(context)
        error.setTextColor(getThemedColor(Theme.key_text_RedRegular))
        error.visibility = View.GONE
        page.addView(error, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24f, 8f, 24f, 0f))
        phoneError = error
        val next = TextView(context)
        next.text = LocaleController.getString(R.string.Next)
        next.gravity = Gravity.CENTER
        next.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        next.setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText))
        next.setBackgroundColor(getThemedColor(Theme.key_featuredStickers_addButton))
        next.setOnClickListener { onNextPressed() }
        page.addView(next, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 24f, 24f, 24f, 0f))
        root.addView(page, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        phonePage = page

        val sms = LoginActivitySmsView(context, this)
        sms.visibility = View.GONE
        root.addView(sms, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        smsView = sms
        fragmentView = root
        return root
    }

    private fun onNextPressed() {
        // Only digits are kept, so "+1 (234) 56" becomes "123456"; a field with no digits is
        // rejected before any request is sent.
        val phone = phoneField?.text?.toString()?.filter { it.isDigit() } ?: ""
        if (phone.isEmpty()) {
            showPhoneError(LocaleController.getString(R.string.InvalidPhoneNumber))
            return
        }
        showPhoneError(null)
        // A failed request leaves the phone page as it is, because requestCode has already shown
        // the error.
        requestCode(phone) { sent -> if (sent != null) showCodePage(phone, sent) }
    }

    /** Asks the server to send a code to [phone] with the sign-in parameters; [done] gets the answer (null on error). */
    fun requestCode(phone: String, done: (TLRPC.TL_auth_sentCode?) -> Unit) {
        val req = TLRPC.TL_auth_sendCode()
        req.phone_number = phone
        req.api_id = LoginParams.effectiveApiId
        req.api_hash = LoginParams.effectiveApiHash
        // The network callback is moved onto the UI thread before any view is touched.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, { response, error ->
            AndroidUtilities.runOnUIThread {
                // done is called even after an error; it gets null whenever the response is not a
                // sent-code object.
                if (error != null) showPhoneError(error.text)
                done(response as? TLRPC.TL_auth_sentCode)
            }
        }, ConnectionsManager.RequestFlagWithoutLogin or ConnectionsManager.RequestFlagFailOnServerErrors)
    }

    private fun showPhoneError(text: String?) {
        val sms = smsView
        // While the code page is visible, a real error goes to that page; clearing with null
        // always targets the phone page's line.
        if (sms != null && sms.visibility == View.VISIBLE && text != null) {
            sms.showError(text)
            return
        }
        phoneError?.text = text
        // Null or empty text hides the error line.
        phoneError?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun showCodePage(phone: String, sent: TLRPC.TL_auth_sentCode) {
        phonePage?.visibility = View.GONE
        actionBar?.setTitle(LocaleController.getString(R.string.YourCode))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        smsView?.visibility = View.VISIBLE
        // The hash from the answer must go with the code in signIn, and the timeout is passed on
        // in seconds.
        smsView?.setParams(phone, sent.phone_code_hash, sent.timeout)
    }

    /** Signs in with [code]; [done] gets the error text, or null once signed in. */
    fun signIn(phone: String, hash: String, code: String, done: (String?) -> Unit) {
        val req = TLRPC.TL_auth_signIn()
        req.phone_number = phone
        req.phone_code_hash = hash
        req.phone_code = code
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, { response, error ->
            AndroidUtilities.runOnUIThread {
                if (response is TLRPC.TL_auth_authorization) {
                    // done runs before onAuthSuccess, so the code page leaves its busy state
                    // before the screens are replaced.
                    done(null)
                    onAuthSuccess(response)
                } else {
                    // Any other answer counts as a failure and reports the server's text, or a
                    // generic invalid-code message when there is none.
                    done(error?.text ?: LocaleController.getString(R.string.InvalidCode))
                }
            }
        }, ConnectionsManager.RequestFlagWithoutLogin or ConnectionsManager.RequestFlagFailOnServerErrors)
    }

    /** Keeps the signed-in user in the account's config and replaces the sign-in screens with the chat list. */
    private fun onAuthSuccess(auth: TLRPC.TL_auth_authorization) {
        val config = UserConfig.getInstance(currentAccount)
        config.setCurrentUser(auth.user)
        // The login time comes from the connection's clock rather than the device's.
        config.loginTime = ConnectionsManager.getInstance(currentAccount).currentTime
        config.saveConfig(true)
        MessagesController.getInstance(currentAccount).putUser(auth.user, false)
        MessagesStorage.getInstance(currentAccount).putUsersAndChats(listOf(auth.user), null)
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged)
        // An added account: the launcher switches to it and shows its chat list.
        val launch = parentActivity as? LaunchActivity
        if (launch != null && currentAccount != UserConfig.selectedAccount) {
            launch.switchToAccount(currentAccount, true)
            return
        }
        // Otherwise this account becomes the selected one before the chat list is opened for it.
        UserConfig.selectedAccount = currentAccount
        val layout = parentLayout ?: return
        // All other fragments are removed by walking a copy of the stack, since removal changes
        // it; the chat list then takes this fragment's place and is left alone on the stack.
        val below = ArrayList(layout.fragmentStack)
        below.remove(this)
        for (fragment in below) layout.removeFragmentFromStack(fragment)
        presentFragment(MainTabsActivity(), true)
        // Called on the launcher, when there is one, after the chat list is presented.
        launch?.showModulesSetupOnFirstRun()
    }

    override fun onBackPressed(invoked: Boolean): Boolean {
        val sms = smsView
        // While the code page is visible, back is consumed; when invoked, it also switches to the
        // phone page, restores that page's title and removes the back arrow, and hiding the code
        // page stops its countdown.
        if (sms != null && sms.visibility == View.VISIBLE) {
            if (invoked) {
                sms.visibility = View.GONE
                phonePage?.visibility = View.VISIBLE
                actionBar?.setTitle(LocaleController.getString(R.string.YourPhone))
                actionBar?.setBackButtonDrawable(null)
            }
            // false keeps the fragment open whether or not the switch was made.
            return false
        }
        // On the phone page nothing is consumed, and the fragment may close.
        return true
    }

    override fun onFragmentDestroy() {
        // Stops the code page's countdown before the fragment goes away.
        smsView?.onDestroy()
        super.onFragmentDestroy()
    }

    companion object {
        private const val MENU_PARAMS = 1
    }
}
