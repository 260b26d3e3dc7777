/*
 * Builds a centered column on the white background, holding a welcome text and a start button.
 * Pressing the button opens a LoginActivity for the account selected at that moment, in place of
 * this page. setOnLogout returns the same instance, so it can be chained where the page is
 * created.
 */
package org.sylelin.ui.login

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

/** The welcome page shown when no account is signed in: its button opens sign-in. */
class LoginWelcomeActivity : BaseFragment() {

    private var afterLogout = false

    /** Marks the page as shown after the last account logged out. */
    fun setOnLogout(): LoginWelcomeActivity = apply { afterLogout = true }

    override fun createView(context: Context): View {
        // The action bar shows only the app name; this page sets up no menu and no back handling.
        actionBar?.setTitle(LocaleController.getString(R.string.AppName))
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        val text = TextView(context)
        text.text = LocaleController.getString(R.string.WelcomeText)
        text.gravity = Gravity.CENTER
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        text.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText2))
        root.addView(text, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24f, 0f, 24f, 24f))
        val start = TextView(context)
        start.text = LocaleController.getString(R.string.StartMessaging)
        start.gravity = Gravity.CENTER
        start.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        start.setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText))
        start.setBackgroundColor(getThemedColor(Theme.key_featuredStickers_addButton))
        // The account is read when the button is pressed, so an account switch made after the page
        // was built is followed; the true flag opens sign-in in this page's place.
        start.setOnClickListener { presentFragment(LoginActivity(UserConfig.selectedAccount), true) }
        root.addView(start, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 24f, 0f, 24f, 0f))
        fragmentView = root
        return root
    }
}
