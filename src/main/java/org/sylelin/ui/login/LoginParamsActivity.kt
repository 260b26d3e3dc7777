/*
 * Builds a settings screen where the user edits the API id and API hash and toggles device
 * spoofing, writing each accepted change straight into the shared LoginParams object. createView
 * lays out a scrolling column of two filtered text fields and two switch rows, then loads the
 * current LoginParams values into the fields. Each field's text watcher passes the whole text to a
 * callback. The hash is stored at once, while the id goes through onApiIdChanged, which may hold
 * it back behind a one-time confirmation dialog when accounts are already activated. Theme changes
 * reach the views through updateColors.
 */
package org.sylelin.ui.login

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import org.sylelin.login.LoginParams
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ActionBar.ThemeDescription
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.OutlineEditText
import org.sylelin.ui.Components.SimpleThemeDescription

class LoginParamsActivity : BaseFragment() {
    private var apiIdField: OutlineEditText? = null
    private var apiHashField: OutlineEditText? = null
    private var spoofRow: SwitchRow? = null
    private var proxyRow: SwitchRow? = null
    /**
     * Set as soon as the warning dialog is requested, so later id edits on this screen are stored
     * without asking again, whether the user pressed OK or Cancel.
     */
    private var warnedAboutAccounts = false

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setTitle(LocaleController.getString(R.string.LoginParamsTitle))
        actionBar?.setActionBarMenuOnItemClick(
            object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // Only -1, the back button, closes the screen; other menu ids are ignored.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            }
        )

        val root = FrameLayout(context)
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        fragmentView = root

        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        val scrollView = ScrollView(context)
        scrollView.isFillViewport = true
        scrollView.addView(column, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        root.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))

        // The id accepts ASCII digits only, at most 8 of them.
        apiIdField = createField(context, R.string.ApiId, InputType.TYPE_CLASS_NUMBER, 8,
            onCharAllowed = { it in '0'..'9' },
            onChanged = { onApiIdChanged(it) }).also {
            column.addView(it, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 58, 16f, 24f, 16f, 0f))
        }

        // The hash accepts hex digits in either case, up to 32 characters, and every edit is
        // stored unchanged, including an empty field.
        apiHashField = createField(context, R.string.ApiHash, InputType.TYPE_CLASS_TEXT, 32,
            onCharAllowed = { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' },
            onChanged = { LoginParams.apiHash = it }).also {
            column.addView(it, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 58, 16f, 16f, 16f, 0f))
        }

        spoofRow = SwitchRow(context, resourceProvider).apply {
            setTitle(LocaleController.getString(R.string.DeviceSpoof))
            setChecked(LoginParams.deviceSpoof)
            setOnCheckedChange { LoginParams.deviceSpoof = it }
            column.addView(this, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16f, 0f, 16f, 0f))
        }

        proxyRow = SwitchRow(context, resourceProvider).apply {
            setTitle(LocaleController.getString(R.string.ProxyAuth))
            setNote(LocaleController.getString(R.string.ProxyAuthNote))
            // Disabled and given no change handler, so this row only shows its title and note.
            setEnabled(false)
            column.addView(this, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16f, 0f, 16f, 0f))
        }

        // Setting the text fires the watchers: the id callback sees the stored value and returns
        // early, and the hash callback stores the same value again.
        apiIdField?.editText?.setText(LoginParams.apiId)
        apiIdField?.editText?.setSelection(apiIdField?.editText?.text?.length ?: 0)
        apiHashField?.editText?.setText(LoginParams.apiHash)
        apiHashField?.editText?.setSelection(apiHashField?.editText?.text?.length ?: 0)

        return root
    }

    private fun createField(
        context: Context,
        hintId: Int,
        inputType: Int,
        maxLength: Int,
        onCharAllowed: (Char) -> Boolean,
        onChanged: (String) -> Unit
    ): OutlineEditText =
        OutlineEditText(context, resourceProvider).also { field ->
            field.setText(LocaleController.getString(hintId))
            field.editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            field.editText.inputType = inputType
            // Filters run in array order, so rejected characters are removed before the length cap
            // counts what is left.
            field.editText.filters = arrayOf(charsetFilter(onCharAllowed), InputFilter.LengthFilter(maxLength))
            field.editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // A null Editable becomes an empty string, so the callbacks always receive a
                    // non-null value.
                    onChanged(s?.toString() ?: "")
                }
            })
        }

    // Returns null to accept the source unchanged, otherwise only the allowed characters.
    private fun charsetFilter(onCharAllowed: (Char) -> Boolean) = InputFilter { source, start, end, _, _, _ ->
        var kept: StringBuilder? = null
        // kept stays null until the first rejected character, so input that is entirely allowed
        // returns null and is inserted as typed.
        for (i in start until end) {
            val char = source[i]
            if (onCharAllowed(char)) {
                // While kept is still null, allowed characters need no copy; the prefix copy below
                // picks them up.
                kept?.append(char)
            } else if (kept == null) {
                // Copies the allowed prefix, then only allowed characters follow; pasting "12a3"
                // into the id keeps "12" at 'a' and appends '3', giving "123".
                kept = StringBuilder(end - start).append(source, start, i)
            }
        }
        kept
    }

    private fun onApiIdChanged(value: String) {
        // Returning on an equal value stops the initial load and the Cancel reset from opening a
        // dialog or writing again.
        if (value == LoginParams.apiId) return
        val accounts = UserConfig.getActivatedAccountsCount()
        // A non-empty new id with at least one active account and no earlier warning opens the
        // dialog; for example, with 2 accounts the first typed digit is not stored until OK.
        // Clearing the field is stored directly.
        if (!warnedAboutAccounts && value.isNotEmpty() && accounts > 0) {
            warnedAboutAccounts = true
            warnAboutAccounts(accounts, value)
        } else {
            LoginParams.apiId = value
        }
    }

    private fun warnAboutAccounts(accounts: Int, pendingApiId: String) {
        // With no attached activity, returns without showing a dialog or storing the pending id.
        val context = parentActivity ?: return
        val dialog = AlertDialog.Builder(context, resourceProvider)
            .setTitle(LocaleController.getString(R.string.LoginParamsTitle))
            .setMessage(LocaleController.formatString(R.string.LoginParamsActiveSessions, accounts))
            .setPositiveButton(LocaleController.getString(R.string.OK)) { _, _ ->
                LoginParams.apiId = pendingApiId
            }
            .setNegativeButton(LocaleController.getString(R.string.Cancel)) { _, _ ->
                apiIdField?.editText?.run {
                    // Restores the last stored id; this setText re-enters onApiIdChanged with an
                    // equal value, which returns at once.
                    setText(LoginParams.apiId)
                    setSelection(text.length)
                }
            }
            .create()
        showDialog(dialog)
    }

    /**
     * Re-applies the themed text color to both inputs and has each field and row repaint its own
     * colors.
     */
    private fun updateColors() {
        apiIdField?.updateColor()
        apiHashField?.updateColor()
        apiIdField?.editText?.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText))
        apiHashField?.editText?.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText))
        spoofRow?.updateColors()
        proxyRow?.updateColors()
    }

    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        // The delegate makes a theme switch call updateColors; the listed keys are the colors this
        // screen reads.
        val delegate: ThemeDescription.ThemeDescriptionDelegate? = ThemeDescription.ThemeDescriptionDelegate { updateColors() }
        return SimpleThemeDescription.createThemeDescriptions(
            delegate,
            Theme.key_windowBackgroundWhite, Theme.key_windowBackgroundWhiteBlackText,
            Theme.key_windowBackgroundWhiteBlackText,
            Theme.key_windowBackgroundWhiteGrayText2, Theme.key_windowBackgroundWhiteInputField,
            Theme.key_windowBackgroundWhiteInputFieldActivated, Theme.key_windowBackgroundWhiteValueText,
            Theme.key_switchTrack, Theme.key_chat_messagePanelSend
        )
    }
}
