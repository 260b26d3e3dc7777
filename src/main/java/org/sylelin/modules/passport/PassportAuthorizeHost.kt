package org.sylelin.modules.passport

import android.app.Activity
import org.sylelin.ui.ActionBar.BaseFragment

/** The host operations the Passport authorize flow needs (account selection, presenting
 *  fragments, finishing with a result) without exposing the host Activity class itself. */
interface PassportAuthorizeHost {
    fun activity(): Activity
    fun showAccountSelectDialog(onSelected: (Int) -> Unit)
    fun selectedAccount(): Int
    fun presentPassportFragment(fragment: BaseFragment)
    fun finishWithResult(resultCode: Int, data: String)
    fun presentLoginFragment()
}
