/*
 * Pushes the login screen for the lowest unused account slot onto the asking fragment.
 */
package org.sylelin.ui.launch

import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.login.LoginActivity

/** Adds an account: sign-in on the first free account slot, over [BaseFragment] that asked. */
object AddAccountFlow {

    /** Opens sign-in for the first slot with no signed-in user; does nothing when all slots are taken. */
    @JvmStatic
    fun open(fragment: BaseFragment?) {
        fragment ?: return
        // Slots are checked from 0 upwards, so with slots 0 and 2 signed in, slot 1 is used.
        val free = (0 until UserConfig.MAX_ACCOUNT_COUNT).firstOrNull { !UserConfig.getInstance(it).isClientActivated } ?: return
        fragment.presentFragment(LoginActivity(free))
    }
}
